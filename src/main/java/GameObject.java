/*
 * Holds a map object's world point and radius and maps world points to screen pixels. toScreenX
 * and toScreenY project a point about the view centre (GameCanvas.posX, posY) by the view angle
 * posZ, then offset it so the view centre falls at the screen centre. screenX and screenY apply
 * them to getX and getY, so subclasses that override these move where they are drawn.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Anything placed on the map. The view (GameCanvas.posX, posY) sits at the screen centre and is
 * turned by GameCanvas.posZ.
 */
abstract class GameObject {

    public int worldX;
    public int worldY;
    public int radius;

    public int getX() {
        return worldX;
    }

    public int getY() {
        return worldY;
    }

    public boolean containsPoint(final int x, final int y) {
        // Strict: a point exactly radius away is outside, and with radius 0 no point is inside.
        return GameUtil.distance(getX(), getY(), x, y) < radius;
    }

    public abstract void draw(Graphics g);

    public int screenX() {
        return toScreenX(getX(), getY());
    }

    public int screenY() {
        return toScreenY(getX(), getY());
    }

    public static int toScreenX(final int wx, final int wy) {
        return (int) GameUtil.projectPoint(wx, wy, GameCanvas.posX, GameCanvas.posY, GameCanvas.posZ)
                - GameCanvas.posX + GameUtil.screenWidth / 2;
    }

    public static int toScreenY(final int wx, final int wy) {
        return (int) GameUtil.projectPointAlt(wx, wy, GameCanvas.posX, GameCanvas.posY, GameCanvas.posZ)
                - GameCanvas.posY + GameUtil.screenHeight / 2;
    }
}
