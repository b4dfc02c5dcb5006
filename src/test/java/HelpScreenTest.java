/*
 * Drives the help screen in the emulator by key codes and reads its fields through reflection. The
 * game boots once for the class. Each test first brings the selection back to entry 0, so the
 * tests can share one running game in any order.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpScreenTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.boot();
		Phone.waitForTitleList();
	}

	/**
	 * UP lowers the selection by one per press, so selection 3 takes three presses.
	 */
	static void selectFirst() throws Exception {
		for (int i = Phone.helpInt("selected"); i > 0; i--)
			Phone.press(Phone.UP);
		assertEquals(0, Phone.helpInt("selected"));
	}

	@Test
	public void digitsOpenAPageAndTheRightSoftKeyGoesBack() throws Exception {
		assertEquals("帮助", Phone.get(Phone.help(), "HelpCanvas", "currentTitle"));
		selectFirst();
		// '8' steps the selection down and '5' opens the selected page, which is state 3.
		Phone.press('8');
		assertEquals(1, Phone.helpInt("selected"));
		Phone.press('5');
		assertEquals(3, Phone.helpInt("state"));
		String[] titles = (String[]) Phone.get(null, "HelpCanvas", "titles");
		assertEquals(titles[1], Phone.get(Phone.help(), "HelpCanvas", "currentTitle"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, Phone.helpInt("state"));
		assertEquals("帮助", Phone.get(Phone.help(), "HelpCanvas", "currentTitle"));
	}

	@Test
	public void titleListWrapsAroundBothEnds() throws Exception {
		selectFirst();
		int count = Phone.helpInt("titleCount");
		Phone.press(Phone.UP);
		assertEquals(count - 1, Phone.helpInt("selected"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.helpInt("selected"));
	}

	@Test
	public void longPageWrapsToTheWidthAndScrollsWithinBounds() throws Exception {
		selectFirst();
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(3, Phone.helpInt("state"));
		Vector lines = (Vector) Phone.get(null, "HelpCanvas", "lines");
		Font font = (Font) Phone.get(null, "GameCanvas", "defaultFont");
		// Every wrapped line must fit the 240-pixel width less one font height.
		int width = 240 - font.getHeight();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			assertTrue(line, font.stringWidth(line) <= width);
			text.append(line);
		}
		String[] forms = (String[]) Phone.get(null, "HelpCanvas", "pageForms");
		// The joined lines must equal the page text without its newlines, so wrapping neither
		// drops nor adds characters.
		assertEquals(forms[0].replace("\n", ""), text.toString());
		int count = Phone.helpInt("lineCount");
		assertTrue(count > 7);
		for (int i = 0; i < count; i++)
			Phone.press(Phone.DOWN);
		// Scrolling stops at lineCount minus 7 going down and at 0 going up, so 12 lines stop at
		// 5.
		assertEquals(count - 7, Phone.helpInt("scrollOffset"));
		for (int i = 0; i < count; i++)
			Phone.press(Phone.UP);
		assertEquals(0, Phone.helpInt("scrollOffset"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, Phone.helpInt("state"));
	}

	@Test
	public void aPageThatBeginsWithAnImageKeepsItsTextAndScrollsPastTheImage() throws Exception {
		selectFirst();
		String[] forms = (String[]) Phone.get(null, "HelpCanvas", "pageForms");
		String form = forms[0];
		// pageForms is static, so the swapped first page is put back in finally for the other
		// tests.
		forms[0] = "<IMG>1</IMG>\nunder the image";
		try {
			Phone.press('5');
			assertEquals(3, Phone.helpInt("state"));
			Vector lines = (Vector) Phone.get(null, "HelpCanvas", "lines");
			assertEquals("under the image", lines.elementAt(1));
			Method draw = Phone.gameClass("HelpCanvas").getMethod("drawScreen", Graphics.class);
			Graphics g = Image.createImage(240, 320).getGraphics();
			// Draws into a 240x320 off-screen image at the top and again after scrolling past the
			// image; any exception fails the test.
			draw.invoke(Phone.help(), g);
			Phone.press(Phone.DOWN);
			assertEquals(1, Phone.helpInt("scrollOffset"));
			draw.invoke(Phone.help(), g);
			Phone.press(Phone.RIGHT_SOFT);
		} finally {
			forms[0] = form;
		}
	}
}
