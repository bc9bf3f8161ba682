import javax.microedition.lcdui.Graphics;

/**
 * Carries a unit along a river's points, from a point picked at random, back to the first after
 * the last. It stands in the unit list for the unit it carries.
 */
final class Turret extends Unit {

    private static final int STEP = 2;

    private final Polyline path;
    private final Unit unit;
    private int point;

    Turret(final Polyline path, final Unit unit) {
        this.path = path;
        this.unit = unit;
        point = 2 * GameUtil.randomInt(path.points.length / 2);
        place(path.points[point], path.points[point + 1]);
    }

    /**
     * One step towards the next point.
     */
    public void advance() {
        final int x = path.points[point];
        final int y = path.points[point + 1];
        final int d = GameUtil.distance(worldX, worldY, x, y);
        if (d <= STEP) {
            place(x, y);
            point = (point + 2) % path.points.length;
        } else {
            place(worldX + (x - worldX) * STEP / d, worldY + (y - worldY) * STEP / d);
        }
    }

    private void place(final int x, final int y) {
        worldX = x;
        worldY = y;
        unit.setWorldX(x);
        unit.setWorldY(y);
    }

    public void draw(final Graphics g) {
        unit.draw(g);
    }

    public void update() {
        unit.update();
    }

    public boolean containsPoint(final int x, final int y) {
        return unit.containsPoint(x, y);
    }

    public boolean isDestroyed() {
        return unit.isDestroyed();
    }

    public void takeDamage(final int damage) {
        unit.takeDamage(damage);
    }
}
