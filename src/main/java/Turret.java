/**
 * Carries a unit along a river's points, from a point picked at random, back to the first after
 * the last.
 */
final class Turret extends UnitHolder {

    private static final int STEP = 2;

    private final Polyline path;
    private int point;

    Turret(final Polyline path, final Unit unit) {
        super(unit);
        this.path = path;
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
}
