import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tree or a bush, which blocks, or a patch of ground decor: a frame of Scenery.image, which
 * does not.
 */
final class Scenery extends GameObject {

    public static Image image;

    private final Image picture;
    private final int frame;

    Scenery(final int x, final int y, final Image picture) {
        worldX = x;
        worldY = y;
        this.picture = picture;
        frame = 0;
        // The trunk blocks, not the whole crown.
        radius = picture.getWidth() / 4;
    }

    Scenery(final int x, final int y, final int frame) {
        worldX = x;
        worldY = y;
        picture = null;
        this.frame = frame;
    }

    public void draw(final Graphics g) {
        if (picture != null) {
            g.drawImage(picture, screenX(), screenY(), Graphics.HCENTER | Graphics.VCENTER);
        } else {
            GameUtil.drawFrameCentered(g, image, screenX(), screenY(), frame, image.getWidth() / image.getHeight());
        }
    }
}
