/*
 * Checks that the right soft key on the title list ends the MIDlet and clears HelpCanvas.titles.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LeaveTest {

	@Test
	public void rightSoftKeyOnTheTitleListEndsTheMidlet() throws Exception {
		Phone.boot();
		Phone.waitForTitleList();
		// Fetched before leaving, while the game's class loader is still current.
		Class help = Phone.gameClass("HelpCanvas");
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(Phone.currentIs("GameCanvas"));
		assertTrue(org.microemu.MIDletBridge.getMIDletContext().isLauncher());
		assertNull(Phone.get(null, help, "titles"));
	}
}
