import javax.microedition.lcdui.Graphics;

/**
 * A unit in GameCanvas2's linked list. Its heading is in degrees: 0 faces north (up the
 * map), and it grows as the unit turns left.
 */
abstract class Unit extends GameObject {

    public Unit next;
    public int health = 100;
    public int heading;

    public int getHeading() {
        return heading;
    }

    public void setHeading(final int heading) {
        this.heading = GameUtil.normalizeAngle(heading);
    }

    public void setWorldX(final int x) {
        worldX = x;
    }

    public void setWorldY(final int y) {
        worldY = y;
    }

    public void update() {
    }

    public boolean isDestroyed() {
        return health <= 0;
    }

    public void takeDamage(final int damage) {
        health -= damage;
    }

    /**
     * True while the active unit is alive and within reach of this one.
     */
    public boolean canAct() {
        final Unit target = GameCanvas.getActiveUnit();
        return target.health > 0
                && GameUtil.distance(getX(), getY(), target.getX(), target.getY()) < 100;
    }

    /**
     * A turn of one sprite step; true also turns the view with the unit.
     */
    public void rotateLeft(final boolean view) {
        turn(RotatingSprite.getAngleStep(), view);
    }

    public void rotateRight(final boolean view) {
        turn(-RotatingSprite.getAngleStep(), view);
    }

    private void turn(final int angle, final boolean view) {
        setHeading(heading + angle);
        if (view) {
            GameCanvas.setPosZ(heading);
        }
    }

    /**
     * Moves along the heading: forward ahead, side to the left, each step rounded to the nearest
     * unit so that it keeps its length at every heading.
     */
    protected void move(final int forward, final int side) {
        final long sin = GameUtil.sinFixed(heading);
        final long cos = GameUtil.cosFixed(heading);
        worldX += (int) ((-forward * sin - side * cos + (1 << 19)) >> 20);
        worldY += (int) ((-forward * cos + side * sin + (1 << 19)) >> 20);
    }

    /**
     * The heading that faces the point (x, y).
     */
    protected int headingTo(final int x, final int y) {
        return GameUtil.normalizeAngle(-GameUtil.aimAt(getX(), getY(), x, y, heading) - 90);
    }

    /**
     * The screen edge a shot from the other unit comes in by: 1 bottom, 2 left, 3 top, 4 right.
     */
    protected int hitEdge(final Unit from) {
        final int dx = from.screenX() - screenX();
        final int dy = from.screenY() - screenY();
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? 2 : 4;
        }
        return dy < 0 ? 3 : 1;
    }

    /**
     * Draws the sprite here, turned to the given sprite angle (the heading plus 90).
     */
    protected void drawSprite(final Graphics g, final RotatingSprite sprite, final int angle) {
        sprite.setX(getX());
        sprite.setY(getY());
        sprite.setAngle(angle);
        sprite.draw(g);
    }
}
