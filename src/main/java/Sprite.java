import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A patch of ground around the view, kept as an offset from the screen centre. It moves against
 * the view's last move and turn, and wraps round to stay within reach of the screen.
 */
final class Sprite {

    private static final int SPAN = 192;

    private final Image image;
    private int x;
    private int y;

    Sprite(final Image image, final int x, final int y) {
        this.image = image;
        this.x = x;
        this.y = y;
    }

    public void draw(final Graphics g) {
        final int turnedX = (int) GameUtil.projectPoint(x, y, 0, 0, GameCanvas.deltaZ);
        final int turnedY = (int) GameUtil.projectPointAlt(x, y, 0, 0, GameCanvas.deltaZ);
        x = wrap(turnedX - (int) GameUtil.projectPoint(GameCanvas.deltaX, GameCanvas.deltaY, 0, 0, GameCanvas.posZ));
        y = wrap(turnedY - (int) GameUtil.projectPointAlt(GameCanvas.deltaX, GameCanvas.deltaY, 0, 0, GameCanvas.posZ));
        g.drawImage(image, GameUtil.screenWidth / 2 + x, GameUtil.screenHeight / 2 + y,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    private static int wrap(final int v) {
        if (v < -SPAN) {
            return v + 2 * SPAN;
        }
        if (v >= SPAN) {
            return v - 2 * SPAN;
        }
        return v;
    }
}
