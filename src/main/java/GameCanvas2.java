/*
 * Keeps the game's shared world state in static fields and works on it with static helpers, while
 * the canvas itself only paints a loading screen. The constructor stores the MIDlet, and initGame
 * then reads the packed images, repainting a progress bar after each one. initGame also builds the
 * fixed rivers, the x-sorted obstacle and decor arrays and the ground sprites, so it must run
 * before loadLevel, which uses those polylines and images. loadLevel rebuilds a singly linked list
 * of units for the chosen level. Per-frame code walks that list and the sorted arrays through
 * first/next lookups that keep only objects inside a square window around GameCanvas.posX/posY;
 * findCollision and findTarget scan the same data.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game data is held in static fields, so there is one set per run, shared by every caller no
 * matter which canvas instance exists.
 */
final class GameCanvas2 extends Canvas
{
  /**
   * Eight flags read by loadLevel at indices 3, 4, 6 and 7 to leave out groups of Walkers; nothing
   * in this class sets them.
   */
  public static boolean[] completedFlags = { false, false, false, false, false, false, false, false };
  /**
   * Units built by the most recent loadLevel for levels 2 to 10; level 1 leaves whatever array was
   * there. updateLevelState casts fixed slots of this array to Turret, so levels 3 and 6 must keep
   * Turrets in those slots.
   */
  public static Unit[] levelUnits = null;
  public static DeltaCorpsMIDlet midlet;
  /**
   * Ground sprites built in initGame and drawn in array order by drawSprites.
   */
  private static Sprite[] sprites;
  public static GameObject[] obstacles;
  private static int obstacleCount = 0;
  /**
   * Scan position shared by both the obstacle lookups and the decor lookups; each first* call
   * resets it.
   */
  private static int cursor = 0;
  public static int commandosLeft = 2;
  public static GameObject[] decor;
  private static int decorCount = 0;
  private static int reserved = 0;
  /**
   * Length of the images array and the divisor of the progress bar. loadImages stores each pack
   * entry at index loadedImages, so the pack must hold no more than 61 entries.
   */
  private static final int IMAGE_COUNT = 61;
  /**
   * Counts pack entries read so far, empty ones included. It is never reset here, so a second
   * loadImages call continues at the next index.
   */
  private static int loadedImages = 0;
  /**
   * Head of the unit list linked through Unit.next; null means the list is empty.
   */
  public static Unit units;
  /**
   * Position of the single unit traversal used by firstUnitInView/nextUnitInView, so only one such
   * traversal can be in progress at a time.
   */
  private static Unit iterator;
  public static int state;
  /**
   * Half-width, in world units, of the square window tested by isInView. drawWorld doubles it for
   * a moment and findTarget also uses it as the maximum target distance.
   */
  public static int viewRange = 140;
  /**
   * Slack added only to the x bounds where the sorted-array scans start and stop; whether an entry
   * is returned is still decided by isInView.
   */
  public static final int VIEW_MARGIN = 48;
  public static Commando[] commandos;
  /**
   * Five pairs of river bank lines built in initGame. Level 3 turrets run on index 4 and level 6
   * turrets run on index 0.
   */
  public static Polyline[] polylines = new Polyline[5];
  /**
   * Touch pointers are linked into the unit list while they are active and unlinked by
   * releasePointers once tick reports that they have ended.
   */
  public static Pointer pointer;
  public static Pointer followedPointer;
  /**
   * Markers mirror the pointers' positions and are parked at (-1, -1) while their pointer is
   * inactive.
   */
  public static TouchMarker marker = new TouchMarker();
  public static TouchMarker followedMarker = new TouchMarker();
  public static Shape wall;
  /**
   * Optional helper unit. attachCompanion and detachCompanion link and unlink it, and findTarget
   * never picks it.
   */
  public static Commando companion;
  /**
   * Created once when the class loads and added back to the front of a fresh list by every
   * loadLevel.
   */
  public static CannonWeapon player = new CannonWeapon(0, 20, 0);
  public static Boss boss;
  public static Tower tower;
  private static final int LAYERS = 2;
  private static final int GRASS_COLOR = 39168;

  public static final int worldSize = 3200;

  public static Image[] images;

  public static Image logoImage;

  public static Image panelImage;

  public static Image arrowImage;

  public static Image markerImage;

  public static Image treeImage;

  public static Image bushImage;

  public static Image buttonImage;

  public static Image buttonPressedImage;

  public static Image flagImage;

  public static Image flagDownImage;

  public static Image titleImage;

  public static Image grassImage;

  public static Image bulletImage;

  public static Image towerImage;

  public static Image shipImage;

  /**
   * Scratch state for findTarget. bestDistance is not cleared between calls and is only compared
   * once bestTarget has been set in the current call.
   */
  private static Unit bestTarget = null;
  private static int bestDistance = 0;

  /**
   * Turns on full-screen mode and stores the owner in the static midlet field, which loadImages
   * uses for repainting. A failure to load either picture is swallowed and leaves that image null.
   */
  GameCanvas2(DeltaCorpsMIDlet owner) {
    setFullScreenMode(true);
    midlet = owner;

    try {
      logoImage = Image.createImage("/l.png");
      titleImage = Image.createImage("/t.png");
    }
    catch (Exception e) {
    }
  }

  // Loading screen: title picture with a progress bar for the images read so far
  public void paint(Graphics g)
  {
    g.setColor(9605778);
    g.drawImage(titleImage, 0, 0, 0);
    g.drawLine(21, GameUtil.screenHeight - 10, GameUtil.screenWidth - 42 + 21, GameUtil.screenHeight - 10);
    g.drawLine(21, GameUtil.screenHeight - 10 + 6, GameUtil.screenWidth - 42 + 21, GameUtil.screenHeight - 10 + 6);

    g.drawLine(20, GameUtil.screenHeight - 10 + 1, 20, GameUtil.screenHeight - 10 + 6 - 1);

    g.drawLine(GameUtil.screenWidth - 41 + 21, GameUtil.screenHeight - 10 + 1, GameUtil.screenWidth - 41 + 21, GameUtil.screenHeight - 10 + 6 - 1);

    g.setColor(1988259);
    // The fill width is multiplied before dividing to keep integer precision. Example: screenWidth
    // 240 and 30 images loaded give 199 * 30 / 61 = 97 px, and all 61 give the full 199 px.
    g.fillRect(21, GameUtil.screenHeight - 10 + 1, (GameUtil.screenWidth - 41) * loadedImages / IMAGE_COUNT, 5);

    // Three fills of heights 5, 3 and 1, drawn one over the other, shade the bar from its edges to
    // its centre line.
    g.setColor(3049471);
    g.fillRect(21, GameUtil.screenHeight - 10 + 2, (GameUtil.screenWidth - 41) * loadedImages / IMAGE_COUNT, 3);

    g.setColor(7975679);
    g.fillRect(21, GameUtil.screenHeight - 10 + 3, (GameUtil.screenWidth - 41) * loadedImages / IMAGE_COUNT, 1);

    // The logo is placed with its left edge 20 px left of the screen centre and its top 18 px
    // above the bottom edge.
    g.drawImage(logoImage, GameUtil.screenWidth / 2 - 20, GameUtil.screenHeight - 18, 0);
  }

  /**
   * Key input is ignored while this canvas is shown.
   */
  protected void keyPressed(int key)
  {
  }

  protected void keyReleased(int key)
  {
  }

  // Reads length-prefixed PNG blobs until end of file; a zero length leaves an empty slot
  public static int loadImages(DeltaCorpsMIDlet owner, String path, String name, Image[] target)
  {
    // Pack format: a big-endian 4-byte length read by readInt, followed by that many bytes of
    // image data, repeated until the stream ends. Example: entries of lengths 1200, 0 and 800 read
    // from index 0 fill slots 0 and 2, leave slot 1 null and return 3.
    InputStream stream = owner.getClass().getResourceAsStream(path + name);
    DataInputStream input = new DataInputStream(stream);
    try {
      // The loop has no exit of its own: readInt or readByte throws EOFException at the end of the
      // stream, and that exception ends the load.
      while (true) {
        int length = input.readInt();
        if (length > 0) {
          byte[] data = new byte[length];
          // A truncated entry throws EOFException partway through this loop, so its bytes are
          // dropped and loadedImages is not incremented for it.
          for (int i = 0; i < length; i++) {
            data[i] = input.readByte();
          }
          target[loadedImages] = Image.createImage(data, 0, data.length);
        }
        // The count rises even for zero-length entries, so pack positions and array indices stay
        // aligned.
        loadedImages++;
        // serviceRepaints blocks until the pending paint has run, so the progress bar redraws
        // after every entry even though loading runs on the calling thread.
        midlet.mainCanvas.repaint();
        midlet.mainCanvas.serviceRepaints();
      }
    } catch (EOFException e) {
      try {
        input.close();
      }
      catch (Exception ignored)
      {
      }
    } catch (Exception e) {
    }
    // Returns the running total across all calls, not only the entries read by this call.
    return loadedImages;
  }

