import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class LeaveTest {

	@Test
	public void rightSoftKeyOnTheTitleListEndsTheMidlet() throws Exception {
		Phone.boot();
		Phone.waitForTitleList();
		Class help = Phone.gameClass("HelpCanvas");
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(Phone.currentIs("GameCanvas"));
		assertTrue(org.microemu.MIDletBridge.getMIDletContext().isLauncher());
		Field titles = help.getDeclaredField("titles");
		titles.setAccessible(true);
		assertNull(titles.get(null));
	}
}
