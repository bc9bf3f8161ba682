/*
 * Drives the running game through Phone to check combat: locking and weapon cycling, enemy facing
 * and fire, damage effects, the out-of-area missile, findTarget and the Trigger and Turret
 * holders. One started phone serves the whole class through startPhone, and the game's state is
 * static and shared, so each test first sets its own mission, position or unit list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class CombatTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * Walks the linked list from GameCanvas2.units and returns the first unit at exactly this
     * world position, or null when none is there.
     */
    private static Unit unitAt(final int x, final int y) {
        for (Unit u = GameCanvas2.units; u != null; u = u.next) {
            if (u.getX() == x && u.getY() == y) {
                return u;
            }
        }
        return null;
    }

    /** Waits until the helicopter is hit, for at most three seconds. */
    private static boolean hitWithin(final CannonWeapon heli) throws InterruptedException {
        // Health is reset inside Phone.change so that only a hit after the reset can lower it.
        Phone.change(() -> heli.health = 100);
        return Phone.await(() -> heli.health < 100, 30);
    }

    @Test
    public void weaponsCycleAndFireAtTheLockedUnitUntilTheRoundsRunOut() throws Exception {
        // Heading 0 faces north, where y falls, so the tank at y -58 lies 58 ahead and is locked.
        final CannonWeapon heli = Phone.flyAt(-375, 0, 0);
        final Enemy tank = (Enemy) unitAt(-375, -58);
        assertSame(tank, CannonWeapon.lockedTarget);
        assertNotNull(CannonWeapon.marker);
        // Shots are counted from ammo used; each cannon shot takes 10 health, so 3 shots leave the
        // tank at 70.
        final int rounds = CannonWeapon.weaponAmmo();
        Phone.digit(5);
        final int shots = rounds - CannonWeapon.weaponAmmo();
        assertTrue(shots > 0);
        assertEquals(100 - 10 * shots, tank.health);

        // Digit 3 cycles the mode 0, 1, 2, 0; mode 1 is given one round, which SELECT fires for 50
        // damage, leaving none.
        Phone.digit(3);
        assertEquals(1, CannonWeapon.mode);
        Phone.change(() -> heli.ammoCounts[1] = 1);
        Phone.press(Phone.SELECT);
        assertEquals(0, CannonWeapon.weaponAmmo());
        assertEquals(100 - 10 * shots - 50, tank.health);
        Phone.frames(10);
        Phone.digit(5);
        assertEquals("none left: no shot", 100 - 10 * shots - 50, tank.health);
        Phone.digit(3);
        assertEquals(2, CannonWeapon.mode);
        // Mode 2 is checked to hold 12 rounds.
        assertEquals(12, CannonWeapon.weaponAmmo());
        Phone.digit(3);
        assertEquals(0, CannonWeapon.mode);
    }

    @Test
    public void aShotQueuesItsSoundWhichOutranksTheHit() throws Exception {
        final CannonWeapon heli = Phone.flyAt(-375, 0, 0);
        final Unit tank = unitAt(-375, -58);
        // In the menu no frame runs between these steps, so pendingSound holds only what
        // fireWeapon queued over the idle sound.
        Phone.toMenu();
        CannonWeapon.lockedTarget = tank;
        CannonWeapon.charge = 0;
        GameUtil.pendingSound = GameUtil.soundIdle;
        heli.fireWeapon();
        assertEquals(GameUtil.soundShot, GameUtil.pendingSound);
    }

    @Test
    public void everyKindOfEnemyDrawsTurnsToTheHelicopterAndFires() throws Exception {
        // Missions 1 to 4 cover the tank, two walkers and two spinners; each is checked to show,
        // face the helicopter and fire.
        Phone.mission(1);
        assertFights(unitAt(-375, -58), Enemy.bodyImage);
        Phone.mission(2);
        assertFights(GameCanvas2.levelUnits[0], Walker.image);
        // assertFights leaves the helicopter where it is for a Trigger, so the player is placed
        // first.
        Phone.change(() -> GameCanvas2.placePlayer(120, 1000, 0, false));
        assertFights(GameCanvas2.levelUnits[2], Walker.image);
        Phone.mission(3);
        assertFights(GameCanvas2.levelUnits[4], Spinner.image);
        Phone.mission(4);
        assertFights(GameCanvas2.levelUnits[0], Spinner.image);
    }

    /**
     * The helicopter 50 south of the unit (or in a Trigger's area), facing away so that no sight
     * covers the unit: the unit shows, faces the helicopter and fires.
     */
    private static void assertFights(final Unit unit, final Image body) throws InterruptedException {
        final CannonWeapon heli = GameCanvas2.player;
        // For other units the helicopter goes 50 south with heading 180, facing away; a Trigger
        // needs it inside its area instead.
        if (!(unit instanceof Trigger)) {
            Phone.change(() -> GameCanvas2.placePlayer(unit.getX(), unit.getY() + 50, 180, false));
        }
        assertTrue(unit.getClass().getName(), hitWithin(heli));
        // Holders are not checked for facing; a tank's facing is read from its turret sprite,
        // whose angle is the heading plus 90.
        if (!(unit instanceof Trigger || unit instanceof Turret)) {
            final int heading = unit instanceof Enemy ? ((Enemy) unit).turretSprite.getAngle() - 90
                    : unit.getHeading();
            // South, within half of the sprite's 23 degree step and the rounding of aimAt's probes
            final int off = GameUtil.normalizeAngle(heading - 180);
            assertTrue(unit.getClass().getName() + " faces " + heading, Math.min(off, 360 - off) <= 20);
        }
        assertTrue(Phone.shows(Phone.paint(), Phone.colour(body), unit.screenX(), unit.screenY(), 7));
    }

    @Test
    public void aDestroyedUnitSmokesExplodesLeavesAWreckAndFallsSilent() throws Exception {
        // Health 30 below full shows smoke, 70 more makes 100 and destroys; the wreck must appear,
        // and the dead walker must no longer hit the helicopter.
        Phone.mission(2);
        final Unit walker = GameCanvas2.levelUnits[0];
        final CannonWeapon heli = GameCanvas2.player;
        Phone.change(() -> {
            GameCanvas2.placePlayer(40, 1078, 180, false);
            walker.takeDamage(30);
        });
        Phone.frames(3);
        assertTrue("smoke", Phone.shows(Phone.paint(), Phone.colour(Label.image), walker.screenX(), walker.screenY(), 12));
        Phone.change(() -> walker.takeDamage(70));
        assertTrue(walker.isDestroyed());
        assertTrue("explosion", Phone.shows(Phone.paint(), Phone.colour(Counter.image), walker.screenX(), walker.screenY(), 8));
        assertTrue("wreck", Phone.await(() -> Phone.shows(Phone.paint(), Phone.colour(Walker.shadowImage),
                walker.screenX(), walker.screenY(), 2), 120));
        assertFalse(hitWithin(heli));
        Phone.digit(1);
        final Image map = Phone.paint();
        // On the map shown by digit 1, red must appear at (70, 126) and not at (67, 126).
        assertTrue("the hidden ones", Phone.shows(map, 0xff0000, 70, 126, 1));
        assertFalse(Phone.shows(map, 0xff0000, 67, 126, 1));
        Phone.digit(5);
    }

    @Test
    public void aHitLowersHealthFlashesItsEdgeBlinksTheRadarAndAtZeroDestroys() throws Exception {
        Phone.mission(2);
        final Unit walker = GameCanvas2.levelUnits[0];
        final CannonWeapon heli = GameCanvas2.player;
        // The helicopter faces north near the walker, which hits it; two paints in a row must
        // differ at the radar pixel, so it blinks.
        Phone.change(() -> GameCanvas2.placePlayer(90, 1028, 0, false));
        assertTrue(hitWithin(heli));
        assertTrue(heli.isUnderFire());
        final boolean red = Phone.pixel(Phone.paint(), 112, 164) == 0xff0000;
        assertTrue("the radar blinks", red != (Phone.pixel(Phone.paint(), 112, 164) == 0xff0000));
        Phone.toMenu();
        // The frame loop is stopped, so takeFire is called directly: 10 damage leaves 90 and
        // flashes edge 2, the left one; 90 more destroys.
        heli.health = 100;
        GameUtil.vibratePending = false;
        heli.takeFire(10, walker);
        assertEquals(90, heli.health);
        assertEquals("from the left", 2, CannonWeapon.flashEdge);
        assertTrue(GameUtil.vibratePending);
        heli.takeFire(90, walker);
        assertTrue(heli.isDestroyed());
    }

    @Test
    public void pastTheAreaAWarningThenAMissileShootsTheHelicopterDown() throws Exception {
        // At x 1700 the throttle queues the warning sound; at 1900 the followed pointer starts,
        // its marker shows and the helicopter is destroyed.
        final CannonWeapon heli = Phone.flyAt(1700, 0, 0);
        Phone.toMenu();
        CannonWeapon.clock = 10;
        GameUtil.pendingSound = GameUtil.soundIdle;
        heli.setThrottle(true);
        assertEquals(GameUtil.soundWarn, GameUtil.pendingSound);
        GameCanvas2.placePlayer(1900, 0, 0, false);
        Phone.press(Phone.SELECT);
        Phone.playing = true;
        Phone.frames(2);
        assertTrue(GameCanvas2.followedPointer.isActive());
        Phone.frames(5);
        assertTrue(Phone.shows(Phone.paint(), Phone.colour(TouchMarker.image), GameCanvas2.followedMarker.getX(),
                GameCanvas2.followedMarker.getY(), 2));
        assertTrue(Phone.await(heli::isDestroyed, 40));
        Phone.frames(1);
        Phone.closeDialog();
        Phone.playing = false;
    }

    @Test
    public void findTargetTakesTheNearestLiveUnitAheadWithinReach() throws Exception {
        Phone.flyAt(0, 0, 0);
        Phone.toMenu();
        // Facing north from (0, 0): markers lie behind at y 60, aside at x 104, too close at 15
        // and too far at 200, so only near (60) and far (100) qualify, nearest first and live ones
        // only.
        final Unit far = new Marker(0, -100);
        final Unit near = new Marker(0, -60);
        GameCanvas2.units = null;
        GameCanvas2.addUnit(GameCanvas2.player);
        GameCanvas2.addUnit(new Marker(0, 60));
        GameCanvas2.addUnit(new Marker(104, -60));
        GameCanvas2.addUnit(new Marker(0, -15));
        GameCanvas2.addUnit(new Marker(0, -200));
        GameCanvas2.addUnit(near);
        GameCanvas2.addUnit(far);
        assertSame(near, GameCanvas2.findTarget(GameCanvas2.player, -1));
        near.takeDamage(100);
        assertSame(far, GameCanvas2.findTarget(GameCanvas2.player, -1));
        far.takeDamage(100);
        assertNull("behind, aside, too close or out of reach", GameCanvas2.findTarget(GameCanvas2.player, -1));
    }

    @Test
    public void aHeldUnitTakesTheDamageAndTheTriggerShowsItOnlyOnceItsAreaIsEntered() throws Exception {
        Phone.flyAt(0, 0, 0);
        Phone.toMenu();
        final Walker walker = new Walker(1, 110, 150);
        // With the player at x 121 the walker stays hidden and at (120, 120) it shows, so the
        // area's edge at 120 counts as inside.
        final Trigger trigger = new Trigger(100, 100, 120, 120, walker);
        final Image before = Phone.paint();
        GameCanvas2.placePlayer(121, 110, 0, false);
        trigger.update();
        final Image hidden = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight);
        trigger.draw(hidden.getGraphics());
        assertFalse(Phone.shows(hidden, Phone.colour(Walker.image), walker.screenX(), walker.screenY(), 3));
        GameCanvas2.placePlayer(120, 120, 0, false);
        trigger.update();
        trigger.draw(hidden.getGraphics());
        assertTrue(Phone.shows(hidden, Phone.colour(Walker.image), walker.screenX(), walker.screenY(), 3));
        assertTrue(before != hidden);

        // Damage goes to the walker: 60 leaves 40, and 40 more destroys both it and, through the
        // forwarded check, the trigger.
        trigger.takeDamage(60);
        assertFalse(trigger.isDestroyed());
        trigger.takeDamage(40);
        assertTrue(walker.isDestroyed());
        assertTrue(trigger.isDestroyed());
    }

    @Test
    public void theTurretCarriesItsUnitFromPointToPointAndLoops() throws Exception {
        // Three points: (0, 0), (10, 0), (10, 10); at two per step the turret needs a few advances
        // per leg, so 40 go round more than once.
        final short[] bank = {0, 0, 10, 0, 10, 10};
        final Walker boat = new Walker(2, 0, 0);
        final Turret turret = new Turret(new Polyline(bank, bank), boat);
        final StringBuilder visits = new StringBuilder();
        // The first advance finds the turret already on its random start point, records it and
        // moves on, so any rotation of 0120 is accepted.
        for (int i = 0; i < 40; i++) {
            turret.advance();
            assertEquals(turret.worldX, boat.worldX);
            assertEquals(turret.worldY, boat.worldY);
            for (int p = 0; p < bank.length; p += 2) {
                if (turret.worldX == bank[p] && turret.worldY == bank[p + 1]) {
                    visits.append(p / 2);
                }
            }
        }
        final String order = visits.toString();
        assertTrue(order, order.contains("0120") || order.contains("1201") || order.contains("2012"));
    }
}