  /**
   * Reads the pack through the static midlet field, so the constructor must already have run.
   */
  public static void initGame(DeltaCorpsMIDlet owner)
  {
    // The frame count is set before Commando.animation is built with 16 frames below.
    RotatingSprite.setFrameCount(16);
    images = new Image[IMAGE_COUNT];

    loadImages(midlet, "/", "images.all", images);

    // Indices refer to positions in the pack; an empty entry in the pack leaves the matching field
    // null.
    Pointer.image = images[41];
    Enemy.bodyImage = images[13];
    Scenery.image = images[55];
    Enemy.turretImage = images[33];
    Enemy.wreckImage = images[49];
    // The same Image object serves several classes as their shadow, so these fields all point to
    // one shared image.
    Spinner.shadowImage = Enemy.wreckImage;
    Spinner.image = images[11];
    Spinner.altImage = images[34];
    Walker.image = images[58];
    Walker.altImage = images[57];
    Walker.shadowImage = Enemy.wreckImage;
    Walker.deadImage = images[21];
    Walker.shotImage = images[6];
    Walker.flashImage = images[7];
    Walker.iconImage = images[50];
    Barrier.image = Walker.flashImage;
    Walker.trackImage = images[56];
    Commando.animation = new RotatingSprite(images[28], 0, 0, 0, 16);

    panelImage = images[44];
    arrowImage = images[53];
    markerImage = images[54];
    Hud.image = markerImage;
    Hud.iconImage = images[0];
    buttonImage = images[37];
    buttonPressedImage = images[38];
    flagImage = images[47];
    flagDownImage = images[48];
    treeImage = images[30];
    bushImage = images[39];
    grassImage = images[22];
    bulletImage = images[2];
    towerImage = images[3];
    shipImage = images[4];

    Counter.image = images[17];
    Counter.digitsImage = images[18];
    Label.image = images[15];
    TouchMarker.image = images[16];
    GameUtil.settings.setImage(images[19]);
    Tower.image = images[59];

    // Corner points of the wall as x,y pairs, spanning x -1020 to -978 and y 1070 to 1155. The
    // same four points appear inside river1a and river1b, so the wall fills the gap between that
    // river's two banks.
    short[] wallPoints = {-978, 1070, -978, 1155, -1020, 1155, -1020, 1070};
    // Each river is two lines of x,y pairs, one per bank. Several lines begin at the same point,
    // for example (-330, 68) in river0a and river1a, so the rivers join.
    short[] river0a = {-330, 68, -336, -71, -413, -141, -503, -189, -532, -397, -660, -452, -733, -493, -750, -571,
        -820, -695, -780, -960, -650, -1277, -649, -1360, -1045, -2080};
    short[] river0b = {-298, 65, -311, -90, -397, -170, -477, -209, -503, -423, -644, -480, -707, -515, -717, -573,
        -789, -699, -746, -960, -618, -1277, -618, -1364, -1014, -2084};
    short[] river1a = {-330, 68, -423, 156, -492, 192, -532, 281, -544, 451, -746, 768, -1020, 1070, -1020, 1155, -1756,
        2245};
    short[] river1b = {-310, 95, -404, 179, -473, 216, -501, 290, -519, 467, -724, 790, -978, 1070, -978, 1155, -1714,
        2245};
    short[] river2a = {-298, 65, 275, 105, 659, -29, 828, -48, 1185, 32};
    short[] river2b = {-310, 95, 275, 134, 668, -3, 828, -18, 1175, 58};
    short[] river3a = {1443, -234, 1347, -189, 1271, -123, 1222, -36, 1184, 32, 1174, 54, 1152, 272, 1196, 393, 1283,
        467, 1376, 508, 1424, 521};
    short[] river3b = {1459, -208, 1368, -168, 1292, -103, 1241, -20, 1203, 41, 1196, 67, 1174, 265, 1219, 377, 1296,
        438, 1392, 483, 1433, 496};
    short[] river4a = {1318, -1597, 1411, -1476, 1430, -1364, 1401, -1277, 1290, -1165, 1238, -1079, 1222, -941, 1264,
        -612, 1440, -234, 1459, -208, 1516, -42, 1526, 115, 1491, 275, 1430, 492, 1424, 524, 1036, 1027, 707,
        1177, 355, 1228};
    short[] river4b = {1344, -1600, 1433, -1488, 1456, -1370, 1420, -1258, 1312, -1152, 1271, -1079, 1248, -941, 1289,
        -624, 1462, -253, 1484, -225, 1544, -52, 1559, 120, 1523, 281, 1459, 505, 1451, 544, 1052, 1049, 710,
        1206, 355, 1257};

    polylines[0] = new Polyline(river0a, river0b);
    polylines[1] = new Polyline(river1a, river1b);
    polylines[2] = new Polyline(river2a, river2b);
    polylines[3] = new Polyline(river3a, river3b);
    polylines[4] = new Polyline(river4a, river4b);
    // The wall must exist before the obstacle array literal below, because the array holds a
    // reference to it.
    wall = new Shape(wallPoints, 3355477);

    // Obstacles sorted by x so the view lookups can binary search
    GameObject[] obstacleList = {new Scenery(-1559, 1341, treeImage), new Scenery(-1527, 1385, treeImage), new Scenery(-1524, -423, treeImage), new Scenery(-1524, -532, treeImage),
        new Scenery(-1514, -464, treeImage), new Scenery(-1492, 1405, treeImage), new Scenery(-1492, 1417, treeImage), new Scenery(-1476, -420, treeImage),
        new Scenery(-1472, -535, treeImage), new Scenery(-1470, 1270, treeImage), new Scenery(-1466, -516, treeImage), new Scenery(-1463, -468, treeImage),
        new Scenery(-1433, 1297, treeImage), new Scenery(-1428, -493, treeImage), new Scenery(-1428, 1319, treeImage), new Scenery(-1421, -452, treeImage),
        new Scenery(-1380, -471, treeImage), new Scenery(-1335, 1289, treeImage), new Scenery(-1327, 1282, treeImage), new Scenery(-1283, 1260, treeImage),
        new Scenery(-1229, 144, treeImage), new Scenery(-1207, 214, treeImage), new Scenery(-1197, 1245, treeImage), new Scenery(-1189, 1363, treeImage),
        new Scenery(-1152, 304, treeImage), new Scenery(-1152, 364, treeImage), new Scenery(-1152, 1230, treeImage), new Scenery(-1146, 115, treeImage),
        new Scenery(-1127, 240, treeImage), new Scenery(-1127, 156, treeImage), new Scenery(-1088, -1245, treeImage), new Scenery(-1072, -1136, treeImage),
        new Scenery(-1072, 396, treeImage), new Scenery(-1060, 259, treeImage), new Scenery(-1040, -1306, treeImage), new Scenery(-1039, 1275, treeImage),
        new Scenery(-1031, 153, treeImage), new Scenery(-1028, 352, treeImage), new Scenery(-1027, 1304, treeImage), new Scenery(-1024, -1111, treeImage),
        new Scenery(-1024, -1223, treeImage), new Scenery(-1022, 1250, treeImage), new Scenery(-1008, -1047, treeImage), wall, new Barrier(-999, 1112),
        new Scenery(-999, -1159, treeImage), new Scenery(-999, -1348, treeImage), new Scenery(-989, -1226, treeImage), new Scenery(-976, -1268, treeImage),
        new Scenery(-975, 1272, treeImage), new Scenery(-960, -1079, treeImage), new Scenery(-951, -1200, treeImage), new Scenery(-935, 233, treeImage),
        new Scenery(-926, 1336, treeImage), new Scenery(-925, -1341, treeImage), new Scenery(-922, -1076, treeImage), new Scenery(-919, -1117, treeImage),
        new Scenery(-912, -1264, treeImage), new Scenery(-909, 1292, treeImage), new Scenery(-900, -1175, treeImage), new Scenery(-899, 1339, treeImage),
        new Scenery(-893, 124, treeImage), new Scenery(-823, 1329, treeImage), new Scenery(-815, 1341, treeImage), new Scenery(-761, 1400, treeImage),
        new Scenery(-727, -749, bushImage), new Scenery(-724, 1336, treeImage), new Scenery(-714, -647, bushImage), new Scenery(-679, -647, bushImage),
        new Scenery(-676, -68, treeImage), new Scenery(-666, -701, bushImage), new Scenery(-656, -746, bushImage), new Scenery(-653, -26, treeImage),
        new Scenery(-647, -45, treeImage), new Scenery(-647, -84, treeImage), new Scenery(-647, -112, treeImage), new Scenery(-647, -631, bushImage),
        new Scenery(-645, 1388, treeImage), new Structure(-644, -555, 20, 0, true), new Scenery(-631, -656, bushImage), new Scenery(-631, -701, bushImage),
        new Scenery(-624, -80, treeImage), new Scenery(-624, -112, treeImage), new Scenery(-624, -615, bushImage), new Scenery(-621, -68, treeImage),
        new Scenery(-621, -759, bushImage), new Scenery(-618, -48, treeImage), new Scenery(-612, -714, bushImage), new Scenery(-608, -29, treeImage),
        new Scenery(-608, -96, treeImage), new Scenery(-608, 51, treeImage), new Scenery(-605, -612, bushImage), new Scenery(-599, 19, treeImage),
        new Scenery(-596, -109, treeImage), new Scenery(-592, -522, bushImage), new Scenery(-586, 1427, treeImage), new Scenery(-583, 48, treeImage),
        new Scenery(-583, -548, bushImage), new Scenery(-583, -596, bushImage), new Scenery(-576, 86, treeImage), new Scenery(-576, 25, treeImage),
        new Scenery(-576, -512, bushImage), new Scenery(-576, 1400, treeImage), new Scenery(-567, 67, treeImage), new Scenery(-548, 86, treeImage),
        new Scenery(-532, 1435, treeImage), new Scenery(-471, 1494, treeImage), new Scenery(-389, 1540, treeImage), new Scenery(-387, 1548, treeImage),
        new Scenery(-352, 156, treeImage), new Scenery(-346, 182, treeImage), new Scenery(-340, 140, treeImage), new Scenery(-336, -141, bushImage),
        new Scenery(-324, 188, treeImage), new Scenery(-320, 166, treeImage), new Scenery(-314, 128, treeImage), new Scenery(-311, 147, treeImage),
        new Scenery(-311, -119, bushImage), new Scenery(-298, 176, treeImage), new Scenery(-298, -141, bushImage), new Scenery(-295, -93, bushImage),
        new Scenery(-288, 144, treeImage), new Scenery(-279, -122, bushImage), new Scenery(-276, 131, treeImage), new Scenery(-269, 144, treeImage),
        new Scenery(-269, -77, bushImage), new Scenery(-269, -93, bushImage), new Scenery(-263, 188, treeImage), new Scenery(-256, -112, bushImage),
        new Scenery(-253, 166, treeImage), new Scenery(-250, 233, treeImage), new Scenery(-247, 211, treeImage), new Scenery(-247, -32, bushImage),
        new Scenery(-244, 246, treeImage), new Scenery(-240, 137, treeImage), new Scenery(-240, 275, treeImage), new Scenery(-237, -58, bushImage),
        new Scenery(-237, -87, bushImage), new Scenery(-234, 188, treeImage), new Scenery(-234, -128, bushImage), new Scenery(-231, 163, treeImage),
        new Scenery(-231, -20, bushImage), new Scenery(-224, 262, treeImage), new Scenery(-224, 227, treeImage), new Scenery(-221, -103, bushImage),
        new Scenery(-218, 144, treeImage), new Scenery(-215, 204, treeImage), new Scenery(-215, -74, bushImage), new Scenery(-208, -45, bushImage),
        new Scenery(-202, 182, treeImage), new Scenery(25, 1152, bushImage), new Scenery(38, 1120, bushImage), new Scenery(41, 1206, bushImage),
        new Scenery(73, 1206, bushImage), new Scenery(86, 1174, bushImage), new Scenery(86, 1123, bushImage), new Scenery(89, 1238, treeImage),
        new Scenery(112, 1267, treeImage), new Scenery(118, 1228, treeImage), new Scenery(131, 1094, bushImage), new Scenery(134, 1273, treeImage),
        new Structure(140, 1148, 20, 0, true), new Scenery(147, 1228, treeImage), new Scenery(179, 1254, treeImage), new Scenery(195, 1254, treeImage),
        new Scenery(195, 1225, treeImage), new Scenery(195, 1091, bushImage), new Scenery(201, 1164, bushImage), new Scenery(208, 1052, bushImage),
        new Scenery(230, 1241, treeImage), new Scenery(236, 73, treeImage), new Scenery(246, 44, treeImage), new Scenery(249, 1177, bushImage),
        new Scenery(256, 1136, bushImage), new Scenery(268, 80, treeImage), new Structure(281, 1225, 20, 0, false), new Scenery(284, 28, treeImage),
        new Scenery(294, 1289, bushImage), new Scenery(297, 1164, bushImage), new Scenery(304, 1120, bushImage), new Scenery(304, 48, treeImage),
        new Scenery(307, -32, treeImage), new Scenery(310, 92, treeImage), new Scenery(320, 1264, bushImage), new Scenery(326, 1222, bushImage),
        new Scenery(329, 1299, bushImage), new Scenery(329, 12, treeImage), new Scenery(336, 35, treeImage), new Scenery(339, -42, treeImage), new Scenery(342, -10, treeImage),
        new Scenery(345, 92, treeImage), new Scenery(358, 1299, bushImage), new Scenery(371, -45, treeImage), new Scenery(377, 70, treeImage), new Scenery(777, -1351, treeImage),
        new Scenery(832, -1351, treeImage), new Scenery(838, -1274, treeImage), new Scenery(851, -1396, treeImage), new Scenery(880, -1354, treeImage),
        new Scenery(880, -1312, treeImage), new Scenery(883, -1408, treeImage), new Scenery(892, -1239, treeImage), new Scenery(908, -1197, treeImage),
        new Scenery(908, -1261, treeImage), new Scenery(918, -1159, treeImage), new Scenery(921, -1101, treeImage), new Scenery(963, -1552, bushImage),
        new Scenery(969, -1220, treeImage), new Scenery(972, -1274, treeImage), new Scenery(976, -1140, treeImage), new Scenery(982, -1335, treeImage),
        new Scenery(988, -1053, treeImage), new Scenery(992, -1546, bushImage), new Scenery(992, -1088, treeImage), new Scenery(1014, -1284, treeImage),
        new Scenery(1014, -1248, treeImage), new Scenery(1017, -1533, bushImage), new Scenery(1017, -1559, bushImage), new Scenery(1030, -1348, treeImage),
        new Scenery(1036, -1149, treeImage), new Scenery(1068, -1504, bushImage), new Scenery(1078, -1229, treeImage), new Scenery(1078, -1136, treeImage),
        new Scenery(1088, -1178, treeImage), new Scenery(1104, -1207, treeImage), new Scenery(1110, -1146, treeImage), new Scenery(1126, -1504, bushImage),
        new Scenery(1136, -1488, bushImage), new Scenery(1174, -1527, bushImage), new Scenery(1212, -1511, bushImage), new Scenery(1244, 272, treeImage),
        new Scenery(1257, 156, treeImage), new Scenery(1270, 243, treeImage), new Scenery(1270, 288, treeImage), new Scenery(1273, 179, treeImage), new Scenery(1273, 44, treeImage),
        new Scenery(1280, 211, treeImage), new Scenery(1292, 281, treeImage), new Scenery(1305, 144, treeImage), new Scenery(1312, 38, treeImage), new Scenery(1331, 172, treeImage),
        new Scenery(1337, 201, treeImage), new Scenery(1340, 6, treeImage), new Scenery(1347, 83, treeImage), new Scenery(1356, 262, treeImage), new Scenery(1360, -29, treeImage),
        new Scenery(1360, 22, treeImage), new Scenery(1363, 233, treeImage), new Scenery(1363, 166, treeImage), new Scenery(1366, 384, treeImage), new Scenery(1369, 134, treeImage),
        new Scenery(1372, 438, treeImage), new Scenery(1376, 92, treeImage), new Scenery(1379, 348, treeImage), new Scenery(1385, -42, treeImage), new Scenery(1388, 435, treeImage),
        new Scenery(1388, 288, treeImage), new Scenery(1395, 256, treeImage), new Scenery(1395, 32, treeImage), new Scenery(1398, -80, treeImage), new Scenery(1401, 214, treeImage),
        new Scenery(1404, 467, treeImage), new Scenery(1408, 163, treeImage), new Scenery(1408, -23, treeImage), new Scenery(1411, 124, treeImage), new Scenery(1414, 300, treeImage),
        new Scenery(1417, 92, treeImage), new Scenery(1417, 48, treeImage), new Scenery(1427, 3, treeImage), new Scenery(1430, -87, treeImage), new Scenery(1433, 32, treeImage),
        new Scenery(1449, 48, treeImage), new Scenery(1478, 0, treeImage), new Scenery(1478, -106, treeImage), new Scenery(1494, 38, treeImage)};
    // The array literal is written in ascending x; any entry added later must keep that order.
    obstacles = obstacleList;
    obstacleCount = obstacleList.length;

    // Decor also lies in ascending x for the same binary search. It is built with a 0 third
    // argument instead of an image.
    GameObject[] decorList = {new Scenery(-1396, -1174, 0), new Scenery(-1396, -1290, 0), new Scenery(-1258, -1308, 0), new Scenery(-1106, 238, 0),
        new Scenery(-1062, 164, 0), new Scenery(-1058, 104, 0), new Scenery(-1012, 346, 0), new Scenery(-1000, 146, 0),
        new Scenery(-994, 220, 0), new Scenery(-948, 256, 0), new Scenery(-930, -766, 0), new Scenery(-892, -798, 0),
        new Scenery(-870, -460, 0), new Scenery(-870, -528, 0), new Scenery(-870, 396, 0), new Scenery(-858, -804, 0),
        new Scenery(-858, -834, 0), new Scenery(-856, -744, 0), new Scenery(-842, -52, 0), new Scenery(-838, -536, 0),
        new Scenery(-826, -486, 0), new Scenery(-824, -424, 0), new Scenery(-790, -516, 0), new Scenery(-782, -1190, 0),
        new Scenery(-778, -460, 0), new Scenery(-776, -472, 0), new Scenery(-768, -140, 0), new Scenery(-768, -224, 0),
        new Scenery(-762, -1244, 0), new Scenery(-746, -416, 0), new Scenery(-744, 114, 0), new Scenery(-722, -1296, 0),
        new Scenery(-634, -1016, 0), new Scenery(-620, -210, 0), new Scenery(-606, 208, 0), new Scenery(-592, 776, 0),
        new Scenery(-570, 740, 0), new Scenery(-568, 1002, 0), new Scenery(-568, 274, 0), new Scenery(-546, 808, 0),
        new Scenery(-542, -1094, 0), new Scenery(-536, 948, 0), new Scenery(-536, 766, 0), new Scenery(-522, 762, 0),
        new Scenery(-518, 812, 0), new Scenery(-514, 724, 0), new Scenery(-512, 1006, 0), new Scenery(-506, 968, 0),
        new Scenery(-504, -232, 0), new Scenery(-492, 754, 0), new Scenery(-488, 916, 0), new Scenery(-488, 796, 0),
        new Scenery(-478, 958, 0), new Scenery(-472, 1034, 0), new Scenery(-472, -760, 0), new Scenery(-462, -1350, 0),
        new Scenery(-454, 980, 0), new Scenery(-442, -1206, 0), new Scenery(-424, 400, 0), new Scenery(-418, 326, 0),
        new Scenery(-398, 850, 0), new Scenery(-398, 360, 0), new Scenery(-388, 794, 0), new Scenery(-388, 178, 0), new Scenery(-384, 284, 0),
        new Scenery(-380, 826, 0), new Scenery(-370, 332, 0), new Scenery(-368, 400, 0), new Scenery(-368, -264, 0),
        new Scenery(-364, 856, 0), new Scenery(-362, 792, 0), new Scenery(-348, 328, 0), new Scenery(-338, 766, 0), new Scenery(-336, 814, 0),
        new Scenery(-330, 370, 0), new Scenery(-330, 294, 0), new Scenery(-328, 868, 0), new Scenery(-320, 1138, 0),
        new Scenery(-310, 780, 0), new Scenery(-306, 822, 0), new Scenery(-244, -1124, 0), new Scenery(-240, -178, 0),
        new Scenery(-212, -2, 0), new Scenery(-182, -1272, 0), new Scenery(-180, -996, 0), new Scenery(-140, -350, 0),
        new Scenery(-134, 1284, 0), new Scenery(-134, 1310, 0), new Scenery(-134, 702, 0), new Scenery(-122, 1244, 0),
        new Scenery(-122, 26, 0), new Scenery(-106, 836, 0), new Scenery(-82, 464, 0), new Scenery(-78, 1184, 0), new Scenery(-64, 1230, 0),
        new Scenery(-50, 1162, 0), new Scenery(-50, 952, 0), new Scenery(-20, 1284, 0), new Scenery(-14, 1220, 0), new Scenery(-12, 1010, 0),
        new Scenery(36, -766, 0), new Scenery(38, 1024, 0), new Scenery(64, 1044, 0), new Scenery(64, -162, 0), new Scenery(72, -1348, 0),
        new Scenery(74, 996, 0), new Scenery(80, -478, 0), new Scenery(122, -1022, 0), new Scenery(122, 1042, 0), new Scenery(122, 1018, 0),
        new Scenery(124, -1076, 0), new Scenery(124, -1120, 0), new Scenery(130, 682, 0), new Scenery(136, -1102, 0),
        new Scenery(140, 978, 0), new Scenery(144, -1052, 0), new Scenery(146, -882, 0), new Scenery(160, -1080, 0),
        new Scenery(164, -1116, 0), new Scenery(166, 1012, 0), new Scenery(174, -1074, 0), new Scenery(178, -1034, 0),
        new Scenery(190, 954, 0), new Scenery(204, -822, 0), new Scenery(204, -852, 0), new Scenery(208, -1110, 0), new Scenery(208, 1012, 0),
        new Scenery(222, -808, 0), new Scenery(230, 996, 0), new Scenery(232, -872, 0), new Scenery(236, 390, 0), new Scenery(242, -846, 0),
        new Scenery(250, -810, 0), new Scenery(256, -880, 0), new Scenery(266, -996, 0), new Scenery(266, 1052, 0),
        new Scenery(276, -1030, 0), new Scenery(276, -850, 0), new Scenery(292, -66, 0), new Scenery(292, -314, 0), new Scenery(294, 1002, 0),
        new Scenery(298, -1034, 0), new Scenery(304, -1008, 0), new Scenery(306, -984, 0), new Scenery(312, -1152, 0),
        new Scenery(344, -1010, 0), new Scenery(344, -974, 0), new Scenery(350, -1280, 0), new Scenery(354, -60, 0), new Scenery(376, 786, 0),
        new Scenery(376, -768, 0), new Scenery(380, -106, 0), new Scenery(400, -682, 0), new Scenery(406, -656, 0), new Scenery(424, -634, 0),
        new Scenery(428, -746, 0), new Scenery(432, -698, 0), new Scenery(452, -670, 0), new Scenery(456, 486, 0), new Scenery(468, -632, 0),
        new Scenery(468, -124, 0), new Scenery(470, -1134, 0), new Scenery(474, -836, 0), new Scenery(474, -1090, 0),
        new Scenery(474, -680, 0), new Scenery(478, -888, 0), new Scenery(484, -858, 0), new Scenery(486, -808, 0), new Scenery(492, -836, 0),
        new Scenery(494, -1138, 0), new Scenery(496, -702, 0), new Scenery(506, -1116, 0), new Scenery(512, -1000, 0),
        new Scenery(516, -1154, 0), new Scenery(518, -854, 0), new Scenery(518, -802, 0), new Scenery(534, -884, 0),
        new Scenery(542, -1106, 0), new Scenery(552, -1144, 0), new Scenery(554, -826, 0), new Scenery(610, -1036, 0),
        new Scenery(610, -1264, 0), new Scenery(618, -984, 0), new Scenery(622, -936, 0), new Scenery(636, -1000, 0),
        new Scenery(650, -1034, 0), new Scenery(650, -938, 0), new Scenery(658, -620, 0), new Scenery(662, -734, 0),
        new Scenery(666, -578, 0), new Scenery(678, -604, 0), new Scenery(680, -970, 0), new Scenery(692, -532, 0), new Scenery(696, -628, 0),
        new Scenery(700, -592, 0), new Scenery(718, -604, 0), new Scenery(738, -572, 0), new Scenery(740, 1004, 0),
        new Scenery(740, -1004, 0), new Scenery(742, 388, 0), new Scenery(744, -616, 0), new Scenery(790, -284, 0), new Scenery(816, 634, 0),
        new Scenery(822, 934, 0), new Scenery(928, -432, 0), new Scenery(1050, -612, 0), new Scenery(1120, -768, 0),
        new Scenery(1130, -324, 0), new Scenery(1176, 568, 0), new Scenery(1200, 610, 0), new Scenery(1206, -348, 0),
        new Scenery(1210, 570, 0), new Scenery(1210, 1064, 0), new Scenery(1212, 524, 0), new Scenery(1212, -516, 0),
        new Scenery(1230, 602, 0), new Scenery(1234, 542, 0), new Scenery(1242, -212, 0), new Scenery(1256, 102, 0),
        new Scenery(1266, 564, 0), new Scenery(1288, -280, 0), new Scenery(1300, 308, 0), new Scenery(1308, -4, 0), new Scenery(1310, 374, 0),
        new Scenery(1314, -206, 0), new Scenery(1314, -282, 0), new Scenery(1320, 1048, 0), new Scenery(1330, -244, 0),
        new Scenery(1332, -396, 0), new Scenery(1338, 152, 0), new Scenery(1344, -304, 0), new Scenery(1348, 1292, 0),
        new Scenery(1354, -32, 0), new Scenery(1356, -296, 0), new Scenery(1362, -264, 0), new Scenery(1368, -242, 0),
        new Scenery(1370, 334, 0), new Scenery(1384, 138, 0), new Scenery(1384, -808, 0), new Scenery(1426, 262, 0),
        new Scenery(1436, -14, 0), new Scenery(1462, 916, 0), new Scenery(1474, -564, 0), new Scenery(1490, -362, 0),
        new Scenery(1506, 592, 0), new Scenery(1514, -308, 0), new Scenery(1516, 610, 0), new Scenery(1520, 520, 0),
        new Scenery(1528, -274, 0), new Scenery(1534, -262, 0), new Scenery(1544, 540, 0), new Scenery(1558, 572, 0),
        new Scenery(1562, 456, 0)};
    decor = decorList;
    decorCount = decorList.length;

    // The tower and boss are not in the obstacle array; drawWorld and findCollision test them
    // separately.
    tower = new Tower(-1050, 2110, 950);
    boss = new Boss(-488, -47);
    try
    {
      Image patch = images[23];
      Image patchLarge = images[24];
      Image rock = images[25];
      Image rockDark = images[26];
      Image tuft = images[27];
      // Any exception while building the sprites is swallowed and leaves sprites unset.
      sprites = new Sprite[]{new Sprite(patch, 16, 10), new Sprite(patch, 141, 192), new Sprite(tuft, 120, 100),
          new Sprite(rock, 181, 160), new Sprite(grassImage, -20, 18), new Sprite(patch, -84, 147), new Sprite(tuft, -100, 28),
          new Sprite(patch, -130, 167), new Sprite(tuft, 60, -17), new Sprite(patch, 154, -48), new Sprite(grassImage, 161, -110),
          new Sprite(tuft, 78, -132), new Sprite(rock, -98, -102), new Sprite(patch, -41, -47),
          new Sprite(tuft, -161, -122), new Sprite(patch, -131, -67), new Sprite(rock, 21, 66), new Sprite(patchLarge, 70, 18),
          new Sprite(grassImage, 93, 6), new Sprite(patchLarge, 173, 37), new Sprite(rock, 4, 109), new Sprite(tuft, 43, 162),
          new Sprite(patchLarge, 93, 122), new Sprite(patchLarge, 130, 169), new Sprite(tuft, 3, 68), new Sprite(grassImage, 74, 36),
          new Sprite(patchLarge, 90, 10), new Sprite(rock, 138, 45), new Sprite(patchLarge, 3, 112), new Sprite(patchLarge, 50, 159),
          new Sprite(tuft, 110, 86), new Sprite(rock, 168, 135), new Sprite(rock, -3, 68), new Sprite(rock, -74, 36),
          new Sprite(tuft, -90, 10), new Sprite(rock, -138, 45), new Sprite(tuft, -3, 112), new Sprite(grassImage, -50, 149),
          new Sprite(rock, -110, 106), new Sprite(tuft, -158, 135), new Sprite(patchLarge, -10, 49), new Sprite(rock, -31, 66),
          new Sprite(rock, -30, 109), new Sprite(tuft, -5, 89), new Sprite(grassImage, -98, 15), new Sprite(rock, -120, 30),
          new Sprite(tuft, -110, 89), new Sprite(rock, -180, 129), new Sprite(rockDark, 10, -49), new Sprite(rockDark, 31, -66),
          new Sprite(grassImage, 30, -129), new Sprite(tuft, 5, -89), new Sprite(rockDark, 98, -15), new Sprite(patchLarge, 130, -30),
          new Sprite(tuft, 110, -89), new Sprite(rockDark, 150, -189), new Sprite(tuft, 23, -42), new Sprite(rockDark, 40, -69),
          new Sprite(tuft, 41, -86), new Sprite(grassImage, 13, -126), new Sprite(tuft, 113, -42), new Sprite(rockDark, 154, -29),
          new Sprite(tuft, 171, -86), new Sprite(rockDark, 123, -142), new Sprite(patchLarge, -23, -42), new Sprite(tuft, -40, -79),
          new Sprite(grassImage, -41, -96), new Sprite(tuft, -13, -156), new Sprite(patchLarge, -113, -42), new Sprite(tuft, -174, -29),
          new Sprite(patchLarge, -171, -106), new Sprite(rock, -123, -152), new Sprite(patchLarge, -21, -76),
          new Sprite(patchLarge, -70, -18), new Sprite(tuft, -93, -6), new Sprite(patchLarge, -133, -37), new Sprite(tuft, -4, -109),
          new Sprite(grassImage, -43, -142), new Sprite(tuft, -93, -122), new Sprite(rock, -130, -159)};
    } catch (Exception e) {
    }
    // Requests a garbage collection; by now the per-entry byte buffers from loadImages and the
    // local coordinate arrays can no longer be reached.
    System.gc();
  }

