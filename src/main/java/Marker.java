import javax.microedition.lcdui.Graphics;

/**
 * A flag to shoot down: it stands still, fires at nothing, and lies flat once destroyed.
 */
final class Marker extends Unit {

    Marker(final int x, final int y) {
        worldX = x;
        worldY = y;
        radius = 6;
    }

    public void draw(final Graphics g) {
        g.drawImage(isDestroyed() ? GameCanvas2.flagDownImage : GameCanvas2.flagImage, screenX(), screenY(),
                Graphics.HCENTER | Graphics.VCENTER);
    }
}
