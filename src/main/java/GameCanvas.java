/*
 * Runs a full-screen MIDP canvas whose own thread loops at up to one frame per delayStep,
 * switching between a title menu and mission play by the inGame flag. Key events arrive on the UI
 * thread: in the menu one pending key is stored, while in play up to two keys sit in slots (key,
 * state, released flag) that run() consumes each frame and that the handle*Key methods clear for
 * one-shot actions. paint draws either the menu line with an optional text dialog, or the world,
 * HUD, radar, markers and a queued in-game dialog. startGame must run before play. Save state is
 * packed by buildSaveData and stored by writeRecord, then read back by readRecord followed by
 * loadSaveData.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static and shared between the loop thread started in startGame and the
 * canvas callbacks keyPressed, keyReleased and paint.
 */
final class GameCanvas extends Canvas implements Runnable {

    /**
     * False shows the menu and true the mission; it flips only at the end of a run() frame when
     * switchPending is set, so a single frame never mixes the two modes.
     */
    private static boolean inGame = false;
    /**
     * Set by menu actions, dialog dismissal or soft keys to request the mode flip; run() clears it
     * and resets both key slots before the next frame.
     */
    private static boolean switchPending = false;
    public static final String[] instructions = GameUtil.wrapText("Instructions:^^You are a helicopter pilot from the \"Delta Corps\" elite unit. "
            + "Your machine is Blackhawk UH-60. To finish the game, you have to complete more than 10 missions of different type. Be "
            + "careful, like in real life, there is no mercy when you fail to accomplish mission objectives. Remember that you can "
            + "always exit to main menu by the navi-cancel button and select option load game but, if you do this after the next "
            + "mission objective appeared, you will have to start the game from the beginning. To start automatic pilot mode simply "
            + "double tap: key 2 or joystick UP. Warning! If you leave the area of mission you will be shot down."
            + "^^Interface:"
            + "^^- (bottom right corner) The radar that helps you to locate mission objectives (red dot) and main base (blue dot). The "
            + "straight line will always point towards the north."
            + "^^- (top right corner) time left to complete the mission"
            + "^^- (bottom left corner) selected weapon, number of ammunition and remaining commandos"
            + "^^- (top left corner) the red line above is a helicopter damage level, the green line below is a fuel gauge"
            + "^^Controls:"
            + "^^Helicopter"
            + "^^Map - 1"
            + "^Rotate/Strafe - 4, 6 or joystick LEFT, RIGHT"
            + "^Thrust^forward/back - 2, 8 or joystick UP, DOWN"
            + "^Automatic pilot - double tap: key 2 or joystick UP"
            + "^Select weapon - 3"
            + "^Fire - 5 or joystick FIRE"
            + "^Land/Take off - 7"
            + "^Strafe switch - 0"
            + "^Current mission objectives - *"
            + "^Release a commando (after landing) - 9"
            + "^^Commandos"
            + "^^Rotate - 4, 6 or joystick LEFT, RIGHT"
            + "^Move forward - 2 or joystick UP"
            + "^Fire - 5 or joystick FIRE");
    public static final String aboutText = "Game made by^^Sample Studio^www.sample-studio.example^All rights reserved.";
    /**
     * Menu positions are fixed: handleMenuKey and updateOptionState test these indexes, 0 for
     * CONTINUE through 7 for EXIT, so reordering this array needs the same change there.
     */
    public static final String[] menuItems = {
        "CONTINUE", "NEW GAME", "LOAD GAME", "SOUND: ", "VIBRATION: ", "INSTRUCTIONS", "ABOUT", "EXIT"
    };
    /**
     * Indexed by optionState: 0 for items without a setting, 1 for enabled, 2 for disabled.
     */
    public static final String[] optionSuffixes = {
        "", " ON", " OFF"
    };
    /**
     * Text dialog shown over the menu for INSTRUCTIONS or ABOUT; it is null when none is open, and
     * moving to another item closes it.
     */
    static Dialog dialog;
    static Image cornerImage;
    static Image backgroundImage;
    private static byte saveBuffer[] = null;
    private static boolean loaded = false;
    /**
     * Index into menuItems of the item shown; 0 can be reached only while hasSave is true.
     */
    static int menuIndex;
    static int spareCount = 0;
    static int optionState;
    /**
     * pressedKey and keyPending hand one menu key from keyPressed to the loop; a second press
     * before the loop runs overwrites the first.
     */
    static int pressedKey;
    static boolean keyPending;
    /**
     * Whether CONTINUE is offered; set through setHasSave, which also moves menuIndex.
     */
    static boolean hasSave = false;
    /**
     * soundOn and vibrationOn are copied into GameUtil.soundEnabled and vibrateEnabled by the menu
     * and load code.
     */
    static boolean soundOn = true;
    static boolean vibrationOn = true;
    /**
     * Menu dialogs are placed 48 pixels above the bottom edge.
     */
    static final int dialogY = GameUtil.screenHeight - 40 - 8;
    private static byte saveData[] = null;
    /**
     * Raw key codes compared directly, without getGameAction, in handleMenuKey and in run(), where
     * either one returns to the menu.
     */
    private static final int softKeyRight =
            -4;
    private static final int softKeyLeft =
            -1;
    /**
     * Slot one: firstKey holds the raw key code or 0 when free; firstKeyState is 0 after a reset,
     * 1 when pressed and not yet handled, and 2 once a handler ran; firstKeyHeld is set by
     * keyReleased when the key was let go before being handled.
     */
    private static boolean firstKeyHeld = false;
    private static int firstKey =
            0;
    private static int firstKeyState = 0;
    /**
     * Slot two mirrors slot one and takes a second key pressed while the first slot is busy, so
     * two keys can act in the same frame.
     */
    private static boolean secondKeyHeld = false;
    private static int secondKey =
            0;
    private static int secondKeyState = 0;
    public static long frameTime;
    private static boolean lowFuel;
    private static boolean lowHealth;
    private static boolean lowCommandoHealth;
    /**
     * Toggled on each HUD paint; markers and low-value warning icons show only on alternate
     * frames.
     */
    private static boolean blink = true;
    /**
     * Target frame length; run() sleeps whatever remains of it, so the loop runs at most ten
     * frames per second.
     */
    public static final int delayStep = 100; // milliseconds
    /**
     * While set, confirming an in-game dialog or leaving by soft key hides CONTINUE, and dialog
     * confirmation returns to the menu instead of resuming the mission.
     */
    public static boolean fadeActive;
    /**
     * timerPaused and timerStart measure how long the mission clock stands still; see
     * setTimerPaused.
     */
    public static boolean timerPaused;
    static long timerStart = System.currentTimeMillis();
    /**
     * Clock value of the last UP press, compared with the next one to detect a double tap.
     */
    private static long lastKeyTime = CannonWeapon.clock;
    private static int transitionState;
    /**
     * Map point the radar's red line aims at; set through setTarget.
     */
    public static int targetX = 0;
    public static int targetY = 0;
    public static boolean moving = false;
    /**
     * View position and heading; the delta fields keep the change made by the last setter call.
     */
    public static int posX = 45;
    public static int posY = 45;
    public static int posZ = 0;
    public static int deltaX = 45;
    public static int deltaY = 45;
    public static int deltaZ = 0;
    /**
     * Unit the keys control and the HUD describes: the player helicopter or the companion
     * commando.
     */
    public static Unit activeUnit;
    public static boolean gameLoaded = false;
    private final DeltaCorpsMIDlet midlet;
    private static GameObject currentSprite;
    static int timeLimit = 60;
    // images
    private static Image iconImage;
    private static Image radarImage;
    private static Image hudImage;
    private static Image bottomHudImage;
    private static Image topHudImage;
    private static Image pointerImage;
    private static Image markerImage;
    // game loop
    private static boolean running;
    private static Thread thread;
    private static String timeText;
    /**
     * currentDialog is the in-game dialog on screen and nextDialog the one waiting behind it; this
     * queue holds at most two, and showDialog overwrites a waiting one.
     */
    public static Dialog currentDialog = null;
    private static Dialog nextDialog = null;
    private static boolean radarBlink;
    /**
     * Last computed radar angle, kept between frames and passed back into searchAngle as its
     * starting value.
     */
    private static int headingAngle = 180;

