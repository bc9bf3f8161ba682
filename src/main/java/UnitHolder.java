/*
 * Stands in the unit list for a held unit, forwarding drawing, updating, hit tests, destruction
 * and damage to it, so the held unit keeps its own health and sprites.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Stands in the unit list for the unit it holds: Turret and Trigger.
 */
abstract class UnitHolder extends Unit {

    protected final Unit unit;

    UnitHolder(final Unit unit) {
        this.unit = unit;
        // The position is copied once here; a holder that moves later must set both its own and
        // the unit's, as Turret's place does.
        worldX = unit.worldX;
        worldY = unit.worldY;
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
