import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A hit flash (frames of Counter.digitsImage) or an explosion (frames of Counter.image), played
 * once a frame at a time. The sheets hold square frames side by side.
 */
final class Counter {

    public static Image image;
    public static Image digitsImage;

    private Image sheet;
    private int frame = -1;

    public void trigger(final boolean big) {
        sheet = big ? image : digitsImage;
        frame = 0;
    }

    public void tick() {
        if (frame >= 0 && ++frame == frames()) {
            frame = -1;
        }
    }

    public void draw(final Graphics g, final int x, final int y) {
        if (frame >= 0) {
            GameUtil.drawFrameCentered(g, sheet, x, y, frame, frames());
        }
    }

    private int frames() {
        return sheet.getWidth() / sheet.getHeight();
    }
}
