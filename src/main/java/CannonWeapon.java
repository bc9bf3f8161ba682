import javax.microedition.lcdui.Graphics;

/**
 * The player's helicopter: take-off and landing, flight and autopilot, fuel, the three weapons
 * and the hits it takes.
 */
final class CannonWeapon extends Unit {

    /** Frames since the mission began. */
    public static int clock;
    public static boolean autoPilotRequest;
    /** The selected weapon: 0 cannon, 1 missiles, 2 rockets. */
    public static int mode;
    public static boolean strafeMode;
    /** The screen edge the last hit came in by: 1 bottom, 2 left, 3 top, 4 right. */
    public static int flashEdge;
    /** On the locked target, else null. */
    public static TouchMarker marker;
    /** On the autopilot's goal, else null. */
    public static TouchMarker waypoint;
    public static int landingTimer;
    /** 0 landed, 1 taking off, 2 flying, 3 landing. */
    public static int stage;
    /** Rotor speed and height, 0 on the ground to 9 in flight. */
    public static int rounds;
    public static boolean freshStart;
    /** Frames until the weapon can fire again. */
    public static int charge;
    public static boolean firing;
    public static boolean reloading;
    public static Unit lockedTarget;
    public static Unit lastHit;
    public static Counter counter = new Counter();
    public static Label statusLabel = new Label();

    private static final int[] FULL_AMMO = {500, 8, 12};
    private static final int[] DAMAGE = {10, 50, 25};
    private static final int[] RELOAD = {1, 10, 5};
    private static final int BASE_X = 168;
    private static final int BASE_Y = 1209;
    private static final int SPEED = 5;

    /** The fuel gauge, 0 to 100. */
    public int fuel;
    public int[] ammoCounts = new int[FULL_AMMO.length];
    private int hitTimer;
    private RotatingSprite sprite;

    CannonWeapon(final int x, final int y, final int heading) {
        worldX = x;
        worldY = y;
        this.heading = heading;
        radius = 10;
        refill();
    }

    /**
     * A repaired, refuelled and rearmed helicopter with the cannon selected.
     */
    public static void reset() {
        GameCanvas2.player.health = 100;
        GameCanvas2.player.refill();
        mode = 0;
        strafeMode = false;
        flashEdge = 0;
        marker = null;
        stopAutoPilot();
    }

    private void refill() {
        fuel = 100;
        System.arraycopy(FULL_AMMO, 0, ammoCounts, 0, FULL_AMMO.length);
    }

    public static boolean isFlying() {
        return stage != 0;
    }

    /**
     * Takes off from the ground; in the air, lands.
     */
    public static void toggleLanding() {
        stage = stage == 0 ? 1 : 3;
    }

    public static void cycleWeapon() {
        mode = (mode + 1) % 3;
    }

    public static int weaponAmmo() {
        return GameCanvas2.player.ammoCounts[mode];
    }

    public static void thrustForward() {
        GameCanvas2.player.move(SPEED, 0);
    }

    public static void thrustBack() {
        stopAutoPilot();
        GameCanvas2.player.move(-3, 0);
    }

    public static void strafeLeft() {
        stopAutoPilot();
        GameCanvas2.player.move(0, 3);
    }

    public static void strafeRight() {
        stopAutoPilot();
        GameCanvas2.player.move(0, -3);
    }

    public void rotateLeft(final boolean view) {
        stopAutoPilot();
        super.rotateLeft(view);
    }

    public void rotateRight(final boolean view) {
        stopAutoPilot();
        super.rotateRight(view);
    }

    private static void stopAutoPilot() {
        autoPilotRequest = false;
        waypoint = null;
    }

    /**
     * Fires the selected weapon at the locked target, or straight ahead when there is none.
     */
    public void fireWeapon() {
        if (charge > 0 || ammoCounts[mode] == 0) {
            return;
        }
        ammoCounts[mode]--;
        charge = RELOAD[mode];
        reloading = true;
        firing = true;
        GameUtil.queueShotSound();
        lastHit = lockedTarget;
        if (lockedTarget != null) {
            lockedTarget.takeDamage(DAMAGE[mode]);
            GameUtil.queueHitSound();
        }
    }