  /**
   * Rebuilds the unit list for GameState.level and creates fresh pointers. Any level outside 1 to
   * 10 ends up with the player as the only unit.
   */
  public static void loadLevel()
  {
    units = null;
    companion = null;
    // addUnit inserts at the front, so the player, added first, ends up at the tail behind every
    // level unit.
    addUnit(player);
    commandos = null;
    pointer = new Pointer();
    followedPointer = new Pointer();

    switch (GameState.level) {
    case 1:
      companion = null;
      commandos = new Commando[6];
      commandos[0] = new Commando(0, 0, 0);
      commandos[1] = new Commando(0, 0, 0);
      commandos[2] = new Commando(0, 0, 0);
      commandos[3] = new Commando(0, 0, 0);
      commandos[4] = new Commando(0, 0, 0);
      commandos[5] = new Commando(0, 0, 0);
      addUnit(new Enemy(-375, -58, 0));
      addUnit(new Enemy(-506, -109, 0));
      addUnit(new Enemy(-800, 0, 0));
      break;
    case 2:
      companion = null;
      commandos = null;
      levelUnits = new Unit[10];
      levelUnits[0] = new Walker(0, 40, 1028);
      levelUnits[1] = new Walker(0, 240, 1028);
      levelUnits[2] = new Trigger(110, 928, 130, 1048, new Walker(1, 120, 1028));
      levelUnits[3] = new Trigger(110, 1100, 130, 1150, new Walker(1, 120, 1028));
      levelUnits[4] = new Trigger(140, 1050, 160, 1100, new Walker(1, 120, 1028));
      levelUnits[5] = new Trigger(120, 1100, 150, 1200, new Walker(1, 120, 1028));
      levelUnits[6] = new Marker(130, 1220);
      levelUnits[7] = new Marker(155, 1200);
      levelUnits[8] = new Marker(160, 1240);
      levelUnits[9] = new Marker(170, 1210);
      // Adding in reverse order leaves the list in array order after front insertion: adding 9
      // down to 0 puts levelUnits[0] at the head.
      for (int i = levelUnits.length - 1; i >= 0; i--)
        addUnit(levelUnits[i]);
      break;
    case 3:
      levelUnits = new Unit[8];
      levelUnits[0] = new Enemy(-1016, 1018, 30);
      levelUnits[1] = new Enemy(-924, 1030, 30);
      // Slots 2 to 5 must hold Turrets, because updateLevelState casts them and calls advance
      // while the level is 3.
      levelUnits[2] = new Turret(polylines[4], new Walker(2, 0, 0));
      levelUnits[3] = new Turret(polylines[4], new Walker(2, 0, 0));
      levelUnits[4] = new Turret(polylines[4], new Spinner(2, 0, 0, 0));
      levelUnits[5] = new Turret(polylines[4], new Spinner(2, 0, 0, 0));
      levelUnits[6] = new Walker(0, -1040, 1045);
      levelUnits[7] = new Walker(0, -957, 1062);
      for (int i = levelUnits.length - 1; i >= 0; i--)
        addUnit(levelUnits[i]);
      break;
    case 4:
      levelUnits = new Unit[4];
      levelUnits[0] = new Spinner(1, -1016, 1018, 30);
      levelUnits[1] = new Spinner(1, -924, 1030, 30);
      levelUnits[2] = new Walker(0, -1040, 1045);
      levelUnits[3] = new Walker(0, -957, 1062);
      for (int i = levelUnits.length - 1; i >= 0; i--) {
        addUnit(levelUnits[i]);
      }
      break;
    case 5:
      levelUnits = new Unit[15];
      levelUnits[0] = new Walker(3, 1283, 543);
      levelUnits[1] = new Walker(3, 1055, 107);
      levelUnits[2] = new Walker(3, 1395, -274);
      levelUnits[3] = new Walker(0, 1472, 128);
      levelUnits[4] = new Walker(0, 1412, 390);
      levelUnits[5] = new Enemy(1540, 162, 30);
      levelUnits[6] = new Enemy(1531, 237, 30);
      levelUnits[7] = new Trigger(1270, 330, 1350, 390, new Walker(1, 1323, 358));
      levelUnits[8] = new Trigger(1250, 300, 1430, 350, new Walker(1, 1392, 327));
      levelUnits[9] = new Trigger(1400, 300, 1500, 400, new Walker(1, 1455, 352));
      levelUnits[10] = new Trigger(1400, 390, 1500, 470, new Walker(1, 1457, 419));
      levelUnits[11] = new Trigger(1380, 50, 1480, 100, new Walker(1, 1419, 73));
      levelUnits[12] = new Trigger(1380, 100, 1470, 200, new Walker(1, 1413, 154));
      levelUnits[13] = new Trigger(1400, 100, 1500, 200, new Walker(1, 1453, 163));
      levelUnits[14] = new Trigger(1480, 80, 1520, 240, new Walker(1, 1512, 110));
      for (int i = levelUnits.length - 1; i >= 0; i--)
        addUnit(levelUnits[i]);
      break;
    case 6:
      levelUnits = new Unit[10];
      // Slot 0 and slots 7 to 9 stay null; the loop below covers only slots 1 to 6 and skips the
      // nulls left when flag 3 is set.
      levelUnits[0] = null;
      // Slots 1 to 4 are the Turrets that updateLevelState casts and advances while the level is
      // 6.
      levelUnits[1] = new Turret(polylines[0], new Walker(2, 0, 0));
      levelUnits[2] = new Turret(polylines[0], new Spinner(2, 0, 0, 0));
      levelUnits[3] = new Turret(polylines[0], new Walker(2, 0, 0));
      levelUnits[4] = new Turret(polylines[0], new Spinner(2, 0, 0, 0));
      if (!completedFlags[3]) {
        levelUnits[5] = new Walker(3, -450, -450);
        levelUnits[6] = new Walker(3, -831, -922);
      }
      else {
        levelUnits[5] = null;
        levelUnits[6] = null;
      }
      levelUnits[7] = null;
      levelUnits[8] = null;
      levelUnits[9] = null;
      for (int i = 1; i < 7; i++)
        if (levelUnits[i] != null)
          addUnit(levelUnits[i]);
      break;
    case 7:
      levelUnits = new Unit[11];
      levelUnits[0] = new Enemy(-705, -1529, 30);
      levelUnits[1] = new Spinner(1, -663, -1433, 40);
      levelUnits[2] = new Enemy(-629, -1360, 30);
      levelUnits[3] = new Enemy(-624, -1272, 70);
      levelUnits[4] = new Spinner(1, -649, -1194, 30);
      levelUnits[5] = new Enemy(-681, -1106, 130);
      levelUnits[6] = new Walker(3, -870, -1163);
      levelUnits[7] = new Walker(0, -948, -1015);
      levelUnits[8] = new Walker(0, -546, -978);
      levelUnits[9] = new Walker(2, -788, -749);
      levelUnits[10] = new Walker(2, -780, -658);
      for (int i = levelUnits.length - 1; i >= 0; i--)
        addUnit(levelUnits[i]);
      break;
    case 8:
      levelUnits = new Unit[20];
      levelUnits[0] = new Walker(0, 753, -1525);
      levelUnits[1] = new Spinner(1, 1032, -1541, 30);
      levelUnits[2] = new Walker(0, 1289, -1542);
      levelUnits[3] = new Spinner(1, 1392, -1419, 120);
      levelUnits[4] = new Walker(0, 1547, -1139);
      levelUnits[5] = new Enemy(903, -1459, 10);
      levelUnits[6] = new Enemy(1058, -1413, 90);
      levelUnits[7] = new Enemy(1160, -1308, 120);
      levelUnits[8] = new Enemy(1220, -1149, 230);
      levelUnits[9] = new Enemy(1502, -1015, 130);
      levelUnits[10] = new Walker(2, 1251, -917);
      levelUnits[11] = new Walker(2, 1266, -801);
      levelUnits[12] = new Walker(3, 1353, -1202);
      if (completedFlags[4]) {
        levelUnits[13] = null;
        levelUnits[14] = null;
      } else {
        levelUnits[13] = new Walker(3, 1017, -1190);
        levelUnits[14] = new Walker(3, 816, -1255);
      }
      levelUnits[15] = new Walker(1, 1357, -1057);
      levelUnits[16] = new Walker(1, 1138, -1048);
      levelUnits[17] = new Walker(1, 1299, -1346);
      levelUnits[18] = new Walker(1, 1522, -1236);
      levelUnits[19] = new Walker(1, 1449, -1464);
      // A forward loop with front insertion reverses the order, so levelUnits[19] ends up at the
      // head of the list.
      for (int i = 0; i < levelUnits.length; i++)
        if (levelUnits[i] != null)
          addUnit(levelUnits[i]);
      break;
    case 9:
      levelUnits = new Unit[9];
      levelUnits[0] = new Marker(140, 1200);
      levelUnits[1] = new Marker(155, 1200);
      levelUnits[2] = new Marker(150, 1190);
      levelUnits[3] = new Marker(170, 1210);
      if (!completedFlags[3]) {
        levelUnits[4] = new Walker(3, -281, 1292);
        levelUnits[5] = new Walker(3, -223, 982);
        levelUnits[6] = new Walker(3, 66, 891);
        levelUnits[7] = new Walker(3, 396, 956);
        levelUnits[8] = new Walker(3, 530, 1205);
      }
      else {
        levelUnits[4] = null;
        levelUnits[5] = null;
        levelUnits[6] = null;
        levelUnits[7] = null;
        levelUnits[8] = null;
      }
      for (int i = 0; i < levelUnits.length; i++)
        if (levelUnits[i] != null)
          addUnit(levelUnits[i]);
      break;
    case 10:
      levelUnits = new Unit[20];
      levelUnits[0] = new Walker(5, -528, -87);
      levelUnits[1] = new Walker(5, -448, -87);
      levelUnits[2] = new Walker(5, -448, -7);
      levelUnits[3] = new Walker(5, -528, -7);
      levelUnits[4] = new Enemy(-388, 136, 10);
      levelUnits[5] = new Enemy(-650, 85, 50);
      levelUnits[6] = new Spinner(1, -670, -104, 80);
      levelUnits[7] = new Enemy(-545, -210, 90);
      levelUnits[8] = new Enemy(-464, 230, 200);
      levelUnits[9] = new Walker(4, -200, 232);
      levelUnits[10] = new Walker(4, 376, 21);
      levelUnits[11] = null;
      // The three Walkers are left out only when flags 4 and 6 are both set; if either flag is
      // clear, all three are added.
      if ((completedFlags[4]) && (completedFlags[6])) {
        levelUnits[12] = null;
        levelUnits[13] = null;
        levelUnits[14] = null;
      }
      else {
        levelUnits[12] = new Walker(3, 939, -992);
        levelUnits[13] = new Walker(3, 884, -1350);
        levelUnits[14] = new Walker(3, 1357, -900);
      }
      if (!completedFlags[7]) {
        levelUnits[15] = new Walker(3, -281, 1292);
        levelUnits[16] = new Walker(3, -223, 982);
        levelUnits[17] = new Walker(3, 66, 891);
        levelUnits[18] = new Walker(3, 396, 956);
        levelUnits[19] = new Walker(3, 530, 1205);
      }
      else {
        levelUnits[15] = null;
        levelUnits[16] = null;
        levelUnits[17] = null;
        levelUnits[18] = null;
        levelUnits[19] = null;
      }
      for (int i = 0; i < levelUnits.length; i++)
        if (levelUnits[i] != null)
          addUnit(levelUnits[i]);
      // Commandos are kept in their own array and are not added to the unit list.
      commandos = new Commando[6];
      commandos[0] = new Commando(0, 0, 0);
      commandos[1] = new Commando(0, 0, 0);
      commandos[2] = new Commando(0, 0, 0);
      commandos[3] = new Commando(0, 0, 0);
      commandos[4] = new Commando(0, 0, 0);
      commandos[5] = new Commando(0, 0, 0);
      break;
    default:
      break;
    }
  }

