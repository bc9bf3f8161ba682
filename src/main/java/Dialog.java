import javax.microedition.lcdui.Graphics;

/**
 * A box of text from line y down, as many lines as fit above the bottom of the screen; UP and
 * DOWN scroll the rest into view.
 */
final class Dialog {

    /** Frames the shown dialog has been drawn. */
    public static int readyCount;
    private static Dialog shown;

    /** Set by the callers: 34 for a message, 9 for a page of the menu. */
    public int kind;

    private final String[] lines;
    private final int y;
    private int top;

    Dialog(final String text) {
        this(text, 20);
    }

    Dialog(final String text, final int y) {
        this(GameUtil.wrapText(text), y);
    }

    Dialog(final String[] lines, final int y) {
        this.lines = lines;
        this.y = y;
    }

    public void open() {
        shown = this;
        readyCount = 0;
        top = 0;
    }

    public void scrollUp() {
        if (top > 0) {
            top--;
        }
    }

    public void scrollDown() {
        if (top + rows() < lines.length) {
            top++;
        }
    }

    private int rows() {
        return Math.min(lines.length, (GameUtil.screenHeight - 4 - y) / GameUtil.smallFont.getHeight());
    }

    public void draw(final Graphics g) {
        if (shown != this) {
            open();
        }
        readyCount++;
        final int lineHeight = GameUtil.smallFont.getHeight();
        g.setColor(GameUtil.colorCode);
        g.fillRect(4, y, GameUtil.screenWidth - 8, rows() * lineHeight + 4);
        g.setColor(0);
        g.drawRect(4, y, GameUtil.screenWidth - 8, rows() * lineHeight + 4);
        g.setFont(GameUtil.smallFont);
        for (int i = 0; i < rows(); i++) {
            GameUtil.settings.drawText(g, lines[top + i], 8, y + 2 + i * lineHeight);
        }
    }
}
