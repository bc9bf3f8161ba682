import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The missile that shoots down a unit that leaves the mission area.
 */
final class Pointer extends Unit {

    public static Image image;

    private static final int SPEED = 10;

    private Unit target;
    private boolean active;

    public void start(final int x, final int y, final Unit target) {
        worldX = x;
        worldY = y;
        this.target = target;
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * One step towards the target, which is destroyed when the missile reaches it. False once
     * the flight is over.
     */
    public boolean tick() {
        final int d = GameUtil.distance(worldX, worldY, target.getX(), target.getY());
        if (d <= SPEED) {
            target.takeDamage(target.health);
            active = false;
        } else {
            worldX += (target.getX() - worldX) * SPEED / d;
            worldY += (target.getY() - worldY) * SPEED / d;
        }
        return active;
    }

    public void draw(final Graphics g) {
        g.drawImage(image, screenX(), screenY(), Graphics.HCENTER | Graphics.VCENTER);
    }
}
