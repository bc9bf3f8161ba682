/*
 * Runs an enemy on foot frame by frame. update turns it to the active unit, walks it in while
 * farther than CLOSE and fires on a random timer; takeDamage starts the smoke and the explosion.
 * update sets walking and shotPending, and the next draw reads them: the track, the alternate
 * sheet and the shot flash come from them, and draw clears shotPending so each shot shows once. A
 * subclass can pass its own sheets to the protected constructor and replace idle and drawBody.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy on foot. It walks up to the active unit when that comes near, faces it and fires on
 * its own timer; hit, it smokes, and destroyed it explodes and leaves a wreck. kind is its pace,
 * 0 for one that holds its ground.
 */
class Walker extends Unit {

    public static Image image;
    public static Image altImage;
    public static Image shadowImage;
    public static Image deadImage;
    public static Image shotImage;
    public static Image flashImage;
    public static Image iconImage;
    public static Image trackImage;

    private static final int DAMAGE = 5;
    private static final int CLOSE = 40;

    private final int kind;
    protected final RotatingSprite body;
    protected final RotatingSprite alt;
    private final Image wreck;
    private final Counter explosion = new Counter();
    private final Label smoke = new Label();
    private int fireTimer;
    /**
     * The first shot comes when fireTimer passes 10, on the 11th unpaused frame in reach; after
     * each shot the interval becomes 5 plus randomInt(10).
     */
    private int fireInterval = 10;
    /**
     * Counts frames after destruction, held at 80: draw swaps to the wreck at 50 and update stops
     * the smoke at 80.
     */
    private int deathTimer;
    private boolean shotPending;
    private boolean walking;

    Walker(final int kind, final int x, final int y) {
        this(kind, x, y, 0, image, altImage, shadowImage);
    }

    protected Walker(final int kind, final int x, final int y, final int heading, final Image bodySheet,
            final Image altSheet, final Image wreckImage) {
        this.kind = kind;
        worldX = x;
        worldY = y;
        this.heading = heading;
        body = new RotatingSprite(bodySheet, x, y, 0, 8);
        alt = new RotatingSprite(altSheet, x, y, 0, 8);
        // Taken from the body sprite; draw uses it to set the damage icon just above the sprite.
        radius = body.radius;
        wreck = wreckImage;
    }

    public void takeDamage(final int damage) {
        health -= damage;
        // The counter is told whether this hit brought health to zero or below.
        explosion.trigger(health <= 0);
        smoke.start();
    }

    public void update() {
        explosion.tick();
        smoke.tick();
        // Cleared every frame, so the track and the alternate sheet show only on frames where the
        // walker moved.
        walking = false;
        if (isDestroyed()) {
            // The test before the increment stops deathTimer at 80, so smoke.stop runs once, on
            // the frame it reaches 80.
            if (deathTimer < 80 && ++deathTimer == 80) {
                smoke.stop();
            }
            // A destroyed walker neither turns, walks nor fires, but its effects keep ticking
            // above.
            return;
        }
        if (!canAct()) {
            idle();
            return;
        }
        final Unit target = GameCanvas.getActiveUnit();
        // The heading is set first because move steps along the heading, so the step goes straight
        // towards the target.
        setHeading(headingTo(target.getX(), target.getY()));
        if (GameUtil.distance(worldX, worldY, target.getX(), target.getY()) > CLOSE) {
            // kind is the forward step per frame; with kind 0 the walker stays put and walking
            // stays false.
            move(kind, 0);
            walking = kind > 0;
        }
        // fireTimer does not advance while the game timer is paused, so a pause delays the next
        // shot instead of firing at once.
        if (!GameCanvas.timerPaused && ++fireTimer > fireInterval) {
            fireTimer = 0;
            fireInterval = 5 + GameUtil.randomInt(10);
            shotPending = true;
            // Damage goes to the helicopter through takeFire; any other active unit is cast to
            // Commando.
            if (target == GameCanvas2.player) {
                GameCanvas2.player.takeFire(DAMAGE, this);
            } else {
                ((Commando) target).receiveFire(DAMAGE, this);
            }
            GameUtil.queueSound(GameUtil.soundAlarm);
        }
    }

    /**
     * What it does while the active unit is out of reach: a walker waits.
     */
    protected void idle() {
    }

    public void draw(final Graphics g) {
        final int x = screenX();
        final int y = screenY();
        // The dying body, with its jittering dead image, shows for the first 50 frames of
        // deathTimer.
        if (deathTimer >= 50) {
            g.drawImage(wreck, x, y, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            if (walking) {
                g.drawImage(trackImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
            }
            drawBody(g);
            if (isDestroyed()) {
                // randomInt(8) moves the image by a few pixels every frame, so it shakes.
                g.drawImage(deadImage, x - 8 + GameUtil.randomInt(8), y - 8 + GameUtil.randomInt(8), 0);
            } else if (health < 50) {
                g.drawImage(iconImage, x, y - radius, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        // The flash is at the walker and the shot image at the target's current screen position.
        if (shotPending) {
            final Unit target = GameCanvas.getActiveUnit();
            g.drawImage(flashImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(shotImage, target.screenX(), target.screenY(), Graphics.HCENTER | Graphics.VCENTER);
            shotPending = false;
        }
        // Smoke and explosion draw after the body or wreck, so they stay on top.
        smoke.draw(g, x, y, GameCanvas.posZ, 0);
        explosion.draw(g, x, y);
    }

    /**
     * The walker steps from one sheet to the other as it walks.
     */
    protected void drawBody(final Graphics g) {
        // Bit 1 of the clock flips every two ticks: clock 0 and 1 show body, 2 and 3 alt while
        // walking.
        drawSprite(g, (CannonWeapon.clock & 2) == 0 || !walking ? body : alt, heading + 90);
    }
}
