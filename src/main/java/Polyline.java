/*
 * Draws a river as two open chains of blue line segments, one per bank, with each vertex placed
 * through the view projection.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A river between two banks, each a flat list of x, y pairs.
 */
final class Polyline {

    public final short[] points;
    private final short[] otherBank;

    Polyline(final short[] edgeA, final short[] edgeB) {
        points = edgeA;
        otherBank = edgeB;
    }

    public void draw(final Graphics g) {
        g.setColor(0x5599ff);
        drawBank(g, points);
        drawBank(g, otherBank);
    }

    private static void drawBank(final Graphics g, final short[] bank) {
        // A bank must hold whole x, y pairs, at least one; n pairs give n - 1 segments.
        int x0 = GameObject.toScreenX(bank[0], bank[1]);
        int y0 = GameObject.toScreenY(bank[0], bank[1]);
        for (int i = 2; i < bank.length; i += 2) {
            final int x1 = GameObject.toScreenX(bank[i], bank[i + 1]);
            final int y1 = GameObject.toScreenY(bank[i], bank[i + 1]);
            g.drawLine(x0, y0, x1, y1);
            // The end point is carried over as the next start, so each vertex is projected only
            // once.
            x0 = x1;
            y0 = y1;
        }
    }
}
