/*
 * Runs the game loop on its own thread behind a full-screen canvas. If any of three HelpCanvas
 * checks is true, the MIDlet ends at once. Otherwise the music starts, and in each 64 ms frame
 * while the canvas is shown, the keys gathered by keyPressed go to the help screen and the canvas
 * repaints. When HelpCanvas.state reaches 4, the music stops, the help screen resets and the
 * MIDlet ends.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// 游戏主场景
public class GameCanvas extends Canvas implements Runnable {

	static Font defaultFont = Font.getDefaultFont();
	private MIDlet midlet;
	private HelpCanvas keyHandler;// 接收按键并绘制的帮助画面
	private int pendingKeys;// 上一帧以来按下的键位
	private MidiPlayer midiPlayer = new MidiPlayer();

	public GameCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		keyHandler = new HelpCanvas(this);
	}

	public void run() {
		if (HelpCanvas.verifyConst4() || HelpCanvas.verifyConst7()
				|| HelpCanvas.verifyConst14()) {
			midlet.notifyDestroyed();
			return;
		}
		playMusic();
		while (HelpCanvas.state != 4) {
			long start = HelpCanvas.nowMillis();
			if (isShown()) {
				int keys;
				// Reads and clears the bits under keyPressed's lock, so a press that arrives
				// mid-frame waits for the next frame.
				synchronized (this) {
					keys = pendingKeys;
					pendingKeys = 0;
				}
				keyHandler.handleKey(keys);
				repaint();
				serviceRepaints();
			}
			// Pads each frame to 64 ms: a frame with 20 ms of work sleeps 44 ms.
			int spent = (int) (HelpCanvas.nowMillis() - start);
			if (spent < 64)
				try {
					Thread.sleep(64 - spent);
				} catch (Exception e) {
				}
		}
		MidiPlayer.stopAll();
		keyHandler.resetState();
		midlet.notifyDestroyed();
	}

	/**
	 * Digits set bits 0 to 9, so '8' sets 1 << 8. The soft keys -6 and -7 set bits 21 and 22.
	 * Unmapped keys change nothing.
	 */
	protected synchronized void keyPressed(int keyCode) {
		int bit = -1;
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			bit = keyCode - KEY_NUM0;
		else if (keyCode == -6)
			bit = 21;
		else if (keyCode == -7)
			bit = 22;
		else
			switch (getGameAction(keyCode)) {
			case UP:
				bit = 17;
				break;
			case DOWN:
				bit = 19;
				break;
			case FIRE:
				bit = 20;
				break;
			}
		if (bit >= 0)
			pendingKeys |= 1 << bit;
	}

	protected void paint(Graphics g) {
		g.setColor(HelpCanvas.whiteColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (keyHandler.currentTitle != null) {
			g.setColor(HelpCanvas.textColor);
			g.setFont(defaultFont);
			g.drawString(keyHandler.currentTitle, getWidth() >> 1, 80,
					Graphics.TOP | Graphics.HCENTER);
		}
		keyHandler.drawScreen(g);
	}

	// 背景音乐
	private void playMusic() {
		midiPlayer.loadMidi(0, "/bgm.mid");
		midiPlayer.play(0, 0);
	}

	protected void hideNotify() {
		MidiPlayer.stopAll();
	}

	public void resume() {
		playMusic();
	}
}