    /**
     * Takes over the whole screen and starts the menu on CONTINUE when a save is known, otherwise
     * on NEW GAME.
     */
    GameCanvas(DeltaCorpsMIDlet midlet) {
        super();
        setFullScreenMode(true);
        this.midlet = midlet;
        activeUnit =
                GameCanvas2.player;
        GameCanvas.menuIndex = GameCanvas.hasSave ? 0 : 1;
    }

    /**
     * Start game.
     */
    public void startGame() {
        // Resets CannonWeapon state before the loop starts; GameCanvas2.images and titleImage must
        // already be loaded, since the HUD and menu images are taken from them here.
        CannonWeapon.reset();
        iconImage = GameCanvas2.images[20];
        radarImage = GameCanvas2.images[29];
        hudImage = GameCanvas2.images[12];
        bottomHudImage = GameCanvas2.images[1];
        topHudImage = GameCanvas2.images[40];
        pointerImage = GameCanvas2.images[8];
        markerImage = GameCanvas2.images[9];
        cornerImage = GameCanvas2.images[35];
        backgroundImage = GameCanvas2.titleImage;
        // running is set before the thread starts so the loop's first check passes; clearing it
        // later makes run() exit and destroy the MIDlet.
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Set the view's X coordinate.
     */
    public static void setPosX(int x) {
        // Example: with posX 45, setPosX(50) leaves deltaX 5 and posX 50.
        deltaX = x - posX;
        posX = x;
    }

    /**
     * Set the view's Y coordinate.
     */
    public static void setPosY(int y) {
        deltaY = y - posY;
        posY = y;
    }

    /**
     * Set the view's heading.
     */
    public static void setPosZ(int z) {
        deltaZ = z - posZ;
        posZ = z;
    }

    /**
     * Start fade transition.
     */
    public static void startFade() {
        // Fade state changes how handleDialogKey and run() treat dialog confirmation and soft
        // keys.
        fadeActive = true;
        GameUtil.triggerVibration(100, 2000);
    }

    /**
     * Stop fade transition.
     */
    public static void stopFade() {
        fadeActive = false;
    }

    /**
     * Set target location.
     */
    public static void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
        // The same point also moves GameUtil's crosshair, so radar target and crosshair stay in
        // step.
        GameUtil.setCrosshair(x, y);
    }

    /**
     * Return active unit.
     */
    public static Unit getActiveUnit() {
        return activeUnit;
    }

    /**
     * Update time text based on remaining time.
     */
    public static void updateTimeText() {
        // Formats seconds as MM:SS with zero padding. Example: 125 gives 2 minutes and 5 seconds,
        // shown as 02:05, while 0 or less shows 00:00. Minutes are not capped, so 6000 seconds
        // shows 100:00.
        int time = GameState.timeLeft();
        if (time > 0) {
            timeText =
                    (time / 60 < 10 ? "0" : "") + (time / 60)
                    + (time % 60 < 10 ? ":0" : ":") + time % 60;
        } else {
            timeText = "00:00";
        }
    }

    /**
     * Show in-game dialog.
     * <p>
     * Takes into consideration any other pending
     * dialogs.
     */
    public static void showDialog(Dialog d) {
        // A new dialog goes straight on screen when none is shown; otherwise it waits in
        // nextDialog, replacing any dialog already waiting there.
        if (currentDialog == null) {
            currentDialog = d;
        } else {
            nextDialog = d;
        }
        // The mission clock stops while a dialog is up; handleDialogKey restarts it when the last
        // queued dialog is dismissed.
        setTimerPaused(true);
        transitionState = 1;
    }

    /**
     * Show text in message dialog.
     *
     * @see #showDialog(Dialog)
     */
    public static void showMessage(String text) {
        Dialog d = new Dialog(text);
        d.kind = 34;
        showDialog(d);
    }

    /**
     * Pause or resume the mission timer.
     */
    public static void setTimerPaused(boolean pause) {
        if (pause) {
            // Pausing only records the moment; calling it again while paused restarts that moment,
            // which is why callers resume first when they need to pause afresh.
            timerStart = System.currentTimeMillis();
            timerPaused = true;
        } else {
            // Resuming adds the paused span to GameState.pausedTime. Example: paused at 10000 ms
            // and resumed at 13500 ms adds 3500.
            GameState.pausedTime += System.currentTimeMillis() - timerStart;
            timerPaused = false;
        }
    }

    /**
     * Update option controls state.
     */
    private static void updateOptionState() {
        // Picks the suffix index for the shown item: sound and vibration show ON or OFF, all other
        // items show none.
        if (GameCanvas.menuIndex == 3) {
            GameCanvas.optionState = GameCanvas.soundOn ? 1 : 2;
        } else if (GameCanvas.menuIndex == 4) {
            GameCanvas.optionState = GameCanvas.vibrationOn ? 1 : 2;
        } else {
            GameCanvas.optionState = 0;
        }
    }

    /**
     * Paint graphics.
     */
    protected void paint(Graphics g) {
        // Menu mode clears to black behind the title image, then centres the current item text
        // near the bottom.
        if (!GameCanvas.inGame) { // menu
            if (backgroundImage != null) {
                g.setColor(0);
                g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                g.drawImage(backgroundImage, 0, 0, 0);
            }
            g.setFont(GameUtil.largeFont);
            g.setColor(0);
            // The x position centres the label: with a 176-pixel screen and a 60-pixel label, (176
            // - 60) / 2 gives 58.
            GameUtil.settings.drawText(g, GameCanvas.menuItems[GameCanvas.menuIndex] + GameCanvas.optionSuffixes[GameCanvas.optionState],
                    (GameUtil.screenWidth
                    - GameUtil.settings.textWidth(GameCanvas.menuItems[GameCanvas.menuIndex]
                    + GameCanvas.optionSuffixes[GameCanvas.optionState])) / 2,
                    GameUtil.screenHeight - 17);
            // draw decorations
            GameUtil.drawFrameCentered(g, cornerImage, 5, GameUtil.screenHeight - 11, 0, 2);
            // Frame 0 of cornerImage is drawn at the left bottom corner and frame 1 at the right.
            GameUtil.drawFrameCentered(g, cornerImage, GameUtil.screenWidth - 5, GameUtil.screenHeight - 11, 1, 2);
            // draw dialog
            if (dialog != null) {
                dialog.draw(g);
            }
        } else { // game
            // Play mode clears to GameUtil.colorCode, then layers everything in order, later items
            // covering earlier ones: edge flashes, decor, sprites, world, obstacles, units, the
            // two markers, HUD, targeting marks, the in-game dialog and, while paused, the map
            // radar.
            g.setColor(GameUtil.colorCode);
            g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            // fill screen edge with color while taking damage
            if (CannonWeapon.flashEdge > 0) {
                g.setColor(0x8d0000);
                if (CannonWeapon.flashEdge == 3) {
                    g.fillRect(0, 0, GameUtil.screenWidth, 5);
                }
                if (CannonWeapon.flashEdge == 2) {
                    g.fillRect(0, 0, 5, GameUtil.screenHeight);
                }
                if (CannonWeapon.flashEdge == 4) {
                    g.fillRect(GameUtil.screenWidth - 5, 0, 5, GameUtil.screenHeight);
                }
                if (CannonWeapon.flashEdge == 1) {
                    g.fillRect(0, GameUtil.screenHeight - 5, GameUtil.screenWidth, 5);
                }
                CannonWeapon.flashEdge = 0;
            }
            // Commando hits use the same edge codes and the same one-frame reset.
            if (Commando.commandoFlashEdge > 0) {
                g.setColor(0x8d0000);
                if (Commando.commandoFlashEdge == 3) {
                    g.fillRect(0, 0, GameUtil.screenWidth, 5);
                }
                if (Commando.commandoFlashEdge == 2) {
                    g.fillRect(0, 0, 5, GameUtil.screenHeight);
                }
                if (Commando.commandoFlashEdge == 4) {
                    g.fillRect(GameUtil.screenWidth - 5, 0, 5, GameUtil.screenHeight);
                }
                if (Commando.commandoFlashEdge == 1) {
                    g.fillRect(0, GameUtil.screenHeight - 5, GameUtil.screenWidth, 5);
                }
                Commando.commandoFlashEdge = 0;
            }
            g.setColor(0);
            g.setFont(GameUtil.smallFont);
            // draw level objects
            currentSprite = GameCanvas2.firstDecorInView();
            while (currentSprite != null) {
                currentSprite.draw(g);
                currentSprite = GameCanvas2.nextDecorInView();
            }
            GameCanvas2.drawSprites(g);
            GameCanvas2.drawWorld(g);
            currentSprite = GameCanvas2.firstObstacleInView();
            while (currentSprite != null) {
                currentSprite.draw(g);
                currentSprite = GameCanvas2.nextObstacleInView();
            }
            g.setColor(0, 0, 0);
            currentSprite = GameCanvas2.firstUnitInView();
            while (currentSprite != null) {
                currentSprite.draw(g);
                currentSprite = GameCanvas2.nextUnitInView();
            }
            GameCanvas2.marker.draw(g);
            GameCanvas2.followedMarker.draw(g);
            drawHud(g);
            drawTargets(g);
            if (currentDialog != null) { // show pending in-game dialog
                currentDialog.draw(g);
            }
            if (GameUtil.paused) {
                GameUtil.drawRadar(g);
            }
        }
    }

