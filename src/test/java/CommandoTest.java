/*
 * Checks the commando through the running game: digit 9 sets him down beside the landed helicopter
 * and takes him back aboard when close, the arrows turn and walk him with the view following,
 * digit 5 fires, and a dead commando is lost from the count. setDown leaves each test with a fresh
 * mission and a commando on the ground.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class CommandoTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /** Mission n, the helicopter landed at the base, a commando set down beside it. */
    private static Commando setDown(final int mission) throws InterruptedException {
        Phone.mission(mission);
        Phone.digit(9);
        return GameCanvas2.companion;
    }

    @Test
    public void nineSetsACommandoDownBesideTheLandedHelicopterOnly() throws Exception {
        final Commando commando = setDown(1);
        assertSame(commando, GameCanvas.activeUnit);
        // He stands 30 east and 10 south of the helicopter's landing spot (168, 1209), with the
        // view centred on him within 5.
        assertEquals(168 + 30, commando.worldX);
        assertEquals(1209 + 10, commando.worldY);
        assertTrue(GameUtil.absDiff(GameCanvas.posX, commando.worldX) <= 5);
        assertTrue(GameUtil.absDiff(GameCanvas.posY, commando.worldY) <= 5);
        assertEquals("his health in the fuel gauge's place", 0xdd0000, Phone.pixel(Phone.paint(), 16, 17));

        // While flying, digit 9 sets nobody down; after digit 7 lands, no commandos left means
        // none either.
        Phone.flyAt(168, 1209, 0);
        Phone.digit(9);
        assertSame("flying", GameCanvas2.player, GameCanvas.activeUnit);
        Phone.digit(7);
        assertTrue(Phone.await(() -> !CannonWeapon.isFlying(), 50));
        Phone.change(() -> GameCanvas2.commandosLeft = 0);
        Phone.digit(9);
        assertSame("none aboard", GameCanvas2.player, GameCanvas.activeUnit);
        assertNull(GameCanvas2.companion);
    }

    @Test
    public void heTurnsAndWalksButNotThroughATreeAndTheViewFollows() throws Exception {
        final Commando commando = setDown(1);
        final int posZ = GameCanvas.posZ;
        // Turning right from heading 0 wraps below zero to above 180, and only the commando turns,
        // not the view.
        Phone.hold(Phone.RIGHT, 2);
        assertTrue(commando.getHeading() > 180);
        assertEquals("the view does not turn", posZ, GameCanvas.posZ);
        Phone.change(() -> commando.setHeading(0));
        final int y = commando.worldY;
        // At heading 0 UP lowers worldY, moving him north, and the view centre tracks him exactly;
        // DOWN walks him back.
        Phone.hold(Phone.UP, 3);
        assertTrue(commando.worldY < y);
        assertEquals(commando.worldX, GameCanvas.posX);
        assertEquals(commando.worldY, GameCanvas.posY);
        final int back = commando.worldY;
        Phone.hold(Phone.DOWN, 2);
        assertTrue(commando.worldY > back);

        // Walking north from (147, 1250) he must stop short of 1230, blocked by the tree.
        Phone.change(() -> commando.setPosition(147, 1250));
        Phone.hold(Phone.UP, 15);
        assertTrue(commando.worldY < 1250);
        assertTrue("the tree at (147, 1228) stops him", commando.worldY > 1230);
    }

    @Test
    public void heFiresAtTheEnemyInFrontAndIsShotAt() throws Exception {
        final Commando commando = setDown(2);
        final Unit walker = GameCanvas2.levelUnits[1];
        Phone.change(() -> {
            commando.setPosition(240, 1080);
            commando.setHeading(0);
        });
        // One step north puts the walker ahead; one shot costs a round, 30 to 29, and takes 20
        // health, and the marker goes to the walker.
        Phone.hold(Phone.UP, 1);
        Phone.digit(5);
        assertEquals(29, commando.ammo);
        assertEquals(80, walker.health);
        assertNotNull(Commando.targetMarker);
        assertEquals(walker.screenX(), Commando.targetMarker.getX());
        // Up to 30 frames are allowed for the walker to fire back.
        for (int i = 0; i < 30 && commando.health == 100; i++) {
            Phone.frames(1);
        }
        assertTrue(commando.health < 100);
    }

    @Test
    public void nineTakesHimBackAboardOnlyFromCloseAndADeadOneIsLost() throws Exception {
        final Commando commando = setDown(1);
        // From (198, 1219) to (168, 1209) is about 31, too far to board: digit 9 only switches to
        // the helicopter and back.
        Phone.digit(9);
        assertSame(GameCanvas2.player, GameCanvas.activeUnit);
        assertSame("31 away: he stays", commando, GameCanvas2.companion);
        Phone.digit(9);
        assertSame("back to him", commando, GameCanvas.activeUnit);
        // Ten east and ten south, about 14 away, he boards, the companion is cleared and two
        // commandos are left.
        Phone.change(() -> commando.setPosition(168 + 10, 1209 + 10));
        Phone.digit(9);
        assertNull(GameCanvas2.companion);
        assertEquals(2, GameCanvas2.commandosLeft);

        Phone.digit(9);
        // A commando with no health is lost: control returns to the helicopter and the count falls
        // to one, so the bottom row shows an icon at x 53 but not at 63.
        Phone.change(() -> GameCanvas2.companion.health = 0);
        Phone.frames(3);
        assertSame(GameCanvas2.player, GameCanvas.activeUnit);
        assertNull(GameCanvas2.companion);
        assertEquals(1, GameCanvas2.commandosLeft);
        final int icon = Phone.colour(GameCanvas2.images[20]);
        assertTrue(Phone.pixel(Phone.paint(), 53, GameUtil.screenHeight - 8) == icon);
        assertFalse(Phone.pixel(Phone.paint(), 63, GameUtil.screenHeight - 8) == icon);
    }
}
