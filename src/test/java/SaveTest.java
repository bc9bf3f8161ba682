/*
 * Checks the game's save across three tests that must run in name order, because each starts from
 * the record and game state the previous one leaves. loadGame chooses the third menu entry (index
 * 2). The last test reads the raw stored record through Phone.savedRecord and decodes its bytes by
 * hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In order: nothing stored yet, a checkpoint, then EXIT and the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    private static void loadGame() throws InterruptedException {
        if (Phone.playing) {
            Phone.toMenu();
        }
        while (GameCanvas.menuIndex != 2) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        // Set to true so that later Phone helpers press SOFT_LEFT to leave the mission.
        Phone.playing = true;
        Phone.frames(1);
    }

    @Test
    public void a_loadGameWithNothingStoredStartsMissionOne() throws Exception {
        loadGame();
        assertEquals(1, GameState.level);
        assertEquals(168, GameCanvas2.player.worldX);
        assertEquals(1209, GameCanvas2.player.worldY);
        assertSame(GameState.objectiveDialog, GameCanvas.currentDialog);
    }

    @Test
    public void b_loadGameRestoresTheCheckpointOfTheLastMissionWon() throws Exception {
        final CannonWeapon heli = Phone.flyAt(600, 600, 90);
        // Destroying every enemy wins mission 1, and the checkpoint taken then must hold health
        // 77, fuel 66 and the position (600, 600) at heading 90.
        Phone.change(() -> {
            heli.health = 77;
            heli.fuel = 66;
            Phone.destroyEnemies();
        });
        Phone.await(() -> GameState.level == 2, 20);
        Phone.closeDialog();
        // These changes come after the checkpoint, so loading must discard them.
        Phone.change(() -> {
            heli.health = 20;
            GameCanvas2.placePlayer(0, 0, 0, false);
        });
        Phone.frames(2);

        loadGame();
        assertEquals(2, GameState.level);
        assertSame(GameState.objectiveDialog, GameCanvas.currentDialog);
        assertTrue(GameCanvas2.completedFlags[0]);
        assertEquals(77, heli.health);
        assertEquals(66, heli.fuel);
        assertEquals(600, heli.worldX);
        assertEquals(600, heli.worldY);
        assertEquals(90, heli.getHeading());
        assertFalse("landed", CannonWeapon.isFlying());
    }

    @Test
    public void c_exitStoresTheCheckpointWithTheSoundInUseAndTheNextStartReadsItBack() throws Exception {
        Phone.toMenu();
        // Menu entry 3, then SELECT, SOFT_LEFT, SELECT is the EXIT path; the 2 s sleep gives the
        // store time to be written.
        while (GameCanvas.menuIndex != 3) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SELECT);
        Thread.sleep(2000);

        final byte[] saved = Phone.savedRecord();
        // 2 + (2 << 2) + (2 << 6) = 2 + 8 + 128 = 138.
        assertEquals("sound off, vibration on, mission 2, two commandos", 2 + (2 << 2) + (2 << 6), saved[0] & 0xff);
        assertEquals(77, saved[1]);
        assertEquals("mission 1 won", 1, saved[6]);
        // Bytes 7 and 8 hold x high byte first: 2 and 88 give (2 << 8) | 88 = 600; the mask keeps
        // a low byte above 127 from sign-extending.
        assertEquals(600, (saved[7] << 8) | (saved[8] & 0xff));

        // What startApp does first on the next start
        GameCanvas.soundOn = true;
        // Both values are set opposite to the stored ones, so only reading the record can make the
        // assertions pass.
        GameState.level = 1;
        GameCanvas.readRecord();
        GameCanvas.loadSaveData();
        assertFalse(GameCanvas.soundOn);
        assertTrue(GameCanvas.vibrationOn);
        assertEquals(2, GameState.level);
    }
}