    /**
     * Draw status bar.
     */
    private static void drawBar(Graphics g, int fillColor, int shadeColor, int x, int y, int value) {
        // The bar is 42 by 4 pixels, leaving 40 fill pixels inside the outline, and value is a
        // percentage: 50 fills from x+1 to x+21. Values at or below 0 draw only the outline, and
        // values over 100 run past the right edge.
        final int width = 42;
        final int height = 4;
        // bar outline
        g.setColor(0);
        g.drawRect(x, y, width, height);
        // draw bars
        g.setColor(fillColor);
        if (value > 0) {
            // Three one-pixel rows in fill, shade and fill colour give the bar a differently
            // coloured middle stripe.
            g.drawLine(x + 1, y + 1, x + (width - 2) * value / 100 + 1, y + 1);
            g.setColor(shadeColor);
            g.drawLine(x + 1, y + 2, x + (width - 2) * value / 100 + 1, y + 2);
            g.setColor(fillColor);
            g.drawLine(x + 1, y + 3, x + (width - 2) * value / 100 + 1, y + 3);
            g.setColor(0);
        }
    }

    /**
     * Draw radar with base, mission direction and heading lines.
     */
    private static void drawRadar(Graphics g, int centerX, int centerY) {
        final int radius = 8;
        // The black heading line is drawn at posZ - 90 degrees.
        final int heading = GameCanvas.posZ - 90;
        // draw radar disc, blinking while under fire
        if (GameCanvas2.player.isUnderFire() && GameCanvas.radarBlink) {
            g.setColor(0xff0000);
        } else {
            g.setColor(0x80ffff);
        }
        GameCanvas.radarBlink = !GameCanvas.radarBlink;
        g.fillArc(centerX - radius, centerY - radius, 2 * radius, 2 * radius, 0, 360);
        // draw base direction line
        if ((GameCanvas2.completedFlags[1] && GameCanvas2.completedFlags[2] && GameState.level != 10) || GameState.level == 3) {
            g.setColor(0xff);
            // searchAngle is given the previous headingAngle and a step of 10; its result is
            // negated, offset by 180 and normalised. headingAngle is shared with the red line, so
            // that later search starts from this result.
            GameCanvas.headingAngle =
                    -GameUtil.searchAngle(GameCanvas.posX, GameCanvas.posY, 168, 1209, GameCanvas.headingAngle, 10) + 180;
            GameCanvas.headingAngle =
                    GameUtil.normalizeAngle(GameCanvas.headingAngle);
            // Fixed-point end point: for radius 8, both terms are divided by 1000000 / 6, which is
            // 166666, so endX is about centerX + cosFixed(angle) * 6 / 1000000, truncated.
            final int endX =
                    (centerX * 1000000 / (radius - 2) + GameUtil.cosFixed(GameCanvas.headingAngle)) / (1000000 / (radius - 2));
            final int endY =
                    (centerY * 1000000 / (radius - 2) + GameUtil.sinFixed(GameCanvas.headingAngle)) / (1000000 / (radius - 2));
            // Five parallel lines offset by one pixel in each direction draw a line about three
            // pixels thick.
            g.drawLine(centerX, centerY, endX, endY);
            g.drawLine(centerX - 1, centerY, endX - 1, endY);
            g.drawLine(centerX + 1, centerY, endX + 1, endY);
            g.drawLine(centerX, centerY - 1, endX, endY - 1);
            g.drawLine(centerX, centerY + 1, endX, endY + 1);
        }
        // draw target line
        g.setColor(0xff0000);
        // The red line shows the direction from the view position to targetX, targetY, searched
        // from the angle left by the blue line when that was drawn.
        GameCanvas.headingAngle =
                -GameUtil.searchAngle(GameCanvas.posX, GameCanvas.posY, GameCanvas.targetX, GameCanvas.targetY, GameCanvas.headingAngle, 10) + 180;
        GameCanvas.headingAngle =
                GameUtil.normalizeAngle(GameCanvas.headingAngle);
        final int endX =
                (centerX * 1000000 / (radius - 2) + GameUtil.cosFixed(GameCanvas.headingAngle)) / (1000000 / (radius - 2));
        final int endY =
                (centerY * 1000000 / (radius - 2) + GameUtil.sinFixed(GameCanvas.headingAngle)) / (1000000 / (radius - 2));
        g.drawLine(centerX, centerY, endX, endY);
        g.drawLine(centerX - 1, centerY, endX - 1, endY);
        g.drawLine(centerX + 1, centerY, endX + 1, endY);
        g.drawLine(centerX, centerY - 1, endX, endY - 1);
        g.drawLine(centerX, centerY + 1, endX, endY + 1);
        // draw heading line
        final int rsx =
                (centerX * 1000000 / radius + GameUtil.cosFixed(heading)) / (1000000 / radius);
        final int rsy =
                (centerY * 1000000 / radius + GameUtil.sinFixed(heading)) / (1000000 / radius);
        g.setColor(0);
        g.drawLine(centerX, centerY, rsx, rsy);
        // The radar frame image is drawn last so it sits on top, anchored to the bottom-right
        // screen corner.
        g.drawImage(radarImage, GameUtil.screenWidth, GameUtil.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draw targeting markers.
     */
    private void drawTargets(Graphics g) {
        // In mode 0 with the helicopter active, the blinking pointer follows CannonWeapon.marker,
        // or sits at the top centre, 20 pixels down, when there is no marker.
        if (CannonWeapon.mode == 0 && GameCanvas.activeUnit == GameCanvas2.player) {
            if (CannonWeapon.marker != null) {
                final int targetX = CannonWeapon.marker.getX();
                final int targetY = CannonWeapon.marker.getY();
                GameUtil.drawFrameCentered(g, GameCanvas.pointerImage, targetX, targetY, GameCanvas.blink ? 0 : 1, 2);
            } else {
                GameUtil.drawFrameCentered(g, GameCanvas.pointerImage, GameUtil.screenWidth / 2, 20, GameCanvas.blink ? 0 : 1, 2);
            }
        }
        // Mode 1 shows the marker image instead; the commando target and the waypoint are each
        // drawn whenever set, the commando one only while a companion exists.
        if (CannonWeapon.marker != null && CannonWeapon.mode == 1) {
            GameCanvas.drawMarker(g, CannonWeapon.marker.getX(), CannonWeapon.marker.getY());
        }
        if (Commando.targetMarker != null && GameCanvas2.companion != null) {
            GameCanvas.drawMarker(g, Commando.targetMarker.getX(), Commando.targetMarker.getY());
        }
        if (CannonWeapon.waypoint != null) {
            GameCanvas.drawMarker(g, CannonWeapon.waypoint.getX(), CannonWeapon.waypoint.getY());
        }
    }

    /**
     * Frame 0 or 1 by the blink flag, so every marker flashes.
     */
    private static void drawMarker(Graphics g, int x, int y) {
        GameUtil.drawFrameCentered(g, GameCanvas.markerImage, x, y, GameCanvas.blink ? 0 : 1, 2);
    }

    /**
     * Draw fixed HUD elements.
     */
    private static void drawHud(Graphics g) {
        // Flipping blink once per HUD draw sets the rhythm for all blinking icons and markers.
        GameCanvas.blink =
                !GameCanvas.blink;
        g.setColor(0);
        g.drawImage(GameCanvas.hudImage, GameUtil.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        GameUtil.drawFrameCentered(g, GameCanvas.iconImage, GameUtil.screenWidth - 21 * 2, 8, 3, 8);
        GameUtil.settings.drawText(g, GameCanvas.timeText, GameUtil.screenWidth - 17 * 2, 0);
        // The lower HUD depends on which unit the keys currently control.
        if (GameCanvas.getActiveUnit() == GameCanvas2.player) {
            drawHelicopterHud(g);
        } else {
            drawCommandoHud(g);
        }
        // Radar centred 15 pixels in from the bottom-right corner.
        drawRadar(g, GameUtil.screenWidth - 8 * 2 + 1, GameUtil.screenHeight - 8 * 2 + 1);
    }

    /**
     * Draw helicopter HUD elements.
     */
    private static void drawHelicopterHud(Graphics g) {
        g.drawImage(GameCanvas.bottomHudImage, 0, GameUtil.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(GameCanvas.topHudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Red damage bar at y 8 from player.health; the health icon blinks while health is below
        // 30.
        drawBar(g, 0xdd0000, 0xdd8080, 15, 8, GameCanvas2.player.health);
        if (GameCanvas2.player.health < 30) {
            GameCanvas.lowHealth = true;
        } else {
            GameCanvas.lowHealth = false;
        }
        if (GameCanvas.lowHealth) {
            if (GameCanvas.blink) {
                GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, 7, 5, 8);
            }
        } else {
            GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, 7, 5, 8);
        }
    // Green fuel bar at y 16; the fuel icon blinks while fuel is below 10.
    GameCanvas.drawBar(g, 0x008000, 0x80dd80, 15, 16, GameCanvas2.player.fuel);
    if (GameCanvas2.player.fuel < 10) {
        GameCanvas.lowFuel = true;
        } else {
        GameCanvas.lowFuel = false;
    }
    if (GameCanvas.lowFuel) {
        if (GameCanvas.blink) {
        GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, 21, 0, 8);
        }
        } else {
        GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, 21, 0, 8);
    }
    // Weapon icon by CannonWeapon.mode: frame 7 for 0, frame 2 for 1, frame 6 for 2; other modes
    // draw none.
    switch (CannonWeapon.mode) {
        case 0:
        GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, GameUtil.screenHeight - 8, 7, 8);
            break;
        case 1:
        GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, GameUtil.screenHeight - 8, 2, 8);
            break;
        case 2:
        GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, GameUtil.screenHeight - 8, 6, 8);
            break;
        default:
    }
    GameUtil.settings.drawText(g,
            "" + CannonWeapon.weaponAmmo(),
            14, GameUtil.screenHeight - 15);
    // One icon per remaining commando, for at most two.
    if (GameCanvas2.commandosLeft > 0) {
    GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 53, GameUtil.screenHeight - 8, 4, 8);
        }
    if (GameCanvas2.commandosLeft > 1) {
    GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 63, GameUtil.screenHeight - 8, 4, 8);
        }
    }

    /**
     * Draw commando HUD elements.
     */
    private static void drawCommandoHud(Graphics g) {
        g.drawImage(GameCanvas.bottomHudImage, 0, GameUtil.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(GameCanvas.topHudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    // The top bar uses player.health and the lower bar at y 16 the companion's health. The y 21
    // icon blinks while the companion is below 30 and the y 7 icon while the player is.
    drawBar(g, 0xdd0000, 0xdd8080, 15, 8, GameCanvas2.player.health);
    if (GameCanvas2.companion.health < 30) {
        GameCanvas.lowCommandoHealth = true;
        } else {
        GameCanvas.lowCommandoHealth = false;
    }
    if (GameCanvas.lowCommandoHealth) {
        if (GameCanvas.blink) {
        GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, 21, 1, 8);
        }
        } else {
        GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, 21, 1, 8);
    }
    drawBar(g, 0xdd0000, 0xdd8080, 15, 16, GameCanvas2.companion.health);
    if (GameCanvas2.player.health < 30) {
        GameCanvas.lowHealth = true;
        } else {
        GameCanvas.lowHealth = false;
    }
    if (GameCanvas.lowHealth) {
        if (GameCanvas.blink) {
        GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, 7, 5, 8);
        }
        } else {
        GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, 7, 5, 8);
    }
    // Weapon frame 2 and the companion's ammo take the place of the helicopter weapon readout.
    GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 7, GameUtil.screenHeight - 8, 2, 8);
    GameUtil.settings.drawText(g, "" + GameCanvas2.companion.ammo, 14, GameUtil.screenHeight - 15);
    if (GameCanvas2.commandosLeft > 0) {
    GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 53, GameUtil.screenHeight - 8, 4, 8);
        }
    if (GameCanvas2.commandosLeft > 1) {
    GameUtil.drawFrameCentered(g, GameCanvas.iconImage, 63, GameUtil.screenHeight - 8, 4, 8);
        }
    }

    /**
     * Move unit to new location.
     */
    private void animateTo(int x, int y, int angle) {
        // Blocks the calling thread, stepping the view 5 units per axis with a 10 ms sleep per
        // step and repainting synchronously until both axes are within 5 of the goal. Example: x
        // from 45 to 63 goes 50, 55, 60 and stops 3 short.
        final int speed = 5;
        int posX = GameCanvas.posX;
        int posY = GameCanvas.posY;
        // Directions are fixed at the start; each axis stops stepping once within 5, so neither
        // axis passes the goal.
        int dx = posX < x ? 1 : -1;
        int dy = posY < y ? 1 : -1;
        // moving stays true for the whole animation.
        moving = true;
        while (GameUtil.absDiff(posX, x) > speed || GameUtil.absDiff(posY, y) > speed) {
            if (GameUtil.absDiff(posX, x) > speed) {
                setPosX(posX += dx * speed);
            }
            if (GameUtil.absDiff(posY, y) > speed) {
                setPosY(posY += dy * speed);
            }
            // serviceRepaints forces each step onto the screen now, since the game loop is blocked
            // inside this method.
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(10);
            } catch (Exception exception) {
            }
        }
        moving = false;
    }

    /**
     * Handle key press event.
     */
    protected void keyPressed(int keyCode) {
        // Menu keys are only stored for the loop. Play keys take slot one if it is free, otherwise
        // slot two, so a third key while both are busy replaces slot two.
        if (!inGame) { // menu
            GameCanvas.pressedKey =
                    keyCode;
            GameCanvas.keyPending =
                    true;
        } else { // play
            if (firstKey == 0) {
                firstKey = keyCode;
                firstKeyState = 1;
                firstKeyHeld = false;
            } else {
                secondKey = keyCode;
                secondKeyState = 1;
                secondKeyHeld = false;
            }
            // auto pilot request detection
            if (keyCode != 0 && getGameAction(keyCode) == UP) {
                if (CannonWeapon.clock >= lastKeyTime && CannonWeapon.clock - lastKeyTime < 4
                        && GameCanvas.activeUnit == GameCanvas2.player) {
                    CannonWeapon.autoPilotRequest = true;
                }
                lastKeyTime = CannonWeapon.clock;
            }
        }
    }

    /**
     * Handle key released event.
     */
    protected void keyReleased(int keyCode) {
        // A key released after a handler ran (state 2) frees its slot at once. A key released
        // before any handler saw it only gets the released flag, so the loop still handles it once
        // and then frees the slot.
        if (inGame) {
            if (firstKey == keyCode) {
                if (firstKeyState > 1) {
                    firstKeyState = 0;
                    firstKey = 0;
                    firstKeyHeld = false;
                } else {
                    firstKeyHeld = true;
                }
            }
            if (secondKey == keyCode) {
                if (secondKeyState > 1) {
                    secondKeyState = 0;
                    secondKey = 0;
                    secondKeyHeld = false;
                } else {
                    secondKeyHeld = true;
                }
            }
        }
    }

    /**
     * Handle key press in menu mode.
     */
    private void handleMenuKey() {
        // First maps the stored key to an action: the right soft key means FIRE; the left soft key
        // closes an open INSTRUCTIONS or ABOUT dialog, or else jumps to EXIT; code 0 does nothing;
        // other codes go through getGameAction.
        int key = -1;
        switch (GameCanvas.pressedKey) {
            case GameCanvas.softKeyRight:
                key = FIRE;
                break;
            case GameCanvas.softKeyLeft:
                // instructions or about page
                if ((GameCanvas.menuIndex == 5
                        || GameCanvas.menuIndex == 6)
                        && GameCanvas.dialog != null) {
                    key = FIRE;
                }
                // jump to exit item
                else {
                    GameCanvas.menuIndex = 7;
                }
                break;
            case 0:
                break;
            default:
                key =
                        getGameAction(GameCanvas.pressedKey);
        }
        switch (key) {
            case UP: // up
                if (GameCanvas.dialog != null) {
                    GameCanvas.dialog.scrollUp();
                }
                break;
            case LEFT: // previous item
                GameCanvas.dialog = null;
                --GameCanvas.menuIndex;
                // Going left skips CONTINUE without a save and wraps to EXIT. Example: with no
                // save, index 1 becomes 0 and then 7.
                if (!GameCanvas.hasSave && GameCanvas.menuIndex == 0 || GameCanvas.menuIndex < 0) {
                    GameCanvas.menuIndex = GameCanvas.menuItems.length - 1;
                }
                break;
            case RIGHT: // next item
                GameCanvas.dialog = null;
                ++GameCanvas.menuIndex;
                // Going right past EXIT wraps to CONTINUE, or to NEW GAME without a save.
                if (GameCanvas.menuIndex == GameCanvas.menuItems.length) {
                    GameCanvas.menuIndex = GameCanvas.hasSave ? 0 : 1;
                }
                break;
            case DOWN: // down
                if (dialog != null) {
                    dialog.scrollDown();
                }
                break;
            case FIRE: // fire
                switch (GameCanvas.menuIndex) {
                    case 0: // continue
                        // Continue resumes the clock paused when the menu opened, then pauses
                        // again if a dialog was still on screen, so that dialog's pause carries
                        // on.
                        GameCanvas.switchPending =
                                true;
                        GameCanvas.setTimerPaused(false);
                        if (GameCanvas.currentDialog != null) {
                            GameCanvas.setTimerPaused(true);
                        }
                        break;
                    case 1: // new game
                        // A fresh game starts at level 1 with a new counter and status label
                        // before GameState.init and the timer text refresh.
                        GameState.level = 1;
                        CannonWeapon.counter = new Counter();
                        CannonWeapon.statusLabel = new Label();
                        GameCanvas.gameLoaded =
                                false;
                        GameState.init();
                        GameCanvas.updateTimeText();
                        GameCanvas.switchPending =
                                true;
                        break;
                    case 2: // load game
                        // The player's current sound and vibration choices win over the saved
                        // ones: loadSaveData overwrites them and they are restored here.
                        boolean sound = GameCanvas.soundOn;
                        boolean vibration = GameCanvas.vibrationOn;
                        // loadSaveData runs before GameState.init; with no save data it only sets
                        // level 1.
                        GameCanvas.loadSaveData();
                        GameCanvas.soundOn =
                                sound;
                        GameCanvas.vibrationOn =
                                vibration;
                        GameUtil.soundEnabled = GameCanvas.soundOn;
                        GameUtil.vibrateEnabled =
                                GameCanvas.vibrationOn;
                        CannonWeapon.counter = new Counter();
                        CannonWeapon.statusLabel = new Label();
                        GameCanvas.gameLoaded =
                                false;
                        GameState.init();
                        GameCanvas.updateTimeText();
                        GameCanvas.switchPending =
                                true;
                        break;
                    case 3: // sound
                        GameCanvas.soundOn =
                                !GameCanvas.soundOn;
                        GameUtil.soundEnabled = GameCanvas.soundOn;
                        // Turning sound on or off also flushes audio and updates GameUtil timers.
                        GameUtil.flushAudio();
                        GameUtil.updateTimers();
                        break;
                    case 4: // vibration
                        GameCanvas.vibrationOn =
                                !GameCanvas.vibrationOn;
                        GameUtil.vibrateEnabled = GameCanvas.vibrationOn;
                        break;
                    case 5: // instructions
                        // Pressing fire on INSTRUCTIONS or ABOUT opens the dialog, and pressing
                        // again closes it.
                        if (dialog == null) {
                            GameCanvas.dialog =
                                    new Dialog(GameCanvas.instructions, GameCanvas.dialogY);
                            GameCanvas.dialog.kind = 9;
                            GameCanvas.dialog.open();
                        } else {
                            GameCanvas.dialog =
                                    null;
                        }
                        break;
                    case 6: // about
                        if (dialog == null) {
                            GameCanvas.dialog =
                                    new Dialog(GameCanvas.aboutText, GameCanvas.dialogY);
                            GameCanvas.dialog.open();
                            GameCanvas.dialog.kind = 9;
                        } else {
                            GameCanvas.dialog =
                                    null;
                        }
                        break;
                    case 7: // exit
                        // Ending the loop makes run() call destroyApp.
                        GameCanvas.running =
                                false;
                        break;
                }
                break;
        }
        // Cleared last so the stored key is handled exactly once.
        GameCanvas.keyPending =
                false;
    }

    /**
     * Set if save data is available.
     */
    public static void setHasSave(boolean has) {
        // The menu restarts on CONTINUE when a save exists and on NEW GAME otherwise, so the shown
        // item is one that can be reached.
        GameCanvas.hasSave = has;
        GameCanvas.menuIndex =
                GameCanvas.hasSave ? 0 : 1;
    }

    /**
     * Handle key press in flying mode.
     */
    private static void handleFlightKey(int key, boolean secondSlot) {
        // key is the game action of the slot's raw code; raw codes select number-key actions and
        // game actions select joystick actions.
        int keyCode = -1;
        if (!secondSlot) {
            keyCode = GameCanvas.firstKey;
        } else {
            keyCode = GameCanvas.secondKey;
        }
        // One-shot actions clear their slot and set state 2, so they act once per press.
        if (keyCode == KEY_NUM7) { // land / take off
            // Key 7 works on the ground too, so the helicopter can take off; every other action
            // below needs it flying.
            if (CannonWeapon.isFlying()) {
                // While flying, the landing toggle happens only if findCollision finds nothing
                // within 5 of the player. Toggling from the ground always happens.
                if (GameCanvas2.findCollision(GameCanvas2.player, 5) == null) {
                    CannonWeapon.landingTimer =
                            0;
                    CannonWeapon.toggleLanding();
                }
            } else {
                CannonWeapon.toggleLanding();
            }
            if (!secondSlot) {
                GameCanvas.firstKey =
                        0;
                GameCanvas.firstKeyState =
                        2;
            } else {
                GameCanvas.secondKey =
                        0;
                GameCanvas.secondKeyState =
                        2;
            }
            return;
        }
        if (!CannonWeapon.isFlying()) {
            return;
        }
        if (keyCode == KEY_NUM3) { // select weapon
            CannonWeapon.cycleWeapon();
            if (!secondSlot) {
                GameCanvas.firstKey =
                        0;
                GameCanvas.firstKeyState =
                        2;
            } else {
                GameCanvas.secondKey =
                        0;
                GameCanvas.secondKeyState =
                        2;
            }
            return;
        }
        // Fire does not clear the slot, so holding 5 or FIRE calls fireWeapon on every frame.
        if (keyCode == KEY_NUM5 || key == FIRE) {
            GameCanvas2.player.fireWeapon();
            return;
        }
        // The strafe toggle is one-shot but falls through to the movement checks with the same
        // key.
        if (keyCode == KEY_NUM0) { // strafe mode switch
            CannonWeapon.strafeMode = !CannonWeapon.strafeMode;
            if (!secondSlot) {
                GameCanvas.firstKey =
                        0;
                GameCanvas.firstKeyState =
                        2;
            } else {
                GameCanvas.secondKey =
                        0;
                GameCanvas.secondKeyState =
                        2;
            }
        }
        // Movement keys keep their slot, so holding them repeats the action each frame until
        // release.
        if (key == UP) {
            CannonWeapon.thrustForward();
        } else if (key == DOWN) {
            CannonWeapon.thrustBack();
        } else if (key == LEFT) {
            // strafeMode turns LEFT and RIGHT from rotation into sideways movement.
            if (CannonWeapon.strafeMode) {
                CannonWeapon.strafeLeft();
            } else {
                GameCanvas2.player.rotateLeft(true);
            }
        } else if (key == RIGHT) {
            if (CannonWeapon.strafeMode) {
                CannonWeapon.strafeRight();
            } else {
                GameCanvas2.player.rotateRight(true);
            }
        }
    }

    /**
     * Handle key press in commando mode.
     */
    private static void handleUnitKey(int key, boolean secondSlot) {
        // activeUnit must be a Commando here; handleKeys calls this only when the helicopter is
        // not the active unit.
        int keyCode = -1;
        if (!secondSlot) {
            keyCode = GameCanvas.firstKey;
        } else {
            keyCode = GameCanvas.secondKey;
        }
        // Fire by raw key 5 or the FIRE action is one-shot, while movement and rotation repeat
        // while held. Rotation passes false where the helicopter passes true.
        if (keyCode == KEY_NUM5) {
            ((Commando) GameCanvas.activeUnit).fire();
            if (!secondSlot) {
                GameCanvas.firstKey =
                        0;
                GameCanvas.firstKeyState =
                        2;
            } else {
                GameCanvas.secondKey =
                        0;
                GameCanvas.secondKeyState =
                        2;
            }
        } else if (key == UP) {
            ((Commando) GameCanvas.activeUnit).moveForward();
        } else if (key == DOWN) {
            ((Commando) GameCanvas.activeUnit).moveBack();
        } else if (key == LEFT) {
            GameCanvas.activeUnit.rotateLeft(false);
        } else if (key == RIGHT) {
            GameCanvas.activeUnit.rotateRight(false);
        } else if (key == FIRE) {
            ((Commando) GameCanvas.activeUnit).fire();
            if (!secondSlot) {
                GameCanvas.firstKey =
                        0;
                GameCanvas.firstKeyState =
                        2;
            } else {
                GameCanvas.secondKey =
                        0;
                GameCanvas.secondKeyState =
                        2;
            }
        }
    }

    /**
     * Handle key press in dialog mode.
     */
    private void handleDialogKey(int key, boolean secondSlot) {
        int keyCode = -1;
        if (!secondSlot) {
            keyCode = GameCanvas.firstKey;
        } else {
            keyCode = GameCanvas.secondKey;
        }
        // UP and DOWN keep the key and only mark it handled, so holding them scrolls on every
        // frame.
        switch (key) {
            case Canvas.UP:
                GameCanvas.currentDialog.scrollUp();
                if (!secondSlot) {
                    GameCanvas.firstKeyState =
                            2;
                } else {
                    GameCanvas.secondKeyState =
                            2;
                }
                break;
            case Canvas.DOWN:
                GameCanvas.currentDialog.scrollDown();
                if (!secondSlot) {
                    GameCanvas.firstKeyState =
                            2;
                } else {
                    GameCanvas.secondKeyState =
                            2;
                }
                break;
            default:
                // Confirming resumes the clock, or in fade mode hides CONTINUE and returns to the
                // menu. Then the waiting dialog, if any, takes over and the clock is paused again.
                if (key == Canvas.FIRE || keyCode == KEY_NUM5) {
                    if (!fadeActive) {
                        GameCanvas.setTimerPaused(false);
                    } else {
                        // fadeActive is true here, so this passes false.
                        GameCanvas.setHasSave(!fadeActive);
                        GameCanvas.switchPending =
                                true;
                    }
                    if (GameCanvas.nextDialog != null) {
                        GameCanvas.currentDialog =
                                GameCanvas.nextDialog;
                        GameCanvas.nextDialog =
                                null;
                        GameCanvas.setTimerPaused(true);
                    } else {
                        GameCanvas.currentDialog =
                                null;
                    }
                }
                // Every other key, confirm or not, is dropped after one use.
                if (!secondSlot) {
                    GameCanvas.firstKey =
                            0;
                    GameCanvas.firstKeyState =
                            2;
                } else {
                    GameCanvas.secondKey =
                            0;
                    GameCanvas.secondKeyState =
                            2;
                }
        }
    }

    /**
     * Handles one slot per call: keys 9 and 1 are handled here for either unit, everything else
     * goes to the flight or commando handler, and the slot is then marked handled.
     */
    private void handleKeys(boolean secondSlot) {
        int keyCode = -1;
        if (!secondSlot) {
            keyCode =
                    GameCanvas.firstKey;
        } else {
            keyCode =
                    GameCanvas.secondKey;
        }
        // Switching unit needs the helicopter on the ground and still alive.
        if (keyCode == KEY_NUM9 && !CannonWeapon.isFlying()
                && GameCanvas2.player.health > 0) { // switch unit
            // switchUnit may block while the view animates to the unit taking over.
            switchUnit();
            if (!secondSlot) {
                GameCanvas.firstKey =
                        0;
                GameCanvas.firstKeyState =
                        2;
            } else {
                GameCanvas.secondKey =
                        0;
                GameCanvas.secondKeyState =
                        2;
            }
        } else if (keyCode == KEY_NUM1) { // map, also prints the position
            // Setting GameUtil.paused shows the map radar in paint and stops updates until run()
            // sees the next key.
            GameUtil.paused =
                    true;
            if (!secondSlot) {
                GameCanvas.firstKey =
                        0;
                GameCanvas.firstKeyState =
                        2;
            } else {
                GameCanvas.secondKey =
                        0;
                GameCanvas.secondKeyState =
                        2;
            }
            System.out.println("( " + GameCanvas2.player.worldX
                    + ", " + GameCanvas2.player.worldY + ")");
        } else if (GameCanvas.activeUnit == GameCanvas2.player) {
            if (GameCanvas.firstKey != 0 && !secondSlot) {
                GameCanvas.handleFlightKey(getGameAction(keyCode), false);
            }
            if (GameCanvas.secondKey != 0 && secondSlot) {
                GameCanvas.handleFlightKey(getGameAction(keyCode), true);
            }
        } else {
            if (GameCanvas.firstKey != 0 && !secondSlot) {
                GameCanvas.handleUnitKey(getGameAction(keyCode), false);
            }
            if (GameCanvas.secondKey != 0 && secondSlot) {
                GameCanvas.handleUnitKey(getGameAction(keyCode), true);
            }
        }
        // Any key that kept its slot is marked handled, so releasing it will free the slot.
        if (!secondSlot) {
            GameCanvas.firstKeyState =
                    2;
        } else {
            GameCanvas.secondKeyState =
                    2;
        }
    }

    /**
     * Handle hide notification.
     *
     * @see Canvas#hideNotify()
     */
    protected void hideNotify() {
    }

    /**
     * Moves control between helicopter and commando and pans the view to the unit taking over.
     */
    private void switchUnit() {
        // The switch to the commando happens only while GameCanvas2.commandosLeft > 0. A commando
        // is created and placed if none exists yet.
        if (GameCanvas.activeUnit == GameCanvas2.player) {
            if (GameCanvas2.commandosLeft > 0) { // switch to commando
                if (GameCanvas2.companion == null) {
                    GameCanvas2.companion =
                            new Commando(0, 0, 0);
                    GameCanvas2.attachCompanion();
                }
                GameCanvas.activeUnit =
                        GameCanvas2.companion;
                // The view pans before the next update, so the loop stands still for the length of
                // the animation.
                animateTo(GameCanvas2.companion.getX(), GameCanvas2.companion.getY(), GameCanvas2.companion.getHeading());
            }
        } else {
            // On the way back the view pans first and then control returns; a commando farther
            // than 30 and still alive stays in the world for a later switch.
            animateTo(GameCanvas2.player.getX(), GameCanvas2.player.getY(), GameCanvas2.player.getHeading());
            GameCanvas.activeUnit = GameCanvas2.player;
            // The commando is picked up when it is within 30 of the helicopter or dead. A dead
            // commando also lowers commandosLeft by one.
            if (GameUtil.distance(GameCanvas2.player.worldX,
                    GameCanvas2.player.worldY, GameCanvas2.companion.worldX,
                    GameCanvas2.companion.worldY) < 30
                    || GameCanvas2.companion.health <= 0) {
                if (GameCanvas2.companion.health <= 0) {
                    --GameCanvas2.commandosLeft;
                }
                GameCanvas2.detachCompanion();
                GameCanvas2.companion = null;
            }
        }
    }

    /**
     * Check if active unit moved out of the mission area,
     * widened by the given margin.
     */
    private static boolean isOutOfBounds(int margin) {
        // The mission area is the square from -1600 to 1600 on both axes, grown by margin.
        // Example: margin 200 allows x up to 1800, and x 1801 is out.
        final int worldMax = 1600;
        if (getActiveUnit().getX() >= -(worldMax + margin)
                && getActiveUnit().getX() <= worldMax + margin
                && getActiveUnit().getY() >= -(worldMax + margin)
                && getActiveUnit().getY() <= worldMax + margin) {
            return false;
        }
        return true;
    }

    /**
     * Game loop.
     *
     * @see Thread#run()
     */
    public void run() {
        // Each frame handles input and updates the current mode if the canvas is shown, applies a
        // pending mode switch, then sleeps out the rest of delayStep.
        while (GameCanvas.running) {
            final long frameStart = System.currentTimeMillis();
            if (isShown()) {
                if (!GameCanvas.inGame) { // menu
                    if (GameCanvas.keyPending) {
                        // Menu frames handle at most one stored key, refresh the ON/OFF suffix and
                        // repaint.
                        handleMenuKey();
                    }
                    updateOptionState();
                    repaint();
                    serviceRepaints();
                } else { // update and draw game state
                    // Frees slots whose key was released before being handled, now that a handler
                    // has marked them.
                    if (firstKeyHeld && firstKeyState > 1) {
                        GameCanvas.firstKeyHeld =
                                false;
                        GameCanvas.firstKeyState =
                                0;
                        GameCanvas.firstKey =
                                0;
                    }
                    if (secondKeyHeld && secondKeyState > 1) {
                        GameCanvas.secondKeyHeld =
                                false;
                        GameCanvas.secondKeyState =
                                0;
                        GameCanvas.secondKey =
                                0;
                    }
                    // show mission objective keys
                    if (GameCanvas.firstKey == KEY_STAR
                            && GameCanvas.currentDialog == null) {
                        // Star opens the objective dialog only when no dialog is shown, and the
                        // slot is reset to state 0.
                        showDialog(GameState.objectiveDialog);
                        GameCanvas.firstKey =
                                0;
                        GameCanvas.firstKeyState =
                                0;
                    }
                    if (GameCanvas.secondKey == KEY_STAR
                            && GameCanvas.currentDialog == null) {
                        showDialog(GameState.objectiveDialog);
                        GameCanvas.secondKey =
                                0;
                        GameCanvas.secondKeyState =
                                0;
                    }
                    // back to menu keys
                    if (GameCanvas.firstKey == softKeyLeft
                            || GameCanvas.firstKey == softKeyRight) {
                        GameCanvas.firstKey =
                                0;
                        GameCanvas.firstKeyState =
                                0;
                        // Resuming first closes any pause already running so its span is counted,
                        // then a new pause covers the time spent in the menu. Outside fade mode
                        // the menu opens on CONTINUE.
                        if (GameCanvas.timerPaused) {
                            setTimerPaused(false);
                        }
                        GameCanvas.setTimerPaused(true);
                        GameCanvas.setHasSave(!GameCanvas.fadeActive);
                        GameCanvas.switchPending =
                                true;
                    }
                    if (GameCanvas.secondKey == softKeyLeft
                            || GameCanvas.secondKey == softKeyRight) {
                        GameCanvas.secondKey =
                                0;
                        GameCanvas.secondKeyState =
                                0;
                        if (GameCanvas.timerPaused) {
                            setTimerPaused(false);
                        }
                        GameCanvas.setTimerPaused(true);
                        GameCanvas.setHasSave(!GameCanvas.fadeActive);
                        GameCanvas.switchPending =
                                true;
                    }
                    // dialog
                    if (GameCanvas.currentDialog != null && firstKey != 0) {
                        // Keys count only once Dialog.readyCount reaches 2; a press arriving
                        // earlier is discarded rather than kept.
                        if (Dialog.readyCount >= 2) {
                            handleDialogKey(getGameAction(GameCanvas.firstKey), false);
                        } else {
                            GameCanvas.firstKey = 0;
                            GameCanvas.firstKeyState = 0;
                        }
                    } else if (GameCanvas.currentDialog != null
                            && secondKey != 0) {
                        if (Dialog.readyCount >= 2) {
                            handleDialogKey(getGameAction(GameCanvas.secondKey), true);
                        } else {
                            GameCanvas.secondKey = 0;
                            GameCanvas.secondKeyState = 0;
                        }
                    } // unpause
                    else if (GameUtil.paused) {
                        // While the map is shown, a key in slot one closes it and is consumed.
                        if (GameCanvas.firstKey != 0) {
                            GameUtil.paused = false;
                            GameCanvas.firstKey =
                                    0;
                            GameCanvas.firstKeyState =
                                    0;
                        }
                    } else if (GameUtil.paused) {
                        if (GameCanvas.secondKey != 0) {
                            GameUtil.paused =
                                    false;
                            GameCanvas.secondKey =
                                    0;
                            GameCanvas.secondKeyState =
                                    0;
                        }
                    } // game update
                    else if (!GameCanvas.timerPaused) {
                        if (GameCanvas.firstKey != 0) {
                            handleKeys(false);
                        }
                        if (GameCanvas.secondKey != 0) {
                            handleKeys(true);
                        }
                        if (GameCanvas.activeUnit == GameCanvas2.player) {
                            ((CannonWeapon) GameCanvas.activeUnit).updateFlight();
                            GameCanvas2.player.updateSystems();
                        } else {
                            ((Commando) GameCanvas.activeUnit).update();
                        }
                        GameCanvas2.updateLevelState();
                        // Beyond 200 past the area edge, recordTouch is called 100 units off the
                        // unit on each axis; between the edge and that margin the helicopter's
                        // throttle flag is set, and inside the area it is cleared.
                        if (isOutOfBounds(200)) {
                            GameCanvas2.recordTouch(getActiveUnit().getX() + 100, getActiveUnit().getY() + 100, GameCanvas.activeUnit);
                        } else if (GameCanvas.activeUnit == GameCanvas2.player
                                && GameCanvas.isOutOfBounds(0)) {
                            GameCanvas2.player.setThrottle(true);
                        } else {
                            GameCanvas2.player.setThrottle(false);
                        }
                        // GameState.tick advances mission state, then the timer text is rebuilt
                        // from timeLeft.
                        GameState.tick();
                        updateTimeText();
                    }
                    // update objects
                    if (isShown()) {
                        // Objects update on every shown frame, even while a dialog or the map
                        // holds the clock.
                        GameCanvas2.updateObjects();
                    }
                    // switch commando if health lost
                    if (GameCanvas.activeUnit == GameCanvas2.companion
                            && GameCanvas2.companion.health <= 0) {
                        switchUnit();
                    }
                    repaint();
                    serviceRepaints();
                }
            }
            // change between play and menu mode
            if (GameCanvas.switchPending) {
                // Both slots are cleared on each mode flip so a key held across it is not replayed
                // in the new mode.
                GameCanvas.switchPending =
                        false;
                GameCanvas.inGame = !GameCanvas.inGame;
                GameCanvas.firstKeyState =
                        0;
                GameCanvas.secondKeyState =
                        0;
                GameCanvas.firstKey =
                        0;
                GameCanvas.secondKey =
                        0;
                GameCanvas.firstKeyHeld =
                        false;
                GameCanvas.secondKeyHeld =
                        false;
            }
            // wait
            final long frameDuration = System.currentTimeMillis() - frameStart;
            System.out.println("" + frameDuration);
            // Example: a 30 ms frame sleeps 70 ms, and a frame of 100 ms or more does not sleep.
            if (frameDuration < GameCanvas.delayStep) {
                System.out.println("" + (GameCanvas.delayStep - frameDuration));
                try {
                    Thread.sleep(GameCanvas.delayStep - frameDuration);
                } catch (InterruptedException exception) {
                }
            }
        }
        // Reached only after running turns false.
        midlet.destroyApp(true);
    }

    /**
     * Write save data to the record store, replacing any old record.
     */
    public static void writeRecord() {
        // Keeps exactly one record: if the store already has any, it is closed and deleted, and
        // the loop reopens a new empty store to add saveData, which buildSaveData must have filled
        // first.
        RecordStore store = null;
        try {
            while (true) {
                store =
                        RecordStore.openRecordStore("DeltaCorps", true);
                if (store.getNumRecords() == 0) {
                    store.addRecord(GameCanvas.saveData, 0, GameCanvas.saveData.length);
                    store.closeRecordStore();
                    break;
                }
                store.closeRecordStore();
                RecordStore.deleteRecordStore("DeltaCorps");
            }
        } catch (Exception exception) {
            // Any failure closes the store if one was opened and gives up without saving; store is
            // null when opening failed, which the inner catch absorbs.
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
            return;
        }
    }

    /**
     * Build save data.
     * <p>
     * Settings byte: bit 0 sound, bit 1 vibration,
     * bits 2-5 level, bits 6-7 commandosLeft.
     * <p>
     * Weapons byte: low nibble ammo count 1,
     * high nibble ammo count 2.
     * <p>
     * Flags byte: bit n is level flag n.
     *
     * @see #writeRecord()
     */
    public static void buildSaveData() {
        // Layout, 13 bytes in this order: settings byte, health byte, fuel byte, ammoCounts[0]
        // short, weapons byte, missions byte, worldX short, worldY short, heading short.
        // loadSaveData reads the same order, so a change on one side needs the same change on the
        // other.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        try {
            byte settings = 0;
            if (GameCanvas.soundOn) {
                ++settings;
            }
            if (GameCanvas.vibrationOn) {
                settings += 2;
            }
            // Level must stay within 0..15 and commandosLeft within 0..3, or their bits spill into
            // the next field or out of the byte. Example: sound on, vibration off, level 5,
            // commandosLeft 2 gives 1 + 20 + 128 = 149, stored as byte -107.
            settings += GameState.level << 2;
            settings += GameCanvas2.commandosLeft << 6;
            output.writeByte(settings);
            // Health and fuel are each written as one signed byte. Values above 127 come back
            // negative from readByte.
            output.writeByte(GameCanvas2.player.health);
            output.writeByte(GameCanvas2.player.fuel);
            output.writeShort(
                    GameCanvas2.player.ammoCounts[0]);
            // ammoCounts[1] fills the low nibble and ammoCounts[2] the high one, so each must stay
            // within 0..15. Example: 3 and 2 give 3 + 32 = 35.
            byte weapons = (byte) GameCanvas2.player.ammoCounts[1];
            weapons += GameCanvas2.player.ammoCounts[2] << 4;
            output.writeByte(weapons);
            // Bit n holds completedFlags[n], and only flags 0 to 7 are stored. Example: flags 0
            // and 2 set give 5.
            byte missions = 0;
            if (GameCanvas2.completedFlags[0]) {
                ++missions;
            }
            if (GameCanvas2.completedFlags[1]) {
                missions += 2;
            }
            if (GameCanvas2.completedFlags[2]) {
                missions += 4;
            }
            if (GameCanvas2.completedFlags[3]) {
                missions += 8;
            }
            if (GameCanvas2.completedFlags[4]) {
                missions += 16;
            }
            if (GameCanvas2.completedFlags[5]) {
                missions += 32;
            }
            if (GameCanvas2.completedFlags[6]) {
                missions += 64;
            }
            if (GameCanvas2.completedFlags[7]) {
                // Adding Byte.MIN_VALUE, which is -128, sets bit 7, the sign bit of the byte.
                missions += Byte.MIN_VALUE;
            }
            output.writeByte(missions);
            // Positions and heading are cut to 16-bit signed shorts, so only -32768..32767
            // survives a save.
            output.writeShort(GameCanvas2.player.worldX);
            output.writeShort(GameCanvas2.player.worldY);
            output.writeShort(GameCanvas2.player.heading);
            // saveData changes only if every write succeeded; on an IOException the previous data
            // is kept.
            GameCanvas.saveData = buffer.toByteArray();
        } catch (IOException exception) {
        }
    }

    /**
     * Read the last saved record from the record store.
     */
    public static void readRecord() {
        RecordStore store = null;
        try {
            store =
                    RecordStore.openRecordStore("DeltaCorps", true);
            if (store.getNumRecords() != 0) {
                // getNextRecordID() - 1 is the ID of the newest record, which writeRecord makes
                // the only one. Any failure leaves saveData unchanged.
                GameCanvas.saveData =
                        store.getRecord(store.getNextRecordID() - 1);
            }
            store.closeRecordStore();
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Load save data.
     *
     * @see #buildSaveData()
     */
    public static void loadSaveData() {
        // With no save loaded, only the level is reset to 1; every other field keeps its value.
        if (GameCanvas.saveData == null) {
            GameState.level = 1;
            return;
        }
        ByteArrayInputStream buffer = new ByteArrayInputStream(GameCanvas.saveData);
        DataInputStream input = new DataInputStream(buffer);
        try {
            byte settings = input.readByte();
            if ((settings & 1) != 0) {
                GameCanvas.soundOn =
                        true;
            } else {
                GameCanvas.soundOn =
                        false;
            }
            if ((settings & 2) != 0) {
                GameCanvas.vibrationOn =
                        true;
            } else {
                GameCanvas.vibrationOn =
                        false;
            }
            GameUtil.soundEnabled = GameCanvas.soundOn;
            GameUtil.vibrateEnabled =
                    GameCanvas.vibrationOn;
            // Mask 60 keeps bits 2-5 and mask 192 keeps bits 6-7. The byte is sign-extended to int
            // before the &, but the masks drop the extra bits, so a negative byte still decodes.
            // Example: -107 gives level 5 and commandosLeft 2.
            GameState.level =
                    ((settings & 60) >> 2);
            GameCanvas2.commandosLeft =
                    ((settings & 192) >> 6);
            GameCanvas2.player.health = input.readByte();
            GameCanvas2.player.fuel = input.readByte();
            GameCanvas2.player.ammoCounts[0] = input.readShort();
            byte weapons = input.readByte();
            // The masks split the weapons byte back into two nibbles, and & 240 drops the sign
            // extension, so 35 gives 3 and 2, and a byte with bit 7 set still gives a high nibble
            // of 8 or more.
            GameCanvas2.player.ammoCounts[1] = weapons & 15;
            GameCanvas2.player.ammoCounts[2] = (weapons & 240) >> 4;
            // Each mask below tests one bit of the missions byte, in the order buildSaveData set
            // them.
            byte missions = input.readByte();
            if ((missions & 1) != 0) {
                GameCanvas2.completedFlags[0] =
                        true;
            } else {
                GameCanvas2.completedFlags[0] =
                        false;
            }
            if ((missions & 2) != 0) {
                GameCanvas2.completedFlags[1] =
                        true;
            } else {
                GameCanvas2.completedFlags[1] =
                        false;
            }
            if ((missions & 4) != 0) {
                GameCanvas2.completedFlags[2] =
                        true;
            } else {
                GameCanvas2.completedFlags[2] =
                        false;
            }
            if ((missions & 8) != 0) {
                GameCanvas2.completedFlags[3] =
                        true;
            } else {
                GameCanvas2.completedFlags[3] =
                        false;
            }
            if ((missions & 16) != 0) {
                GameCanvas2.completedFlags[4] =
                        true;
            } else {
                GameCanvas2.completedFlags[4] =
                        false;
            }
            if ((missions & 32) != 0) {
                GameCanvas2.completedFlags[5] =
                        true;
            } else {
                GameCanvas2.completedFlags[5] =
                        false;
            }
            if ((missions & 64) != 0) {
                GameCanvas2.completedFlags[6] =
                        true;
            } else {
                GameCanvas2.completedFlags[6] =
                        false;
            }
            // -128 as an int has bit 7 and every higher bit set, which a sign-extended byte has
            // exactly when its own bit 7 is set, so this tests that bit.
            if ((missions & -128) != 0) {
                GameCanvas2.completedFlags[7] =
                        true;
            } else {
                GameCanvas2.completedFlags[7] =
                        false;
            }
            // readShort sign-extends, so saved coordinates and heading come back in -32768..32767.
            GameCanvas2.player.worldX =
                    input.readShort();
            GameCanvas2.player.worldY =
                    input.readShort();
            GameCanvas2.player.heading = input.readShort();
            // This runs only if every read above succeeded. An exception leaves the fields read so
            // far in place and skips placePlayer.
            GameCanvas2.placePlayer(GameCanvas2.player.worldX, GameCanvas2.player.worldY, GameCanvas2.player.heading, true);
        } catch (Exception exception) {
        }
    }
}
