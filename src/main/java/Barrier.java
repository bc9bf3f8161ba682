/*
 * Draws the shared Barrier.image centred on its map point, with a collision radius set from that
 * image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A road block; it blocks.
 */
final class Barrier extends GameObject {

    public static Image image;

    Barrier(final int x, final int y) {
        worldX = x;
        worldY = y;
        // Reads the shared image, so Barrier.image must be loaded first; a 32-pixel-wide image
        // gives radius 16.
        radius = image.getWidth() / 2;
    }

    public void draw(final Graphics g) {
        g.drawImage(image, screenX(), screenY(), Graphics.HCENTER | Graphics.VCENTER);
    }
}
