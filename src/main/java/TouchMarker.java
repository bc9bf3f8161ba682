import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A mark on a point of the map; (-1, -1) is no point. getX and getY give the point on the screen.
 */
final class TouchMarker {

    public static Image image;

    private int markX = -1;
    private int markY = -1;

    public void setPosition(final int x, final int y) {
        markX = x;
        markY = y;
    }

    public int getX() {
        return GameObject.toScreenX(markX, markY);
    }

    public int getY() {
        return GameObject.toScreenY(markX, markY);
    }

    public void draw(final Graphics g) {
        if (markX != -1 || markY != -1) {
            g.drawImage(image, getX(), getY(), Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
