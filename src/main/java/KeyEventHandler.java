/*
 * Declares a handler that takes key input and draws onto a Graphics.
 */
import javax.microedition.lcdui.Graphics;

// 按键处理与绘制
public interface KeyEventHandler {

	public void handleKey(int keyCode);

	public void drawScreen(Graphics g);
}
