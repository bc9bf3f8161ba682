import javax.microedition.lcdui.Graphics;

/**
 * A filled convex polygon that blocks, given by its corners as flat x, y pairs. Its position is
 * the corners' mean.
 */
final class Shape extends GameObject {

    private final short[] corners;
    private final int colour;

    Shape(final short[] corners, final int colour) {
        this.corners = corners;
        this.colour = colour;
        for (int i = 0; i < corners.length; i += 2) {
            worldX += corners[i];
            worldY += corners[i + 1];
        }
        worldX /= corners.length / 2;
        worldY /= corners.length / 2;
    }

    public void draw(final Graphics g) {
        g.setColor(colour);
        final int x0 = toScreenX(corners[0], corners[1]);
        final int y0 = toScreenY(corners[0], corners[1]);
        for (int i = 2; i + 3 < corners.length; i += 2) {
            g.fillTriangle(x0, y0, toScreenX(corners[i], corners[i + 1]), toScreenY(corners[i], corners[i + 1]),
                    toScreenX(corners[i + 2], corners[i + 3]), toScreenY(corners[i + 2], corners[i + 3]));
        }
    }

    /**
     * Inside when the point lies on the same side of every edge.
     */
    public boolean containsPoint(final int x, final int y) {
        int side = 0;
        for (int i = 0; i < corners.length; i += 2) {
            final int j = (i + 2) % corners.length;
            final int o = GameUtil.orientation(corners[i], corners[i + 1], corners[j], corners[j + 1], x, y);
            if (o == 0 || (side != 0 && o != side)) {
                return false;
            }
            side = o;
        }
        return true;
    }
}
