/*
 * Draws an image sheet of rotation frames at a world position, choosing the frame from the
 * sprite's angle plus a view offset from GameCanvas.posZ. setFrameCount must run before any sprite
 * is drawn or the angle step is read, since the step divides the angle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class RotatingSprite extends GameObject {

    private static int angleStep;
    private static int frameCount;
    private int columns;
    public int angle;
    private final Image sheet;

    public static void setFrameCount(final int num) {
        frameCount = num;
        // The step is rounded up by one so that frameCount steps cover the full circle: 16 frames
        // give 23, and angles 0 to 359 map to frames 0 to 15.
        angleStep = 360 / frameCount + 1;
    }

    public static int getAngleStep() {
        return angleStep;
    }

    public RotatingSprite(final Image sheet, final int x, final int y, final int angle, final int columns) {
        this.sheet = sheet;
        this.columns = columns;
        // Radius runs from the centre to a corner of a square as wide as the sheet height: height
        // 32 gives isqrt(512) = 23.
        radius = GameUtil.distance(0, 0, sheet.getHeight()/2, sheet.getHeight()/2);
        worldX = x;
        worldY = y;
        this.angle = angle;
    }

    public int frameIndex(final int orientation) {

        // 精灵图像截取参数计算
        int absoluteAngle = GameUtil.normalizeAngle(angle + orientation + angleStep/2);
        // Adding half a step centres each frame on its angle: with step 23, angles 349 to 11 give
        // frame 0.
        int frame = (absoluteAngle/angleStep);

        return frame % columns;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(final int value) {
        angle = GameUtil.normalizeAngle(value);
    }

    public void setX(final int v) {
        worldX = v;
    }

    public void setY(final int v) {
        worldY = v;
    }

    public int getX() {
        return worldX;
    }

    public int getY() {
        return worldY;
    }

    public boolean containsPoint(final int x, final int y) {
        final int x1 = sheet.getHeight()/2;
        final int y1 = sheet.getHeight()/2;
        return (x > worldX - x1) && (x < worldX + x1) &&
               (y > worldY - y1) && (y < worldY + y1);
    }

    public void draw(final Graphics g) {
        GameUtil.drawFrame(g, sheet, screenX(), screenY(), 
                frameIndex(360 - GameCanvas.posZ), frameCount, columns);
    }

    public void drawAt(final Graphics g, final int x, final int y) {
        GameUtil.drawFrame(g, sheet, x, y, 
                frameIndex(360 - GameCanvas.posZ), frameCount, columns);
    }
}
