import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy gun on a fixed base. The gun turns round, kind times five degrees a frame, until the
 * active unit comes near; then it fights as a Walker does, without leaving its base.
 */
final class Spinner extends Walker {

    public static Image image;
    public static Image altImage;
    public static Image shadowImage;

    private final int spin;
    private final int baseAngle;

    Spinner(final int kind, final int x, final int y, final int angle) {
        super(0, x, y, angle, image, altImage, shadowImage);
        spin = kind * 5;
        baseAngle = angle;
    }

    protected void idle() {
        setHeading(heading + spin);
    }

    protected void drawBody(final Graphics g) {
        drawSprite(g, body, baseAngle + 90);
        drawSprite(g, alt, heading + 90);
    }
}
