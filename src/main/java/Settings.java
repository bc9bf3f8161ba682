import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text for the menu, the HUD and the dialogs, drawn in the graphics' current font. textWidth
 * measures the menu's large font; substringWidth the small font the dialogs wrap and draw in.
 */
final class Settings {

    private Image image;

    public void setImage(final Image image) {
        this.image = image;
    }

    public void drawText(final Graphics g, final String s, final int x, final int y) {
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int textWidth(final String s) {
        return GameUtil.largeFont.stringWidth(s);
    }

    public int substringWidth(final String s, final int offset, final int length) {
        return GameUtil.smallFont.substringWidth(s, offset, length);
    }
}
