/*
 * Checks the menu through key presses: loading, moving between items with wrap, the sound and
 * vibration switches and the instruction and about dialogs. firstItem keeps the index shown right
 * after start, and goTo presses RIGHT until the wanted item is reached, so it only ends for an
 * index the menu can reach.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    private static int firstItem;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        firstItem = GameCanvas.menuIndex;
    }

    private static void goTo(final int item) throws InterruptedException {
        while (GameCanvas.menuIndex != item) {
            Phone.press(Phone.RIGHT);
        }
    }

    private static int textArea() {
        // Reduces the dialog's text band to one int, so two calls differ when the text shown there
        // changes.
        return Phone.region(Phone.paint(), 8, GameCanvas.dialogY + 2, GameUtil.screenWidth - 16, 24);
    }

    @Test
    public void startLoadsEveryImageThenShowsNewGameOverTheTitle() throws Exception {
        // All 61 images must be loaded; the loading screen, painted to its own image, shows the
        // title and a full bar.
        for (int i = 0; i < 61; i++) {
            assertNotNull("image " + i, GameCanvas2.images[i]);
        }
        final Image loading = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight);
        DeltaCorpsMIDlet.instance.mainCanvas.paint(loading.getGraphics());
        assertEquals(Phone.pixel(GameCanvas2.titleImage, 60, 60), Phone.pixel(loading, 60, 60));
        // The bar is full once all 61 images are in.
        assertEquals(7975679, Phone.pixel(loading, GameUtil.screenWidth - 21, GameUtil.screenHeight - 7));

        // The menu comes up on NEW GAME over the title, with the images[35] corners at both bottom
        // edges.
        assertEquals("NEW GAME", GameCanvas.menuItems[firstItem]);
        final Image menu = Phone.paint();
        assertEquals(Phone.pixel(GameCanvas2.titleImage, 60, 60), Phone.pixel(menu, 60, 60));
        final int corner = Phone.pixel(GameCanvas2.images[35], 0, 0);
        assertEquals(corner, Phone.pixel(menu, 5, GameUtil.screenHeight - 11));
        assertEquals(corner, Phone.pixel(menu, GameUtil.screenWidth - 5, GameUtil.screenHeight - 11));
    }

    @Test
    public void leftAndRightStepThroughTheItemsAndWrap() throws Exception {
        goTo(1);
        Phone.press(Phone.LEFT);
        // From item 1 LEFT wraps to 7, skipping CONTINUE, and RIGHT goes back; SOFT_LEFT jumps
        // from 2 to 7.
        assertEquals("CONTINUE is skipped: LEFT wraps to EXIT", 7, GameCanvas.menuIndex);
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameCanvas.menuIndex);
        Phone.press(Phone.RIGHT);
        assertEquals(2, GameCanvas.menuIndex);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(7, GameCanvas.menuIndex);
        goTo(3);
        // SOFT_RIGHT selects item 3 like SELECT, turning sound off; SELECT turns it on again.
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse("the right soft key selects", GameCanvas.soundOn);
        Phone.press(Phone.SELECT);
        assertTrue(GameCanvas.soundOn);
    }

    @Test
    public void soundAndVibrationFlipAndSilence() throws Exception {
        goTo(3);
        // Sound off shows optionState 2 and queueSound leaves the idle sound; turned on,
        // optionState is 1 and the shot is queued.
        Phone.press(Phone.SELECT);
        assertEquals(2, GameCanvas.optionState);
        assertFalse(GameUtil.soundEnabled);
        GameUtil.pendingSound = GameUtil.soundIdle;
        GameUtil.queueSound(GameUtil.soundShot);
        assertEquals(GameUtil.soundIdle, GameUtil.pendingSound);
        Phone.press(Phone.SELECT);
        assertEquals(1, GameCanvas.optionState);
        GameUtil.queueSound(GameUtil.soundShot);
        assertEquals(GameUtil.soundShot, GameUtil.pendingSound);

        goTo(4);
        // Vibration works the same way: while off, triggerVibration sets no pending flag.
        Phone.press(Phone.SELECT);
        assertEquals(2, GameCanvas.optionState);
        GameUtil.vibratePending = false;
        GameUtil.triggerVibration(100, 200);
        assertFalse(GameUtil.vibratePending);
        Phone.press(Phone.SELECT);
        GameUtil.triggerVibration(100, 200);
        assertTrue(GameUtil.vibratePending);
    }

    @Test
    public void instructionsScrollAndCloseAboutCloses() throws Exception {
        // Every instruction line must fit the screen less a 12 pixel margin.
        for (int i = 0; i < GameCanvas.instructions.length; i++) {
            assertTrue(GameCanvas.instructions[i], GameUtil.smallFont.stringWidth(GameCanvas.instructions[i])
                    <= GameUtil.screenWidth - 12);
        }
        final String word = "Instructions-instructions-instructions";
        // A word wider than a line is kept whole on its own line, with the rest wrapped after it.
        assertArrayEquals("a first word wider than a line stays whole", new String[] {word, "end"},
                GameUtil.wrapText(word + " end"));
        goTo(5);
        Phone.press(Phone.SELECT);
        assertNotNull(GameCanvas.dialog);
        // Two DOWN presses must change the text and two UP presses must bring it back.
        final int text = textArea();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertTrue("DOWN scrolls", text != textArea());
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(text, textArea());
        // SELECT, SOFT_LEFT and LEFT each close the instructions, and the menu stays on item 5.
        Phone.press(Phone.SELECT);
        assertNull(GameCanvas.dialog);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SOFT_LEFT);
        assertNull(GameCanvas.dialog);
        assertEquals(5, GameCanvas.menuIndex);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT);
        assertNull(GameCanvas.dialog);

        goTo(6);
        Phone.press(Phone.SELECT);
        assertNotNull(GameCanvas.dialog);
        // The about dialog, item 6, closes on RIGHT.
        Phone.press(Phone.RIGHT);
        assertNull(GameCanvas.dialog);
    }
}