  /**
   * Sprites are drawn in array order, so later entries paint over earlier ones. The GameCanvas
   * deltas are zeroed only after the whole pass, so every sprite is drawn with the values they had
   * on entry.
   */
  public static void drawSprites(Graphics g)
  {
    for (int i = 0; i < sprites.length; i++) {
      sprites[i].draw(g);
    }
    GameCanvas.deltaX = 0;
    GameCanvas.deltaY = 0;
    GameCanvas.deltaZ = 0;
  }

  /**
   * Moves both the player and the camera: x and y go to both, and the heading becomes GameCanvas
   * posZ. reset chooses the starting weapon state: stage 0 with 0 rounds, or stage 2 with 9
   * rounds.
   */
  public static void placePlayer(int x, int y, int heading, boolean reset)
  {
    player.setWorldX(x);
    player.setWorldY(y);
    player.setHeading(heading);
    CannonWeapon.charge = 0;
    GameCanvas.setPosX(x);
    GameCanvas.setPosY(y);
    GameCanvas.setPosZ(heading);
    if (reset) {
      CannonWeapon.freshStart = true;
      CannonWeapon.stage = 0;
      CannonWeapon.rounds = 0;
    } else {
      CannonWeapon.freshStart = false;
      CannonWeapon.stage = 2;
      CannonWeapon.rounds = 9;
    }
    CannonWeapon.lockedTarget = null;
    CannonWeapon.lastHit = null;
    CannonWeapon.firing = false;
    // A new Counter and a new Label replace the old ones on every call.
    CannonWeapon.counter = new Counter();
    CannonWeapon.statusLabel = new Label();
    CannonWeapon.reloading = false;
  }

