/*
 * Draws a building as one frame of the shared panel sheet, whose frames are size pixels wide, and
 * gives it a square footprint.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A building, drawn as a frame of GameCanvas2.panelImage (frames size wide). A solid one
 * blocks.
 */
final class Structure extends GameObject {

    private final int size;
    private final int frame;
    private final boolean solid;

    Structure(final int x, final int y, final int size, final int frame, final boolean solid) {
        worldX = x;
        worldY = y;
        this.size = size;
        this.frame = frame;
        this.solid = solid;
    }

    public void draw(final Graphics g) {
        // The frame count is the sheet width over size: a 256-wide sheet with size 64 holds 4
        // frames.
        GameUtil.drawFrameCentered(g, GameCanvas2.panelImage, screenX(), screenY(), frame,
                GameCanvas2.panelImage.getWidth() / size);
    }

    public boolean containsPoint(final int x, final int y) {
        // A square of side size around the point, open at its edges; a non-solid building never
        // contains any point.
        return solid && GameUtil.absDiff(x, worldX) < size / 2 && GameUtil.absDiff(y, worldY) < size / 2;
    }
}
