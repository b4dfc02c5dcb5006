import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RainbowStrikerEE extends MIDlet {

	private Display display;
	static GameCanvas gameCanvas;// 游戏主场景
	public static int startCount = 0;// 启动次数
	private Thread gameThread;// 整个游戏线程
	private boolean resumed;// 再次显示时恢复游戏

	public void startApp() {
		// Only the first start shows the help screen; later starts after a pause go straight back
		// to the game canvas, on a thread of their own, as showCanvas waits for it to be shown.
		if (startCount == 0) {
			new HelpCanvas(this, 0).startThread();
			startCount++;
		} else
			new Thread() {
				public void run() {
					showCanvas();
				}
			}.start();
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
	}

	public void resumeGame() {
		gameCanvas.resume();
	}

	public void initGame() {
		resumed = false;
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas(this);
		gameThread = new Thread(gameCanvas);
		gameThread.start();
	}

	public void showCanvas() {
		display.setCurrent(gameCanvas);
		// Blocks the calling thread in 100 ms steps until the canvas is really on screen, so the
		// resume below only runs once it is visible.
		while (!gameCanvas.isShown()) {
			try {
				Thread.sleep(100L);
			} catch (Exception exception) {
			}
		}
		// The first show after initGame only displays the canvas; later shows also call resume.
		if (resumed)
			resumeGame();
		resumed = true;
	}

	public void startGame() {
		initGame();
	}

	public void showDisplay() {
		showCanvas();
	}
}
