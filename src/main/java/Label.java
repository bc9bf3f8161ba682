import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Smoke rising from a damaged unit: the square frames of Label.image in turn, each puff drifting
 * further towards the given angle (the view's north when it is GameCanvas.posZ).
 */
final class Label {

    public static Image image;

    private boolean active;
    private int phase;

    public void start() {
        active = true;
    }

    public void stop() {
        active = false;
    }

    public void tick() {
        if (active) {
            phase++;
        }
    }

    /**
     * n shifts the frame, for puffs drawn side by side.
     */
    public void draw(final Graphics g, final int x, final int y, final int angle, final int n) {
        if (!active) {
            return;
        }
        final int frames = image.getWidth() / image.getHeight();
        final int frame = (phase + n) % frames;
        final int rise = 3 * frame;
        GameUtil.drawFrameCentered(g, image, x + (rise * GameUtil.sinFixed(angle) >> 20),
                y - (rise * GameUtil.cosFixed(angle) >> 20), frame, frames);
    }
}
