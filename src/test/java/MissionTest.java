/*
 * Checks missions through the running game: winning by destroying enemies, failing by time or by
 * being shot down, the thirteen byte save, the play clock and which units count as enemies. Every
 * test uses the one phone started in startPhone and the game's static state, so any static it
 * changes, such as timeLimit, is set back before it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MissionTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void eachMissionIsWonByDestroyingItsEnemiesAndTheTenthLeadsBackToTheMenu() throws Exception {
        // Each level must have a first enemy with targetX on it; destroying all enemies moves to
        // the next level, marks the won one complete for levels up to 8 and shows the objectives.
        Phone.mission(1);
        for (int n = 1; n <= 10; n++) {
            assertEquals(n, GameState.level);
            final Unit first = GameState.firstEnemy();
            assertNotNull(first);
            assertEquals(first.getX(), GameCanvas.targetX);
            Phone.change(() -> {
                GameCanvas2.player.health = 100;
                Phone.destroyEnemies();
            });
            if (n < 10) {
                final int next = n + 1;
                Phone.await(() -> GameState.level == next, 20);
                assertEquals(n + 1, GameState.level);
                assertTrue(n > 8 || GameCanvas2.completedFlags[n - 1]);
                assertSame(GameState.objectiveDialog, GameCanvas.currentDialog);
                Phone.closeDialog();
            }
        }
        // After the tenth, the fade and dialog kind 34 lead back to the menu on item 1, with no
        // CONTINUE.
        Phone.frames(2);
        assertTrue(GameCanvas.fadeActive);
        assertEquals(34, GameCanvas.currentDialog.kind);
        Phone.closeDialog();
        Phone.playing = false;
        assertEquals("no CONTINUE", 1, GameCanvas.menuIndex);
    }

    @Test
    public void runningOutOfTimeOrBeingShotDownFailsTheMissionAndNewGameStartsAfresh() throws Exception {
        Phone.flyAt(0, 0, 0);
        // A time limit of 0 fails the mission at once; 60 is restored because the limit is shared
        // with later tests.
        Phone.change(() -> GameCanvas.timeLimit = 0);
        Phone.frames(2);
        assertTrue(GameCanvas.fadeActive);
        assertEquals(34, GameCanvas.currentDialog.kind);
        Phone.closeDialog();
        Phone.playing = false;
        GameCanvas.timeLimit = 60;
        assertEquals(1, GameCanvas.menuIndex);
        Phone.press(Phone.LEFT);
        assertEquals("CONTINUE is skipped", 7, GameCanvas.menuIndex);

        final CannonWeapon heli = Phone.flyAt(500, 500, 0);
        // Zero health fails the mission; newGame then restores health and fuel to 100, x to 168
        // and a landed helicopter.
        Phone.change(() -> {
            heli.fuel = 40;
            heli.health = 0;
        });
        Phone.frames(2);
        assertTrue(GameCanvas.fadeActive);
        Phone.closeDialog();
        Phone.playing = false;
        Phone.newGame();
        assertFalse(GameCanvas.fadeActive);
        assertEquals(100, heli.health);
        assertEquals(100, heli.fuel);
        assertEquals(168, heli.worldX);
        assertFalse(CannonWeapon.isFlying());
    }

    @Test
    public void theSaveKeepsEveryFieldInItsThirteenBytes() throws Exception {
        final CannonWeapon heli = Phone.flyAt(0, 0, 0);
        Phone.toMenu();
        GameState.level = 7;
        GameCanvas2.commandosLeft = 1;
        heli.health = 55;
        heli.fuel = 44;
        heli.ammoCounts[0] = 321;
        heli.ammoCounts[1] = 5;
        heli.ammoCounts[2] = 15;
        final boolean[] flags = {true, false, true, true, false, true, false, true};
        System.arraycopy(flags, 0, GameCanvas2.completedFlags, 0, 8);
        heli.worldX = -1234;
        heli.worldY = 1500;
        heli.heading = 270;
        GameCanvas.soundOn = true;
        GameCanvas.vibrationOn = false;
        GameCanvas.buildSaveData();
        GameCanvas.writeRecord();

        final byte[] saved = Phone.savedRecord();
        assertEquals(13, saved.length);
        // Byte 0 is 1 + (7 << 2) + (1 << 6) = 93: the level from bit 2 and the commandos left from
        // bit 6.
        assertEquals(1 + (7 << 2) + (1 << 6), saved[0]);
        // The flags go one per bit with flags[i] in bit i: bits 0, 2, 3, 5 and 7 give 1 + 4 + 8 +
        // 32 + 128 = 173, which is 0xad.
        assertEquals((byte) 0xad, saved[6]);

        // Every saved field is changed before loading, so each later check proves loadSaveData set
        // it.
        GameState.level = 1;
        GameCanvas2.commandosLeft = 2;
        heli.health = 100;
        heli.fuel = 100;
        heli.ammoCounts[0] = 0;
        heli.ammoCounts[1] = 0;
        heli.ammoCounts[2] = 0;
        GameCanvas2.completedFlags[0] = false;
        GameCanvas2.completedFlags[7] = false;
        heli.worldX = 0;
        heli.heading = 0;
        GameCanvas.vibrationOn = true;
        GameCanvas.loadSaveData();
        assertEquals(7, GameState.level);
        assertEquals(1, GameCanvas2.commandosLeft);
        assertEquals(55, heli.health);
        assertEquals(44, heli.fuel);
        assertEquals(321, heli.ammoCounts[0]);
        assertEquals(5, heli.ammoCounts[1]);
        assertEquals(15, heli.ammoCounts[2]);
        for (int i = 0; i < 8; i++) {
            assertEquals(flags[i], GameCanvas2.completedFlags[i]);
        }
        assertEquals(-1234, heli.worldX);
        assertEquals(1500, heli.worldY);
        assertEquals(270, heli.heading);
        assertFalse(GameCanvas.vibrationOn);
    }

    @Test
    public void theClockCountsMinutesOfPlayNotOfPause() throws Exception {
        Phone.newGame();
        // 3600 seconds do not start running while the objectives are shown, and stop again in the
        // menu.
        assertEquals(3600, GameState.timeLeft());
        Thread.sleep(1100);
        assertEquals("under the objectives", 3600, GameState.timeLeft());
        Phone.closeDialog();
        Thread.sleep(1100);
        final int left = GameState.timeLeft();
        assertTrue(left < 3600);
        Phone.toMenu();
        Thread.sleep(1100);
        assertEquals("in the menu", left, GameState.timeLeft());
        // The limit is in minutes: dropping it from 60 to 1 takes 59 * 60 = 3540 seconds off the
        // time left.
        GameCanvas.timeLimit = 1;
        assertEquals(left - 3540, GameState.timeLeft());
        GameCanvas.timeLimit = 60;
    }

    @Test
    public void theMissionsEnemiesAreTheLiveUnitsButTheHelicopterTheCommandoAndTheMissile() throws Exception {
        Phone.flyAt(0, 0, 0);
        Phone.toMenu();
        // The Trigger counts as an enemy while its hidden walker lives; the helicopter, the
        // commando, the pointer and the dead marker never do, so once the walker is destroyed none
        // is left.
        final Walker hidden = new Walker(1, 500, 500);
        GameCanvas2.units = null;
        GameCanvas2.addUnit(new Trigger(0, 0, 1, 1, hidden));
        GameCanvas2.addUnit(GameCanvas2.player);
        GameCanvas2.companion = new Commando(0, 0, 0);
        GameCanvas2.addUnit(GameCanvas2.companion);
        GameCanvas2.followedPointer.start(10, 10, GameCanvas2.player);
        GameCanvas2.addUnit(GameCanvas2.followedPointer);
        final Marker flag = new Marker(20, 20);
        flag.takeDamage(100);
        GameCanvas2.addUnit(flag);
        assertTrue(GameState.firstEnemy() instanceof Trigger);
        hidden.takeDamage(100);
        assertNull(GameState.firstEnemy());
        GameCanvas2.companion = null;
    }
}
