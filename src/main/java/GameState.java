/**
 * The mission in play: its number, its clock, its enemies and how it ends.
 */
final class GameState {

    /** The mission, 1 to 10. */
    public static int level = 1;
    /** Milliseconds the mission clock has stood still. */
    public static long pausedTime;
    public static Dialog objectiveDialog;

    private static long startTime;

    /**
     * Starts mission level. Mission 1 starts the campaign afresh.
     */
    public static void init() {
        if (level == 1) {
            CannonWeapon.reset();
            GameCanvas2.placePlayer(168, 1209, 0, true);
            for (int i = 0; i < GameCanvas2.completedFlags.length; i++) {
                GameCanvas2.completedFlags[i] = false;
            }
            GameCanvas2.commandosLeft = 2;
        }
        GameCanvas2.loadLevel();
        GameCanvas.activeUnit = GameCanvas2.player;
        CannonWeapon.clock = 0;
        GameCanvas.stopFade();
        startTime = System.currentTimeMillis();
        pausedTime = 0;
        aimAtEnemy();
        // A dialog left open when the player went to the menu does not come back.
        GameCanvas.currentDialog = null;
        objectiveDialog = new Dialog("MISSION " + level + "^^Destroy every enemy unit of the mission. "
                + "The red line on the radar points to the next one; the blue line, when shown, to the base.");
        GameCanvas.showDialog(objectiveDialog);
    }

    /**
     * Seconds left of the mission's GameCanvas.timeLimit minutes. Paused time does not count.
     */
    public static int timeLeft() {
        final long now = GameCanvas.timerPaused ? GameCanvas.timerStart : System.currentTimeMillis();
        return GameCanvas.timeLimit * 60 - (int) ((now - startTime - pausedTime) / 1000);
    }

    public static void tick() {
        if (GameCanvas.fadeActive) {
            return;
        }
        final boolean timeUp = timeLeft() <= 0;
        if (timeUp || GameCanvas2.player.isDestroyed()) {
            GameCanvas.startFade();
            GameCanvas.showMessage(timeUp ? "MISSION FAILED^^The time is up."
                    : "MISSION FAILED^^Your helicopter has been shot down.");
        } else if (!aimAtEnemy()) {
            if (level == 10) {
                GameCanvas.startFade();
                GameCanvas.showMessage("CONGRATULATIONS^^All ten missions are accomplished.");
                return;
            }
            if (level <= GameCanvas2.completedFlags.length) {
                GameCanvas2.completedFlags[level - 1] = true;
            }
            level++;
            GameCanvas.buildSaveData();
            init();
        }
    }

    /**
     * Sets the target on the first live enemy; false when there is none left.
     */
    private static boolean aimAtEnemy() {
        final Unit enemy = firstEnemy();
        if (enemy != null) {
            GameCanvas.setTarget(enemy.getX(), enemy.getY());
        }
        return enemy != null;
    }

    /**
     * The first live unit of the mission's enemies: every unit in the list but the helicopter,
     * the commando and the missiles.
     */
    static Unit firstEnemy() {
        for (Unit u = GameCanvas2.units; u != null; u = u.next) {
            if (u != GameCanvas2.player && u != GameCanvas2.companion && !(u instanceof Pointer)
                    && !u.isDestroyed()) {
                return u;
            }
        }
        return null;
    }
}
