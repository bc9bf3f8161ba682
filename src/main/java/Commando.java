import javax.microedition.lcdui.Graphics;

/**
 * A commando the helicopter sets down. He walks, turns and fires while he is the active unit.
 */
final class Commando extends Unit {

    public static RotatingSprite animation;
    /** The screen edge the last hit on him came in by, as CannonWeapon.flashEdge. */
    public static int commandoFlashEdge;
    /** On the unit he shot at last, else null. */
    public static TouchMarker targetMarker;

    private static final int DAMAGE = 20;
    private static final int STEP = 2;

    public int ammo = 30;

    Commando(final int x, final int y, final int heading) {
        worldX = x;
        worldY = y;
        this.heading = heading;
        radius = 2;
    }

    public void fire() {
        if (ammo == 0) {
            return;
        }
        ammo--;
        GameUtil.queueShotSound();
        final Unit target = GameCanvas2.findTarget(this, -1);
        if (target == null) {
            targetMarker = null;
            return;
        }
        if (targetMarker == null) {
            targetMarker = new TouchMarker();
        }
        targetMarker.setPosition(target.getX(), target.getY());
        target.takeDamage(DAMAGE);
        GameUtil.queueHitSound();
    }

    public void moveForward() {
        walk(STEP);
    }

    public void moveBack() {
        walk(-STEP);
    }

    /**
     * A step that would end in an obstacle is not taken. The view follows him.
     */
    private void walk(final int step) {
        final int x = worldX;
        final int y = worldY;
        move(step, 0);
        if (GameCanvas2.findCollision(this, radius) != null) {
            worldX = x;
            worldY = y;
        }
        GameCanvas.setPosX(worldX);
        GameCanvas.setPosY(worldY);
    }

    public void receiveFire(final int damage, final Unit from) {
        health -= damage;
        commandoFlashEdge = hitEdge(from);
        GameUtil.triggerVibration(100, 200);
    }

    public void setPosition(final int x, final int y) {
        worldX = x;
        worldY = y;
    }

    public void draw(final Graphics g) {
        drawSprite(g, animation, heading + 90);
    }
}