  /**
   * Only the head is dropped; the units keep their next links.
   */
  private static void clearUnits() {
    units = null;
  }

  // Units form a singly linked list; new ones go to the front
  public static void addUnit(Unit u) {
    u.next = units;
    units = u;
  }

  /**
   * Walks c forward until c.next is u and then bypasses u. If u is not in the list, the walk ends
   * at the tail, whose next is null, and nothing changes. The list must not be empty.
   */
  public static void removeUnit(Unit u) {
    Unit c = units;
    if (c == u) {
      units = units.next;
    } else {
      for (; c.next != null && c.next != u; c = c.next) {}
    }
    if (c.next != null)
      c.next = c.next.next;
  }

  /**
   * Starts a new traversal from the head. The list must not be empty because the head is tested
   * directly; loadLevel always adds the player.
   */
  public static Unit firstUnitInView() {
    iterator = units;
    if (isInView(units)) {
      return units;
    }
    return nextUnitInView();
  }

  /**
   * Advances before testing, so the unit returned last time is never returned again. Returns null
   * at the end of the list and on every later call.
   */
  public static Unit nextUnitInView()
  {
    if (iterator == null) {
      return null;
    }
    do
    {
      iterator = iterator.next;
    } while ((iterator != null) && (!isInView(iterator)));
    return iterator;
  }

