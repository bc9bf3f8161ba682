import javax.microedition.lcdui.Graphics;

/**
 * Holds a unit hidden until the active unit enters the rectangle (x1, y1) to (x2, y2); from then
 * on the unit shows and acts.
 */
final class Trigger extends UnitHolder {

    private final int x1;
    private final int y1;
    private final int x2;
    private final int y2;
    private boolean shown;

    Trigger(final int x1, final int y1, final int x2, final int y2, final Unit unit) {
        super(unit);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public void update() {
        if (shown) {
            super.update();
            worldX = unit.worldX;
            worldY = unit.worldY;
        } else {
            final Unit active = GameCanvas.getActiveUnit();
            shown = active.getX() >= x1 && active.getX() <= x2 && active.getY() >= y1 && active.getY() <= y2;
        }
    }

    public void draw(final Graphics g) {
        if (shown) {
            super.draw(g);
        }
    }
}
