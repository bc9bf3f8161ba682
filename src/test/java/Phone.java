import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless phone, with the project's
 * device, and presses its keys by their key codes. The game loop runs a frame every 100 ms.
 * The phone paints each frame while the game loop waits for it in serviceRepaints, so the loop
 * leaves the game's state alone then: a test reads the frames painted and makes its changes to
 * a running mission there (change), or in the menu.
 */
final class Phone {

    static final int UP = -59;
    static final int DOWN = -60;
    static final int LEFT = -61;
    static final int RIGHT = -62;
    static final int SELECT = -26;
    static final int SOFT_LEFT = -1;
    static final int SOFT_RIGHT = -4;
    static final int STAR = 42;

    static GameCanvas screen;
    /** True from NEW GAME until a key goes back to the menu. */
    static boolean playing;

    private static Image frame;
    private static int painted;
    private static Runnable change;

    private Phone() {
    }

    static GameCanvas start() throws Exception {
        if (screen == null) {
            Headless.main(new String[] {"--device", "device/device.xml", "--appclassloader", "system",
                "DeltaCorpsMIDlet"});
            DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(Phone::painted);
            for (int i = 0; i < 100 && (DeltaCorpsMIDlet.instance == null || !showing()); i++) {
                Thread.sleep(100);
            }
            screen = DeltaCorpsMIDlet.instance.gameScreen;
            frames(2);
        }
        return screen;
    }

    private static boolean showing() {
        return DeltaCorpsMIDlet.instance.display.getCurrent() == DeltaCorpsMIDlet.instance.gameScreen;
    }

    /** NEW GAME from the menu (going back to it first), with the objectives dialog left open. */
    static void newGame() throws InterruptedException {
        if (playing) {
            press(SOFT_LEFT);
        }
        for (int i = 0; GameCanvas.menuIndex != 1; i++) {
            if (i == 10) {
                throw new IllegalStateException("not in the menu");
            }
            press(RIGHT);
        }
        press(SELECT);
        frames(1);
        playing = true;
    }

    /** Closes the dialog shown, pressing again while a key comes too early for it. */
    static void closeDialog() throws InterruptedException {
        final Dialog dialog = GameCanvas.currentDialog;
        for (int i = 0; i < 5 && dialog != null && GameCanvas.currentDialog == dialog; i++) {
            frames(2);
            press(SELECT);
        }
    }

    /** NEW GAME, the objectives closed, and the helicopter in the air at (x, y) facing heading. */
    static CannonWeapon flyAt(final int x, final int y, final int heading) throws InterruptedException {
        newGame();
        closeDialog();
        change(() -> GameCanvas2.placePlayer(x, y, heading, false));
        frames(1);
        return GameCanvas2.player;
    }

    /** Back to the menu, where the game loop leaves the game's state alone. */
    static void toMenu() throws InterruptedException {
        press(SOFT_LEFT);
        playing = false;
    }

    /** Mission n started as the game starts the next one, its objectives closed. */
    static void mission(final int n) throws InterruptedException {
        newGame();
        closeDialog();
        change(() -> {
            GameState.level = n;
            GameState.init();
        });
        frames(1);
        closeDialog();
    }

    /** Destroys every unit of the mission but the helicopter's own: a change to make by change. */
    static void destroyEnemies() {
        for (Unit u = GameCanvas2.units; u != null; u = u.next) {
            if (u != GameCanvas2.player && u != GameCanvas2.companion && !(u instanceof Pointer)) {
                u.takeDamage(1000);
            }
        }
    }

    /** Called with each frame that the phone has painted: keeps it and makes the change waiting. */
    private static synchronized void painted(final MutableImage image) {
        final int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        frame = Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), false);
        painted++;
        if (change != null) {
            change.run();
            change = null;
        }
        Phone.class.notifyAll();
    }

    /** Makes the change to the game's state after the next frame, before the loop goes on. */
    static synchronized void change(final Runnable next) {
        change = next;
        nextFrame();
    }

    private static void nextFrame() {
        final int next = painted + 1;
        final long end = System.currentTimeMillis() + 5000;
        try {
            while (painted < next && System.currentTimeMillis() < end) {
                Phone.class.wait(100);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (painted < next) {
            throw new IllegalStateException("the phone paints no frame");
        }
    }

    /** Waits a frame at a time, up to n frames, until the condition holds; whether it does. */
    static boolean await(final java.util.function.BooleanSupplier condition, final int n)
            throws InterruptedException {
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < n && !holds; i++) {
            frames(1);
            holds = condition.getAsBoolean();
        }
        return holds;
    }

    static void frames(final int n) throws InterruptedException {
        Thread.sleep(100L * n + 50);
    }

    /** A short press: down for two frames, then up. */
    static void press(final int key) throws InterruptedException {
        hold(key, 2);
    }

    static void hold(final int key, final int n) throws InterruptedException {
        screen.keyPressed(key);
        frames(n);
        screen.keyReleased(key);
        frames(1);
    }

    static void digit(final int d) throws InterruptedException {
        press('0' + d);
    }

    /** The record that the game's save wrote last. */
    static byte[] savedRecord() throws Exception {
        final RecordStore store = RecordStore.openRecordStore("DeltaCorps", false);
        final byte[] saved = store.getRecord(store.getNextRecordID() - 1);
        store.closeRecordStore();
        return saved;
    }

    /** The next frame that the phone paints. */
    static synchronized Image paint() {
        nextFrame();
        return frame;
    }

    /** A digest of the pixels of a part of the image. */
    static int region(final Image image, final int x, final int y, final int w, final int h) {
        final int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        return java.util.Arrays.hashCode(rgb);
    }

    /** True when some pixel within r of (x, y) has the colour. */
    static boolean shows(final Image image, final int colour, final int x, final int y, final int r) {
        for (int i = Math.max(0, x - r); i <= Math.min(image.getWidth() - 1, x + r); i++) {
            for (int j = Math.max(0, y - r); j <= Math.min(image.getHeight() - 1, y + r); j++) {
                if (pixel(image, i, j) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    static int colour(final Image image) {
        return pixel(image, 0, 0);
    }

    static int pixel(final Image image, final int x, final int y) {
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
