/*
 * Draws a cyan square, 40 across with a black outline, centred on its map point, and replaces the
 * round radius test with a square one.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The enemy headquarters, the cyan square on the map. It blocks.
 */
final class Boss extends GameObject {

    private static final int HALF = 20;

    Boss(final int x, final int y) {
        worldX = x;
        worldY = y;
    }

    public void draw(final Graphics g) {
        final int x = screenX();
        final int y = screenY();
        g.setColor(0x24c5c7);
        g.fillRect(x - HALF, y - HALF, 2 * HALF, 2 * HALF);
        g.setColor(0);
        g.drawRect(x - HALF, y - HALF, 2 * HALF, 2 * HALF);
    }

    public boolean containsPoint(final int x, final int y) {
        // Radius is never set and stays 0, so this square test alone gives the boss its size; a
        // point exactly 20 away on either axis is outside.
        return GameUtil.absDiff(x, worldX) < HALF && GameUtil.absDiff(y, worldY) < HALF;
    }
}
