/*
 * Static helpers shared by the game: fixed-point trigonometry from a quarter-wave sine table,
 * angle search for aiming, integer square root, clipped sprite-sheet drawing, text wrapping, a
 * one-slot sound and vibration queue, and the radar map. Sound works in two steps: queueSound()
 * and triggerVibration() record a request during the frame, and playPendingSound() plays it and
 * clears the slot. Clipped drawing resets the clip to the whole screen afterwards, so the caller's
 * earlier clip is not kept. setMidlet() must run before a vibration is played.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameUtil {

	/**
	 * Screen size used as the wrapping width and for resetting the clip after clipped drawing.
	 */
	public static int screenWidth = 132;
	
	public static int screenHeight = 176;

	private static final boolean enabled = true;

	/** 乱数  */
	private static final Random random = new Random(System.currentTimeMillis());

	/** 字库  */
	public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** 字库  */
	public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	/** 颜色代码  */
	public static final int colorCode = 0xb0954e;

	// 设置功能
	public static final Settings settings = new Settings(); 
	
    // 正弦表（0〜90度，以2^20为1）
    private static final int[] sinTable = {0, 18300, 36594, 54878, 73144, 91389, 109606, 127789, 145933, 164033, 182083,
            200077, 218011, 235878, 253673, 271391, 289026, 306573, 324027, 341382, 358634, 375776, 392803, 409711,
            426494, 443147, 459665, 476043, 492276, 508359, 524287, 540056, 555660, 571095, 586356, 601438, 616337,
            631048, 645567, 659890, 674011, 687927, 701634, 715127, 728402, 741455, 754282, 766879, 779243, 791370,
            803255, 814896, 826289, 837430, 848315, 858943, 869308, 879409, 889242, 898805, 908093, 917105, 925837,
            934288, 942453, 950332, 957921, 965219, 972222, 978930, 985339, 991448, 997255, 1002758, 1007955, 1012846,
            1017428, 1021701, 1025662, 1029310, 1032645, 1035666, 1038371, 1040760, 1042831, 1044585, 1046021, 1047138,
            1047937, 1048416, 1048576};

	/***************************  声音、振动等控制  ***************************/
	/** 静音标志  */
	public static boolean soundEnabled = true;

	/** 
	 * 振动开关
	 */
	public static boolean vibrateEnabled = true;

	/** 声音种类 */
	public static final int soundNone = 0;
	/**
	 * Lower numbers win: queueSound keeps the smallest value requested since the last playback,
	 * and soundIdle (7) means nothing is waiting.
	 */
	public static final int soundShot = 1;
	public static final int soundExplode = 2;
	public static final int soundHit = 3;
	public static final int soundBuild = 4;
	public static final int soundAlarm = 5;
	public static final int soundWarn = 6;
	public static final int soundIdle = 7;

	/** 待发声的声音  */
	public static int pendingSound = soundIdle;

	/** 振动标志  */
	public static boolean vibratePending = false;

	// 声
	private static Player bgmPlayer;
	private static Player sfxPlayer;
	private static Player bossPlayer;
	private static Player alarmPlayer;
	private static Player warnPlayer;
	private static Player idlePlayer;


	//游戏主类
	private static DeltaCorpsMIDlet midlet;

	/**暂停判定 */
	public static boolean paused = false;

	/** 雷达坐标  */
	static final int originX = 6;
	static final int originY = 28;


	/** 雷达长度 */
	static final int fieldSize = 120;

	/** 闪烁开关 */
	static boolean blink;

	/** 十字标记的位置  */
	private static int crossX = -10;
	private static int crossY = -10;


	/**
	 * 图像裁剪等绘制
	 */
	public static void drawFrame(Graphics g, Image playerImage,
			int posX, int posY, int frameIndex, int frameCount, int columns)
	{
		// 对象图形
		int sheetH = playerImage.getHeight();
		// Frames sit side by side, each sheetW / columns wide, and frameIndex wraps modulo
		// columns. The clip is one frame wide and centred on posX, and the sheet is shifted left
		// so the chosen frame falls inside it. For example,
		// width 128 with 8 columns and frame 3 gives frameW 16 and a sheet x of posX - 8 - 48.
		// Afterwards the clip is reset to the full screen, not to what it was before.
		int sheetW = playerImage.getWidth();

		// 図形フレームの大きさ
		int frameW = (sheetW / columns);

		// 現在表示しているフレーム
		int currentFrame = frameIndex % columns;

		// 設定
		g.setClip(posX - (frameW >> 1), posY - (sheetH >> 1), frameW , sheetH);

		// 描画
		g.drawImage(playerImage, posX - (frameW >> 1) - (currentFrame * frameW), posY, Graphics.LEFT | Graphics.VCENTER);

		//清除
		g.setClip(0, 0, screenWidth, screenHeight); 
	}

	/**
	 * 图像裁剪等绘制
	 */
	public static void drawFrameCentered(Graphics g, Image playerImage, int posX,
			int posY, int frameIndex, int frameCount)
	{
		// Uses frameCount as the column count, for sheets that hold all frames in a single row.
		drawFrame(g, playerImage, posX, posY, frameIndex, frameCount, frameCount);
	}

	/**
	 * 图像裁剪绘制
	 */
	public static void drawClipped(Graphics g, Image playerImage, int offsetX, int offsetY, int clipX, int clipY, int clipW, int clipH)
	{
		// 设定
		g.setClip(offsetX, offsetY, clipW, clipH);

		// 描画
		g.drawImage(playerImage, offsetX - clipX, offsetY - clipY, Graphics.TOP | Graphics.LEFT);

		//清除
		g.setClip(0, 0, screenWidth, screenHeight); 
	}


	/**
	 * 图像裁剪等绘制
	 */
	public static void drawSheetFrame(Graphics g, Image playerImage, int posX, int posY, int frameIndex, int columns, int anchor)
	{
		// 对象图形
		int sheetH = playerImage.getHeight();
		// Unlike drawFrame, frameIndex is not wrapped, so it must be below columns. The anchor
		// goes straight to drawImage while the clip stays centred on posX and posY.
		int sheetW = playerImage.getWidth();

		// 図形フレームの大きさ
		int frameW = (sheetW / columns);

		// 設定
		g.setClip(posX - (frameW >> 1), posY - (sheetH >> 1), frameW , sheetH);

		// 描画
		g.drawImage(playerImage, posX - (frameW >> 1) - (frameIndex * frameW), posY, anchor);

		//清除
		g.setClip(0, 0, screenWidth, screenHeight); 
	}

	/**
	 * 规范化角度
	 */
	public static int normalizeAngle(int angle) {
		// Java's % keeps the dividend's sign, so -30 stays -30 and is then lifted to 330; 720
		// becomes 0.
		angle = angle % 360;
		if (angle < 0) angle = 360 + angle;
		return angle;
	}

	/**
	 * 判断是顺时针还是逆时针
	 */
	public static int orientation(int x1, int y1, int x2, int y2, int x3, int y3) {
		// Sign of the cross product of (p2 - p1) and (p3 - p1): +1 and -1 tell which side of the
		// line p1-p2 the point p3 lies on, and 0 means collinear.
		long rs = (x2 - x1) * (y3 - y1) - (x3 - x1) * (y2 - y1);
		if (rs > 0) return +1;
		else if (rs < 0) return -1;
		else return 0;
	}

	/**
	 * 根据角度做cos投影
	 */
	public static int projectX(int x, int angle) {
		// Addition binds before the shift, so this is x plus cos/2^17. Given the 2^20 scale, that
		// is a point 8 units from x along the angle: angle 0 gives x + 8, and angle 180 gives x -
		// 8.
		return (x << 17) + cosFixed(angle) >> 17;
	}

	/**
	 * 根据角度做sin投影
	 */
	public static int projectY(int y, int angle) {
		// Same construction with sine: angle 90 gives y + 8, and angle 270 gives y - 8.
		return (y << 17) + sinFixed(angle) >> 17;
	}

	/**
	 * 寻找最佳射击角度
	 */
	public static int aimAt(int x1, int y1, int x2, int y2, int startAngle) {
		// The probe step is RotatingSprite's angle step, so the bracket is one sprite frame wide.
		return searchAngle(x1, y1, x2, y2, startAngle, RotatingSprite.getAngleStep());
	}

	/**
	 * 寻找最佳射击角度
	 */
	public static int searchAngle(int x1, int y1, int x2, int y2, int startAngle, int delta) {
		// Brackets the direction to (x2, y2) between two probe angles delta apart, starting around
		// startAngle. While both probe points lie on the same side of the line to the target, the
		// bracket moves one delta in the direction the sign gives. The loop ends once the line passes
		// between the probes or a probe is collinear. Angles may go negative here; sinIndex folds
		// them back.
		int angle = startAngle - (delta >> 1);
		int nextAngle = (angle + delta) % 360;
		int step = delta;
		int probeX = projectX(x1, angle);
		int probeY = projectY(y1, angle);
		int side = orientation(x1, y1, x2, y2, probeX, probeY);
		int nextSide = orientation(x1, y1, x2, y2, projectX(x1, nextAngle), projectY(y1, nextAngle));
		while (side * nextSide > 0) {
			side = nextSide;
			angle = nextAngle;
			step = -side * delta;
			nextAngle = (nextAngle + step) % 360;
			probeX = projectX(x1, nextAngle);
			probeY = projectY(y1, nextAngle);
			nextSide = orientation(x1, y1, x2, y2, probeX, probeY);
		}
		// If the target is more than 20 units away (summed x and y distance) and the final probe
		// lies farther from it than the start point, the bracket points away from the target and
		// is turned by 180 degrees.
		if ((absDiff(x2, x1) + absDiff(y2, y1)) > 20 && (absDiff(x2, x1) + absDiff(y2, y1)) < (absDiff(x2, probeX) + absDiff(y2, probeY))) {
			angle = (angle + 180) % 360;
		}
		// Returns the centre of the bracket, which reaches from angle one step towards nextAngle.
		return angle + step / 2;
	}

	/**
	 * 距离估算
	 */
	public  static int isqrt(final int n) {
		// Doubles high until its square reaches n, then bisects between low and high, and finally
		// picks whichever square is nearer n. For n = 10 the doubling stops at 4, bisection leaves
		// 3 and 4, and 3 is returned because 10 - 9 is less than 16 - 10. n = 0 returns 0.
		int low = 0;
		int high = 1;
		while (high * high < n) {
			low = high;
			high <<= 1;
		}

		while ((high - low) > 1) {
			int m = low + ((high - low) >> 1);
			if (m * m < n) { low = m; }
			else { high = m; }
		}
		if (high * high - n > n - low * low) {
			high = low;
		}
		return high;
	}

	/**
	 *得到距离
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		// Euclidean distance, rounded to the nearest integer by isqrt.
		return isqrt((x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2));
	}

	/**
	 * 求绝对值
	 */
	public static int absDiff(int a, int b) {
		return Math.abs(a-b);
	}

	/**
	 * 随机数
	 */
	public static int randomInt(int bound) {
		// A negative value is negated by two's complement before the remainder, so -17 with bound
		// 10 gives 7.
		int r = random.nextInt();

		if (r < 0) r = ~r + 1;

		r = r % bound;
		return r;
	}

	/**
	 * 按画面宽度分行
	 */
	public static final String[] wrapText(final String text) {
		// Breaks text at spaces and at '^', which always forces a new line. Each candidate break
		// is measured from the current line start. Past screenWidth - 20 pixels (112 at the
		// default 132), the line ends after the previous candidate; a word alone on its line stays whole.
		int textLength = text.length();
		// Holds the start index of each line plus one closing entry, so at most 299 lines fit.
		int[] indices = new int[300];
		// The last candidate break, first as if one stood just before the text.
		int index = -1;
		int lineCount = 1;
		int last = 0;
		int charWidth = 0;
		int currentWidth = 0;
		int spaceIndex = 0;

		indices[0] = 0;

		for (int i = 0; i < textLength; i++) {
			char c = text.charAt(i);
			if (c == '^' || c == ' ' || i + 1 == textLength) {
				spaceIndex = index;
				index = i;
				currentWidth = settings.substringWidth(text, last, index - last);

				// spaceIndex + 1 > last requires the previous candidate to lie within the current
				// line; without it, a single word wider than the limit would produce an empty
				// line.
				if (currentWidth > screenWidth - 20 && spaceIndex + 1 > last) {
					indices[lineCount ++] = spaceIndex + 1;
					last = spaceIndex + 1;
					if (c == '^') {
						indices[lineCount ++] = index + 1;
						last = index + 1;
					}
				} else if (c == '^') {
					indices[lineCount ++] = index + 1;
					last = index + 1;
				}
			}
		}

		// The closing entry is one past the end, so the shared end - 1 in substring drops each
		// line's break character yet keeps the last character of the text. For "AB^CD" the starts
		// are 0 and 3 with closing entry 6, giving "AB" and "CD".
		indices[lineCount] = textLength + 1;

		String[] result = new String[lineCount];

		for (index = 0; index < lineCount; index++) 
			result[index] = text.substring(indices[index], indices[index + 1]-1);

		return result;
	}
	
	
	/**
     * 正弦表の添字を算出します（負なら符号反転）。
     */
    private static int sinIndex(int angle){

    	// Returns a table index from 0 to 90, negated when the sine is negative: 120 gives 60, 200
    	// gives -20 and 300 gives -60.
    	angle = angle%360;

        if(angle<0){
        	angle = angle+360;
        }

        if (angle<=90) {
            return angle;
        } else if (angle<=180) {
            return 180-angle;
        } else if (angle<=270) {
        	return -(angle-180);
        }
        
        return -(360-angle);
    }

    public static int sinFixed(int angle) {
        int index = sinIndex(angle);
        if (index < 0) {
            return -sinTable[-index];
        }
        return sinTable[index];
    }

    public static int cosFixed(int angle) {
        // Cosine is taken as the sine of the angle plus 90 degrees.
        int index = sinIndex(angle + 90);
        if (index < 0) {
            return -sinTable[-index];
        }
        return sinTable[index];
    }

    /**
     * Combines the offsets from (x1, y1) with the table sine and cosine. Each product is shifted
     * right by 20 to undo the 2^20 scale, so angle 0 returns x unchanged.
     */
    public static long projectPoint(int x, int y, int x1, int y1, int angle){
        // x1 + sin(a)*(y1 - y) + cos(a)*(x - x1)
        long yx = (long)(y1 - y)*sinFixed(angle) >> 20;
        long xy = (long)(x - x1)*cosFixed(angle) >> 20;

        return x1 + yx + xy;
    }

    /**
     * Companion to projectPoint for the second coordinate; at angle 0 it returns y1 - (y1 - y) =
     * y.
     */
    public static long projectPointAlt(int x, int y, int x1, int y1, int angle){
        // y1 - cos(a)*(y1 - y) + sin(a)*(x - x1)
        long y1cos = (long)(y1 - y)*cosFixed(angle) >> 20;
        long x1sin = (long)(x - x1)*sinFixed(angle) >> 20;

        long yx = y1-y1cos; 

        return x1sin+yx;
    }


	/**
	 * 游戏主类の初期化
	 */
	public static void setMidlet(DeltaCorpsMIDlet g) {
		// playPendingSound reads midlet.display to vibrate, so this must be set first.
		midlet = g;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// 功能说明 : 音の再生                                                           //
	///////////////////////////////////////////////////////////////////////////////////
	/**
	 * サウンド再生の予約
	 */
	public static void queueSound(int sound) {
		// With sound off, requests are dropped, but a pending vibration is still played.
		if (!soundEnabled) return;
		if (sound < pendingSound) pendingSound = sound;  
	}


	///////////////////////////////////////////////////////////////////////////////////
	// 功能说明 : 音再生                                                             //
	///////////////////////////////////////////////////////////////////////////////////
	/**
	 * 音の再生
	 */
	public static void playPendingSound() {

		// 振動
		if (vibratePending) {
			try {
				// Vibrates for 250 ms; failures are swallowed so the tone still plays.
				midlet.display.vibrate(250);
			} catch (IllegalStateException e) {
			} catch (Exception e) {
				// ignore
			}
			vibratePending = false;
		}
		try {
			// Each request is a 100 ms tone at volume 70 through Manager.playTone. soundIdle has
			// no case, so an empty slot plays nothing.
			switch (pendingSound) {
			case soundNone:
				Manager.playTone(90, 100, 70);
				break;
			case soundShot:
				// 発射
				Manager.playTone(70, 100, 70);
				break;
			case soundExplode:
				// 爆発
				Manager.playTone(100, 100, 70);
				break;
			case soundHit:
				Manager.playTone(90, 100, 70);
				break;
			case soundBuild:
				Manager.playTone(100, 100, 70);
				break;
			case soundAlarm:
				Manager.playTone(90, 100, 70);
				break;
			case soundWarn:
				Manager.playTone(100, 100, 70);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing to soundIdle lets the next frame's requests of any priority take the slot.
		pendingSound = soundIdle;
	}


	public static void resetTimers()
	{
	}
 
	public static void initAudio() {
	}

	public static void updateTimers() {
	}

	public static void tickFrame() {
	}

	public static void flushAudio() {
	}

	/** 炮弹音效处理
	 */
	public static void queueShotSound() {
		queueSound(GameUtil.soundShot);
	}

	/** 击中音效处理
	 */
	public static void queueHitSound() {
		queueSound(GameUtil.soundHit);
	}


	/** 开关震动  
	 */
	public static final void triggerVibration(final int avibeHit, final int vibeDelay) {
		// Only raises the flag; the vibration happens at the next playPendingSound.
		if (vibrateEnabled) {
			vibratePending = true;
		}
	}




	/**
	 * 设定雷达
	 */
	public static void drawRadar(final Graphics g) 
	{
		final int RADAR_SIZE_X = 120;
		final int RADAR_SIZE_Y = 120;

		final int RADAR_OFFSET_X = 6;
		final int RADAR_OFFSET_Y = 28;

		final int RADAR_CENTER_X = -1050;
		final int RADAR_CENTER_Y = 2110;

		// 设定（雷达背景）
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(0);
		// A 2-pixel black border is filled around the field before the field colour, and all map
		// drawing after it is clipped to the field.
		g.fillRect(RADAR_OFFSET_X - 2, RADAR_OFFSET_Y - 2, RADAR_SIZE_X + 4, RADAR_SIZE_Y + 4);
		g.setColor(0xcfa750);
		g.fillRect(RADAR_OFFSET_X, RADAR_OFFSET_Y, RADAR_SIZE_X, RADAR_SIZE_Y);

		// 雷达显示
		g.setClip(RADAR_OFFSET_X, RADAR_OFFSET_Y, RADAR_SIZE_X, RADAR_SIZE_Y);

		// 海域の绘制
		g.setColor(0x5599ff);
		int centerX = radarX(RADAR_CENTER_X);
		int centerY = radarY(RADAR_CENTER_Y);
		int radius = radarScale(1023);
		// The disc is filled twice, the second time 3 pixels smaller in the field colour, leaving
		// a 3-pixel ring in the first colour.
		g.fillArc(centerX - radius, centerY - radius, 2 * radius, 2 * radius, 0, 360);

		g.setColor(0xcfa750);
		g.fillArc(centerX - radius + 3, centerY - radius + 3, 2 * radius - 6, 2 * radius - 6, 0, 360);

		// 装饰点显示
		g.setColor(0xeeaf00);
		for (int i = 0; i < GameCanvas2.decor.length; i++) {
			g.fillArc(radarX(GameCanvas2.decor[i].worldX) -1, 
					radarY(GameCanvas2.decor[i].worldY) -1, 3, 3, 0, 360);
		}

		// 节点显示
		g.setColor(0x238603);
		for (int i = 0; i < GameCanvas2.obstacles.length; i++) {
			g.fillArc(radarX(GameCanvas2.obstacles[i].worldX) -1,
					radarY(GameCanvas2.obstacles[i].worldY) -1, 3, 3, 0, 360);
		}

		// 固定地点的显示
		centerX = radarX(-978);
		centerY = radarY(1070);
		g.setColor(0);
		g.fillRect(centerX - 2, centerY, 4, 4);

		// 折线显示
		g.setColor(0xaa5500);
		for (int i = 0; i < GameCanvas2.polylines.length; i++) {
			// points holds flat x, y pairs, and each consecutive pair of points is joined by one
			// line.
			Polyline shape = GameCanvas2.polylines[i];
			int x0 = radarX(shape.points[0]);
			int y0 = radarY(shape.points[1]);
			for (int j = 2; j < shape.points.length; j += 2) {
				int x1 = radarX(shape.points[j]);
				int y1 = radarY(shape.points[j + 1]);
				g.drawLine(x0, y0, x1, y1);
				x0 = x1;
				y0 = y1;
			}
		}

		g.setStrokeStyle(Graphics.DOTTED);
		g.setColor(0x7e7560);
		g.drawRect(RADAR_OFFSET_X, RADAR_OFFSET_Y, RADAR_SIZE_X - 1, RADAR_SIZE_Y - 1);


		// 敌人的一群の数の表示
		for (Unit i = GameCanvas2.units; i != null; i = i.next) {
			// 自分自身、视点、死者以外
			if (i == GameCanvas2.player || i == GameCanvas2.companion || i.isDestroyed()) continue;

			int cx = radarX(i.worldX);
			int cy = radarY(i.worldY);

			g.setColor(0xff0000);
			g.fillArc(
					cx - 1,
					cy - 1,
					3, 3, 0, 360);
		}

		// BOSS位置の表示
		g.setStrokeStyle(Graphics.SOLID);
		// The boss is drawn as a square with a small outlined dot on each corner.
		centerX = radarX(GameCanvas2.boss.worldX);
		centerY = radarY(GameCanvas2.boss.worldY);
		radius = 3;
		g.setColor(0x24c5c7);
		g.fillRect(centerX - radius, centerY - radius, 2 * radius, 2 * radius);
		g.setColor(0x000000);
		g.drawRect(centerX - radius, centerY - radius, 2 * radius, 2 * radius); 

		g.setColor(0x24c5c7);
		g.fillArc(centerX - radius - 1, centerY - radius - 1, 3, 3, 0, 360);
		g.fillArc(centerX + radius - 1, centerY + radius - 1, 3, 3, 0, 360);
		g.fillArc(centerX - radius - 1, centerY + radius - 1, 3, 3, 0, 360);      
		g.fillArc(centerX + radius - 1, centerY - radius - 1, 3, 3, 0, 360); 

		g.setColor(0x000000);
		g.drawArc(centerX - radius - 1, centerY - radius - 1, 3, 3, 0, 360);
		g.drawArc(centerX + radius - 1, centerY + radius - 1, 3, 3, 0, 360);
		g.drawArc(centerX - radius - 1, centerY + radius - 1, 3, 3, 0, 360);      
		g.drawArc(centerX + radius - 1, centerY - radius - 1, 3, 3, 0, 360); 


		// 绘制十字标记
		centerX = crossX;
		centerY = crossY;
		radius = 2;
		g.setColor(0xFFFFFF);  
		g.fillArc(centerX - radius, centerY - radius, 5, 5, 0, 360);

		if (blink) {
			g.setColor(0x00);
		} else {
			g.setColor(0xFF0000);
		}
		g.drawLine(centerX - radius, 
				centerY - radius, 
				centerX + radius, 
				centerY + radius); 

		g.drawLine(centerX - radius, 
				centerY + radius, 
				centerX + radius, 
				centerY - radius); 

		// 解除裁剪
		g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

		// The clip is lifted before the player and companion markers, so these can draw outside
		// the field. They appear only on every other call, when blink is true.
		if (blink) {
			// 绘制玩家位置
			centerX = radarX(GameCanvas2.player.worldX);
			centerY = radarY(GameCanvas2.player.worldY);
			radius = 2;
			g.setColor(0x1521bc);
			g.fillArc(centerX - radius, 
					centerY - radius, 
					4, 4, 0, 360);

			// 视点位置显示
			if (GameCanvas2.companion != null) {
				centerX = radarX(GameCanvas2.companion.worldX);
				centerY = radarY(GameCanvas2.companion.worldY);
				g.fillArc(centerX - 2, 
						centerY - 2, 
						3, 3, 0, 360);

			}
		}

		// Flipping on each call makes the crosshair alternate between its two colours and the
		// player markers blink.
		blink = !blink;
	}

	private static int radarX(int x) {
		// World coordinates centred on 0 map into the 120-pixel field: 0 lands at pixel 66, and
		// worldSize / 2 at 126.
		return x * fieldSize / GameCanvas2.worldSize + fieldSize / 2 + originX;
	}

	private static int radarY(int y) {
		// Same mapping vertically with the 28-pixel top offset, so 0 lands at 88.
		return y * fieldSize / GameCanvas2.worldSize + fieldSize / 2 + originY;
	}

	private static int radarScale(int value) {
		return value * fieldSize / GameCanvas2.worldSize;
	}

	public static void setCrosshair(int x, int y) {
		// Converted now, so drawRadar can use the stored values directly.
		crossX = radarX(x);
		crossY = radarY(y);
	}

}