  /**
   * A square window with strict bounds. With viewRange 140 and posX 100, an object at x 239 (dx
   * 139) is in view and one at x 240 (dx 140) is not.
   */
  private static final boolean isInView(GameObject r)
  {
    int dx = r.getX() - GameCanvas.posX;
    if (dx < 0)
      dx = -dx;
    int dy = r.getY() - GameCanvas.posY;
    if (dy < 0)
      dy = -dy;
    if ((dx < viewRange) && (dy < viewRange))
      return true;
    return false;
  }

  public static final void drawWorld(Graphics g)
  {
    // The tower is drawn only when its distance from the camera lies in a band; with viewRange 140
    // that band is 829 to 1162.
    int distance = GameUtil.distance(tower.worldX, tower.worldY, GameCanvas.posX, GameCanvas.posY);
    if ((distance > 968 - viewRange) && (distance < 1023 + viewRange))
      tower.draw(g);

    polylines[0].draw(g);
    polylines[1].draw(g);
    polylines[2].draw(g);
    polylines[3].draw(g);
    polylines[4].draw(g);
    // The boss is visible from twice the normal range
    viewRange *= 2;
    if (isInView(boss)) {
      boss.draw(g);
    }
    viewRange /= 2;
  }

  /**
   * The binary search moves low past indices whose x is at or left of seek. Those entries are at
   * least viewRange + VIEW_MARGIN left of the camera and cannot be in view, so no visible entry is
   * skipped. The linear scan that follows runs to the end of the array without an x cutoff.
   */
  public static final GameObject firstObstacleInView()
  {
    cursor = 0;

    int low = 0;
    int high = obstacleCount - 1;
    // Example: posX 500 and viewRange 140 give seek = 500 - 140 - 48 = 312.
    int seek = GameCanvas.posX - viewRange - VIEW_MARGIN;
    while (low < high - 1) {
      int mid = (low + high) / 2;
      // When obstacleCount is 0, high is -1 and this loop never runs, so the scan finds nothing
      // and the method returns null.
      if (obstacles[mid].worldX > seek)
        high = mid;
      else {
        low = mid + 1;
      }
    }
    cursor = low;
    while ((cursor < obstacleCount) && (!isInView(obstacles[cursor]))) {
      cursor += 1;
    }
    if (cursor < obstacleCount) {
      return obstacles[cursor];
    }
    return null;
  }