    public void updateFlight() {
        clock++;
        if (stage == 1 && ++rounds == 9) {
            stage = 2;
        }
        // The landing lowers the rotor one round every other frame.
        if (stage == 3 && (++landingTimer & 1) == 0 && --rounds == 0) {
            stage = 0;
        }
        if (stage == 0) {
            stopAutoPilot();
            if (GameUtil.distance(worldX, worldY, BASE_X, BASE_Y) < 40) {
                health = 100;
                refill();
            }
        } else if (clock % 30 == 0 && fuel > 0) {
            fuel--;
        }
        if (autoPilotRequest && stage == 2) {
            autoPilot();
        }
        GameCanvas.setPosX(worldX);
        GameCanvas.setPosY(worldY);
    }

    /**
     * Turns towards the mission target a step a frame and flies on until it is reached.
     */
    private void autoPilot() {
        if (GameUtil.distance(worldX, worldY, GameCanvas.targetX, GameCanvas.targetY) < 30) {
            stopAutoPilot();
            return;
        }
        if (waypoint == null) {
            waypoint = new TouchMarker();
        }
        waypoint.setPosition(GameCanvas.targetX, GameCanvas.targetY);
        final int turn = GameUtil.normalizeAngle(headingTo(GameCanvas.targetX, GameCanvas.targetY) - heading);
        final int step = RotatingSprite.getAngleStep();
        if (turn > step / 2 && turn < 360 - step / 2) {
            if (turn < 180) {
                super.rotateLeft(true);
            } else {
                super.rotateRight(true);
            }
        }
        move(SPEED, 0);
    }

    public void updateSystems() {
        lockedTarget = GameCanvas2.findTarget(this, -1);
        if (lockedTarget == null) {
            marker = null;
        } else {
            if (marker == null) {
                marker = new TouchMarker();
            }
            marker.setPosition(lockedTarget.getX(), lockedTarget.getY());
        }
        if (charge > 0) {
            charge--;
        }
        reloading = charge > 0;
        if (hitTimer > 0) {
            hitTimer--;
        }
        counter.tick();
        // Smoke while badly damaged
        if (health < 50) {
            statusLabel.start();
        } else {
            statusLabel.stop();
        }
        statusLabel.tick();
    }

    /**
     * Outside the mission area the pilot is warned.
     */
    public void setThrottle(final boolean outside) {
        if (outside && clock % 10 == 0) {
            GameUtil.queueSound(GameUtil.soundWarn);
        }
    }

    public boolean isUnderFire() {
        return hitTimer > 0;
    }

    public void takeFire(final int damage, final Unit from) {
        health -= damage;
        flashEdge = hitEdge(from);
        hitTimer = 20;
        GameUtil.triggerVibration(100, 200);
        counter.trigger(health <= 0);
    }

    public void draw(final Graphics g) {
        // The sheet is taken here: the helicopter is made before any image is loaded.
        if (sprite == null) {
            sprite = new RotatingSprite(GameCanvas2.arrowImage, worldX, worldY, 0, 16);
        }
        drawSprite(g, sprite, heading + 90);
        final int x = screenX();
        final int y = screenY();
        if (rounds > 0) {
            // The rotor turns faster as it winds up.
            final int angle = clock * rounds * 13;
            final int dx = 12 * GameUtil.cosFixed(angle) >> 20;
            final int dy = 12 * GameUtil.sinFixed(angle) >> 20;
            g.setColor(0);
            g.drawLine(x - dx, y - dy, x + dx, y + dy);
        }
        if (firing && lastHit != null) {
            g.setColor(0xffff00);
            g.drawLine(x, y, lastHit.screenX(), lastHit.screenY());
        }
        firing = false;
        statusLabel.draw(g, x, y, GameCanvas.posZ, 0);
        counter.draw(g, x, y);
    }
}
