/*
 * Boots the game: the constructor shows GameCanvas2 and sets up shared state, startApp then loads
 * records and save data into a GameCanvas and shows it once, and destroyApp writes the save back
 * before exiting. Pausing takes the same save-and-exit path.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class DeltaCorpsMIDlet extends MIDlet {

    public static DeltaCorpsMIDlet instance;

    /** 游戏画面 */
    GameCanvas gameScreen;
    GameCanvas2 mainCanvas;

    // 显示器
    Display display;

    /** 等待初始化 */
    private boolean initPending = true;

    /** 构造函数 */
    public DeltaCorpsMIDlet() {

        display = Display.getDisplay(this);

        // 主画面
        mainCanvas = new GameCanvas2(this);

        // 显示
        display.setCurrent(mainCanvas);

        GameCanvas2.initGame(this);

        instance = this;
        GameUtil.setMidlet(this);
        gameScreen = new GameCanvas(this);

    }

	/**
	 * 启动
	 */
	protected void startApp() {
		// The flag keeps a second startApp from reloading records over a game in progress.
		if (initPending) {
			// 读取游戏数据
			gameScreen.readRecord();

			// 载入存档
			gameScreen.loadSaveData();

			gameScreen.setHasSave(false);
			// 初始化进度
			gameScreen.startGame();

			// 显示游戏主画面
			display.setCurrent(gameScreen);

			// 初始化完成
			initPending = false;
		}

	}

	/**
	 * 暂停
	 */
	protected void pauseApp() {
		destroyApp(true);
	}

	/**
	 * 结束并退出
	 */
	protected void destroyApp(boolean unconditional) {

		// 保存配置
		final boolean soundState = gameScreen.soundOn;
		// loadSaveData overwrites these two settings, so they are kept here and put back before
		// the save is rebuilt.
		final boolean vibrationState = gameScreen.vibrationOn;

		// 读入存档
		gameScreen.loadSaveData();

		// 读回配置
		gameScreen.soundOn = soundState;
		gameScreen.vibrationOn = vibrationState;

		// 创建存档
		gameScreen.buildSaveData();

		// 保存游戏数据
		gameScreen.writeRecord();

		// 退出
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			// ignore
		}
		notifyDestroyed();
	}
}