  /**
   * Resumes just after the entry returned last, so firstObstacleInView must be called first to
   * position the cursor.
   */
  public static GameObject nextObstacleInView()
  {
    // The cursor is shared with the decor lookups, so an obstacle pass and a decor pass must not
    // be interleaved. The scan stops early once an entry lies past posX + viewRange + VIEW_MARGIN,
    // because the list is sorted by x and nothing further right can be in view.
    cursor += 1;
    // Example: posX 500 and viewRange 140 give limit 688; the first entry with x above 688 that is
    // not in view ends the scan.
    int limit = GameCanvas.posX + viewRange + VIEW_MARGIN;
    while ((cursor < obstacleCount) && (!isInView(obstacles[cursor]))) {
      if (obstacles[cursor].worldX > limit) {
        return null;
      }
      cursor += 1;
    }
    if (cursor < obstacleCount) {
      return obstacles[cursor];
    }
    return null;
  }

  /**
   * Same binary-search-then-scan scheme as firstObstacleInView, but over decor; it resets the
   * shared cursor.
   */
  public static final GameObject firstDecorInView()
  {
    cursor = 0;

    int low = 0;
    int high = decorCount - 1;
    int seek = GameCanvas.posX - viewRange - VIEW_MARGIN;
    while (low < high - 1) {
      int mid = (low + high) / 2;
      if (decor[mid].worldX > seek)
        high = mid;
      else {
        low = mid + 1;
      }
    }
    cursor = low;
    while ((cursor < decorCount) && (!isInView(decor[cursor]))) {
      cursor += 1;
    }
    if (cursor < decorCount) {
      return decor[cursor];
    }
    return null;
  }

