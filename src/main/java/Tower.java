import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The band of water round (x, y) from radius r out to 1023, as the map draws it. Tower.image
 * marks the band where it passes closest to the view.
 */
final class Tower extends GameObject {

    public static Image image;

    private static final int OUTER = 1023;

    Tower(final int x, final int y, final int r) {
        worldX = x;
        worldY = y;
        radius = r;
    }

    public boolean containsPoint(final int x, final int y) {
        final int d = GameUtil.distance(worldX, worldY, x, y);
        return d >= radius && d <= OUTER;
    }

    public void draw(final Graphics g) {
        final int x = screenX();
        final int y = screenY();
        g.setColor(0x5599ff);
        for (int r = radius; r <= OUTER; r++) {
            g.drawArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
            g.drawArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
        }
        final int d = GameUtil.distance(worldX, worldY, GameCanvas.posX, GameCanvas.posY);
        if (d > 0) {
            final int mid = (radius + OUTER) / 2;
            final int bandX = worldX + (GameCanvas.posX - worldX) * mid / d;
            final int bandY = worldY + (GameCanvas.posY - worldY) * mid / d;
            g.drawImage(image, toScreenX(bandX, bandY), toScreenY(bandX, bandY), Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
