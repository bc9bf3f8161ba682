/*
 * Drives the running game through the headless phone of Phone and checks what a new game sets up,
 * what the screen paints, and how each key changes the helicopter, the clock, the map and the
 * menu. Most tests begin with Phone.newGame or Phone.flyAt, which return to the menu and start a
 * fresh game, so each one starts from mission one. Moves of the player go through Phone.change so
 * they run after a painted frame, while the game loop waits. The last two tests call Unit.move and
 * GameCanvas2.findCollision directly on Marker objects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * Takes a sprite's top-left pixel as its colour for comparison with screen pixels; Phone.pixel
     * masks off alpha, so only the RGB bits are compared.
     */
    private static int colour(final Image image) {
        return Phone.pixel(image, 0, 0);
    }

    @Test
    public void newGameStartsMissionOneLandedAtTheBaseWithTheClockStopped() throws Exception {
        Phone.newGame();
        assertEquals(1, GameState.level);
        int enemies = 0;
        // Walks the linked list of units and counts only the Enemy instances.
        for (Unit u = GameCanvas2.units; u != null; u = u.next) {
            enemies += u instanceof Enemy ? 1 : 0;
        }
        assertEquals(3, enemies);
        assertEquals(168, GameCanvas2.player.worldX);
        assertEquals(1209, GameCanvas2.player.worldY);
        assertFalse(CannonWeapon.isFlying());
        assertSame(GameState.objectiveDialog, GameCanvas.currentDialog);
        // Twelve frames sleep 1250 ms, yet the clock must still read the full 3600 because the
        // objectives dialog is open.
        Phone.frames(12);
        assertEquals(3600, GameState.timeLeft());
        Phone.closeDialog();
        assertNull(GameCanvas.currentDialog);
        // The same wait after the dialog closes must take time off the clock.
        Phone.frames(12);
        assertTrue(GameState.timeLeft() < 3600);
    }

    @Test
    public void theWorldTurnsWithTheViewAndTheHudShows() throws Exception {
        // A tree 30 north of the helicopter, the view turned a quarter left: it shows 30 right.
        Phone.flyAt(147, 1258, 90);
        // Phone.paint waits for the next painted frame, so the screen shows the position and
        // heading set by flyAt.
        Image screen = Phone.paint();
        // At heading 90 the tree at (147, 1228) must appear 30 pixels right of column 66, the
        // column the test takes as the helicopter's.
        assertEquals(colour(GameCanvas2.treeImage), Phone.pixel(screen, 66 + 30, 88));
        // These HUD checks read fixed screen points, so moving any HUD element breaks them.
        assertEquals(0xdd0000, Phone.pixel(screen, 16, 9));
        assertEquals(0x008000, Phone.pixel(screen, 16, 17));
        assertEquals(0x80ffff, Phone.pixel(screen, 117 - 5, 161 + 3));
        final int icons = colour(GameCanvas2.images[20]);
        assertEquals("weapon", icons, Phone.pixel(screen, 7, GameUtil.screenHeight - 8));
        assertEquals("commandos", icons, Phone.pixel(screen, 63, GameUtil.screenHeight - 8));

        // The bridge ahead, the water band round it, a river's bank
        Phone.change(() -> GameCanvas2.placePlayer(-999, 1052, 0, false));
        // One frame lets the game repaint from the new position before the screen is read.
        Phone.frames(1);
        screen = Phone.paint();
        assertEquals(0x333355, Phone.pixel(screen, 66 + 15, 120));
        assertEquals(0x5599ff, Phone.pixel(screen, 25, 146));
        Phone.change(() -> GameCanvas2.placePlayer(659, 11, 0, false));
        Phone.frames(1);
        assertEquals(0x5599ff, Phone.pixel(Phone.paint(), 66, 48));
    }

    @Test
    public void sevenTakesOffAndLandsButNotOntoATree() throws Exception {
        Phone.newGame();
        Phone.closeDialog();
        // The first 7 sets stage 1 at once, and stage 2 must come within 30 frames with 9 rounds.
        // A second 7 sets stage 3, and stage 0 must come within 50 frames.
        Phone.digit(7);
        assertEquals(1, CannonWeapon.stage);
        assertTrue(Phone.await(() -> CannonWeapon.stage == 2, 30));
        assertEquals(9, CannonWeapon.rounds);
        Phone.digit(7);
        assertEquals(3, CannonWeapon.stage);
        assertTrue(Phone.await(() -> CannonWeapon.stage == 0, 50));

        // (147, 1228) is the tree used above, so a 7 there must leave the helicopter at stage 2.
        Phone.change(() -> GameCanvas2.placePlayer(147, 1228, 0, false));
        Phone.digit(7);
        Phone.frames(3);
        assertEquals("no landing on a tree", 2, CannonWeapon.stage);
    }

    @Test
    public void flightKeysThrustTurnAndStrafe() throws Exception {
        final CannonWeapon heli = Phone.flyAt(0, 0, 0);
        Phone.hold(Phone.UP, 4);
        // At heading 0, UP lowers worldY and leaves worldX alone, so forward is toward negative y.
        assertTrue(heli.worldY < 0);
        assertEquals(0, heli.worldX);
        final int y = heli.worldY;
        Phone.hold(Phone.DOWN, 4);
        assertTrue(heli.worldY > y);
        Phone.hold(Phone.LEFT, 1);
        // LEFT raises the heading, and GameCanvas.posZ must follow it so the view turns with the
        // helicopter.
        assertTrue(heli.getHeading() > 0);
        assertEquals(heli.getHeading(), GameCanvas.posZ);
        // The heading is reset to 0 so that strafing can be shown to leave it unchanged.
        Phone.change(() -> GameCanvas2.placePlayer(0, 0, 0, false));
        // Digit 0 toggles strafeMode; in it LEFT must move more than 10 units west without
        // turning.
        Phone.digit(0);
        assertTrue(CannonWeapon.strafeMode);
        Phone.hold(Phone.LEFT, 4);
        assertTrue(heli.worldX < -10);
        assertEquals(0, heli.getHeading());
        Phone.digit(0);
        assertFalse(CannonWeapon.strafeMode);
    }

    @Test
    public void doubleUpFliesTheAutopilotToTheTargetUntilAnotherKey() throws Exception {
        final CannonWeapon heli = Phone.flyAt(-375, 100, 90);
        final int far = GameUtil.distance(heli.worldX, heli.worldY, GameCanvas.targetX, GameCanvas.targetY);
        // Two separate one-frame UP presses in a row request the autopilot.
        Phone.hold(Phone.UP, 1);
        Phone.hold(Phone.UP, 1);
        assertTrue(CannonWeapon.autoPilotRequest);
        // Within 40 frames the helicopter must close on the target by more than 30 units.
        assertTrue(Phone.await(() -> GameUtil.distance(heli.worldX, heli.worldY, GameCanvas.targetX,
                GameCanvas.targetY) < far - 30, 40));
        assertNotNull(CannonWeapon.waypoint);
        // Another key cancels the request and clears the waypoint.
        Phone.press(Phone.DOWN);
        assertFalse(CannonWeapon.autoPilotRequest);
        assertNull(CannonWeapon.waypoint);
    }

    @Test
    public void fuelFallsInFlightAndRefillsLandedAtTheBase() throws Exception {
        // (168, 1209) is where a new game lands the helicopter, so landing here with 7 refills
        // fuel to exactly 100.
        final CannonWeapon heli = Phone.flyAt(168, 1209, 0);
        assertTrue(Phone.await(() -> heli.fuel < 100, 80));
        Phone.digit(7);
        assertTrue(Phone.await(() -> !CannonWeapon.isFlying(), 50));
        assertEquals(100, heli.fuel);
    }

    @Test
    public void oneShowsTheMapAndPrintsThePositionAnyKeyClosesIt() throws Exception {
        Phone.flyAt(300, 400, 0);
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured to read the printed position, and the finally block restores it
        // even if the press throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Phone.digit(1);
        } finally {
            System.setOut(out);
        }
        assertTrue(GameUtil.paused);
        // The x coordinate is padded, so the printed form is "( 300, 400)".
        assertTrue(printed.toString().contains("( 300, 400)"));
        assertEquals(0xcfa750, Phone.pixel(Phone.paint(), 10, 32));
        Phone.digit(5);
        assertFalse(GameUtil.paused);
    }

    @Test
    public void starShowsTheObjectivesWithTheClockStopped() throws Exception {
        Phone.flyAt(0, 0, 0);
        // STAR reopens the same objectives dialog that a new game shows, and the clock must stand
        // while it is open.
        Phone.press(Phone.STAR);
        assertSame(GameState.objectiveDialog, GameCanvas.currentDialog);
        assertTrue(GameCanvas.timerPaused);
        final int left = GameState.timeLeft();
        Phone.frames(12);
        assertEquals(left, GameState.timeLeft());
        Phone.digit(5);
        assertNull(GameCanvas.currentDialog);
        assertFalse(GameCanvas.timerPaused);
    }

    @Test
    public void aSoftKeyGoesToTheMenuAndContinueResumes() throws Exception {
        final CannonWeapon heli = Phone.flyAt(0, 0, 0);
        Phone.press(Phone.SOFT_RIGHT);
        // Set to false because the game is now in the menu; otherwise a later Phone.newGame would
        // press SOFT_LEFT there first.
        Phone.playing = false;
        assertEquals(0, GameCanvas.menuIndex);
        assertTrue(GameCanvas.timerPaused);
        final int left = GameState.timeLeft();
        Phone.frames(12);
        assertEquals(left, GameState.timeLeft());
        // SELECT on menu entry 0 resumes the mission, and the position must not have changed in
        // the meantime.
        Phone.press(Phone.SELECT);
        Phone.playing = true;
        assertFalse(GameCanvas.timerPaused);
        assertEquals(0, heli.worldY);
        Phone.hold(Phone.UP, 2);
        assertTrue("the mission goes on", heli.worldY < 0);
    }

    @Test
    public void aStepKeepsItsLengthAtEveryHeadingAndAStepBackUndoesIt() {
        // Marker needs no running game, so this test uses no phone keys.
        final Unit unit = new Marker(0, 0);
        unit.setHeading(268);
        unit.move(2, 0);
        assertEquals("east", 2, unit.worldX);
        assertEquals(0, unit.worldY);
        // For every whole degree, a step forward and the same step back must return exactly to (2,
        // 0); any rounding drift fails with the heading in the message.
        for (int heading = 0; heading < 360; heading++) {
            unit.setHeading(heading);
            unit.move(3, 2);
            unit.move(-3, -2);
            assertEquals(heading + " degrees", 2, unit.worldX);
            assertEquals(heading + " degrees", 0, unit.worldY);
        }
    }

    @Test
    public void findCollisionFindsTreesSolidBuildingsTheBridgeTheWaterTheHeadquartersAndUnits() throws Exception {
        Phone.flyAt(168, 1209, 0);
        // In the menu the game loop leaves the state alone, so findCollision can be called from
        // the test thread.
        Phone.toMenu();
        assertTrue(collides(147, 1229) instanceof Scenery);
        assertTrue(collides(145, 1150) instanceof Structure);
        assertNull("not solid", collides(281, 1225));
        assertSame(GameCanvas2.wall, collides(-999, 1080));
        // 29 units east of the wall at (-999, 1080) nothing collides.
        assertNull(collides(-970, 1080));
        assertSame(GameCanvas2.tower, collides(-1050, 1130));
        assertNull("the land inside the band", collides(-1050, 1300));
        assertSame(GameCanvas2.boss, collides(-480, -40));
        assertTrue(collides(-375, -58) instanceof Enemy);
    }

    /**
     * Checks a fresh Marker at (x, y), with 0 as the second argument.
     */
    private static GameObject collides(final int x, final int y) {
        return GameCanvas2.findCollision(new Marker(x, y), 0);
    }
}