  /**
   * Continues a decor pass from the shared cursor and stops once an entry lies past the right x
   * limit; firstDecorInView must run first.
   */
  public static GameObject nextDecorInView()
  {
    cursor += 1;
    int limit = GameCanvas.posX + viewRange + VIEW_MARGIN;
    while ((cursor < decorCount) && (!isInView(decor[cursor]))) {
      if (decor[cursor].worldX > limit) {
        return null;
      }
      cursor += 1;
    }
    if (cursor < decorCount) {
      return decor[cursor];
    }
    return null;
  }

  /**
   * A dead or absent companion is not linked. A live one is placed 30 units right of and 10 units
   * below the player, for example at (130, 60) when the player is at (100, 50).
   */
  public static void attachCompanion()
  {
    if ((companion != null) && (companion.health > 0)) {
      addUnit(companion);
      companion.setPosition(player.getX() + 30, player.getY() + 10);
    }
  }

  /**
   * Unlinks the companion whenever it exists, whatever its health; removeUnit leaves the list
   * unchanged if it was not linked.
   */
  public static void detachCompanion()
  {
    if (companion != null)
      removeUnit(companion);
  }

  // Tests the object's centre and its four corners against obstacles, then boss, tower and units
  public static GameObject findCollision(GameObject obj, int radius)
  {
    // Obstacles are tested in array order and the first hit wins. Example: radius 8 at (100, 50)
    // tests (100, 50), (108, 58), (92, 58), (108, 42) and (92, 42).
    int i;
    for (i = 0; (i < obstacleCount)
        && (!obstacles[i].containsPoint(obj.getX(), obj.getY()))
        && (!obstacles[i].containsPoint(obj.getX() + radius, obj.getY() + radius))
        && (!obstacles[i].containsPoint(obj.getX() - radius, obj.getY() + radius))
        && (!obstacles[i].containsPoint(obj.getX() + radius, obj.getY() - radius))
        && (!obstacles[i].containsPoint(obj.getX() - radius, obj.getY() - radius)); i++) {}
    if (i < obstacleCount) {
      return obstacles[i];
    }
    // The boss and the tower are tested only at the object's centre.
    if (boss.containsPoint(obj.worldX, obj.worldY)) {
      return boss;
    }
    if (tower.containsPoint(obj.worldX, obj.worldY)) {
      return tower;
    }
    Unit w;
    // Units are tested only at the centre point, and obj itself is skipped so a unit never
    // collides with itself.
    for (w = units; (w != null) && ((!w.containsPoint(obj.getX(), obj.getY())) || (w == obj)); w = w.next) {}
    if (w != null) {
      return w;
    }
    return null;
  }

  /**
   * Only units inside the view window are updated, so units off screen do not change this frame.
   * Markers then follow their pointers and any pending sound is played.
   */
  public static void updateObjects()
  {
    for (Unit o = firstUnitInView(); o != null; o = nextUnitInView()) {
      o.update();
    }
    if (pointer.isActive())
      marker.setPosition(pointer.worldX, pointer.worldY);
    else {
      marker.setPosition(-1, -1);
    }
    if (followedPointer.isActive())
      followedMarker.setPosition(followedPointer.worldX, followedPointer.worldY);
    else {
      followedMarker.setPosition(-1, -1);
    }
    GameUtil.playPendingSound();
  }

  /**
   * Expired pointers are released first; on levels 3 and 6 the four turrets stored at fixed
   * levelUnits slots are then advanced.
   */
  public static void updateLevelState() {
    releasePointers();
    if (GameState.level == 3) {
      ((Turret) levelUnits[2]).advance();
      ((Turret) levelUnits[3]).advance();
      ((Turret) levelUnits[4]).advance();
      ((Turret) levelUnits[5]).advance();
    }
    if (GameState.level == 6) {
      ((Turret) levelUnits[1]).advance();
      ((Turret) levelUnits[2]).advance();
      ((Turret) levelUnits[3]).advance();
      ((Turret) levelUnits[4]).advance();
    }
  }

  /**
   * A touch whose trigger is GameCanvas.activeUnit goes to followedPointer and any other touch
   * goes to pointer. A touch is ignored while its pointer is still active, which also keeps that
   * pointer from being linked twice.
   */
  public static void recordTouch(int x, int y, Unit trigger) {
    if (trigger == GameCanvas.activeUnit) {
      if (!followedPointer.isActive()) {
        followedPointer.start(x, y, trigger);
        addUnit(followedPointer);
      }
    }
    else if (!pointer.isActive()) {
      pointer.start(x, y, trigger);
      addUnit(pointer);
    }
  }

  /**
   * tick returning false marks the pointer as finished, and only then is it unlinked;
   * updateObjects then parks its marker at (-1, -1).
   */
  public static void releasePointers() {
    if ((pointer.isActive()) && (!pointer.tick())) {
      removeUnit(pointer);
    }
    if ((followedPointer.isActive()) && (!followedPointer.tick())) {
      removeUnit(followedPointer);
    }
  }

  // True when two angles in degrees lie within margin of each other, wrapping at 360
  private static boolean anglesClose(int a1, int a2, int margin)
  {
    // Example: a1 350, a2 10, margin 40: the direct gap 340 is too large, but 10 + 360 - 350 = 20
    // is within 40, so the result is true. Inputs are expected to lie between 0 and 359.
    int ahi;
    int alo;
    if (a1 > a2)
    {
      ahi = a1;
      alo = a2;
    }
    else
    {
      ahi = a2;
      alo = a1;
    }
    if (ahi - alo <= margin)
      return true;
    if (alo + 360 - ahi <= margin) {
      return true;
    }
    return false;
  }

  // Nearest live unit within range whose bearing from source lies close to the given direction
  public static Unit findTarget(Unit source, int direction) {
    // The player, the companion and destroyed units are never chosen, and a candidate must be more
    // than 20 units away and no farther than viewRange.
    bestTarget = null;
    Unit candidate = units;
    int bestBearing = 0;
    int maxSpread = 40;
    for (; candidate != null; candidate = candidate.next) {
      if ((candidate != player) && (candidate != companion) && (!candidate.isDestroyed())) {
        int d = GameUtil.distance(source.getX(), source.getY(), candidate.getX(), candidate.getY());
        if ((d <= viewRange) && (d > 20))
        {
          int dir;
          // A negative direction means the side of the source: heading + 90, wrapped. Example:
          // heading 300 gives 390 % 360 = 30.
          if (direction >= 0)
            dir = direction;
          else
            dir = (source.getHeading() + 90) % 360;
          // The bearing is the negated aimAt result, wrapped into 0 to 359; aimAt returning 45
          // gives -45 and then 315.
          int diff = -GameUtil.aimAt(source.getX(), source.getY(), candidate.getX(), candidate.getY(), source.getHeading());
          if (diff < 0)
            diff = 360 + diff;
          if (anglesClose(diff, dir, maxSpread))
          {
            if (bestTarget != null) {
              bestBearing = -GameUtil.aimAt(source.getX(), source.getY(), bestTarget.getX(), bestTarget.getY(), source.getHeading());
            }
            // The candidate replaces the current best when there is no best yet, the best is
            // destroyed, the candidate is no farther (ties go to the later unit in the list), or
            // the best's bearing is no longer within 40 degrees of dir.
            if ((bestTarget == null) || (bestTarget.isDestroyed()) || (bestDistance >= d) || (!anglesClose(bestBearing, dir, maxSpread))) {
              bestDistance = d;
              bestTarget = candidate;
            }
          }
        }
      }
    }
    // Returns the chosen unit, or null when no unit passed all the filters.
    if (bestTarget != null) {
      return bestTarget;
    }
    if (bestTarget != null) {
      return bestTarget;
    }
    return null;
  }
}
