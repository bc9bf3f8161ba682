import javax.microedition.lcdui.Image;

/**
 * HUD images that initGame hands out.
 */
final class Hud {

    public static Image image;
    public static Image iconImage;
}
