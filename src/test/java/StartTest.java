import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashHandsOverToTheGameCanvasWhoseThreadPassesTheChecks() throws Exception {
		Phone.boot();
		Phone.waitFor("HelpCanvas");
		// Before the splash has finished, resources and the clock read as absent.
		assertNull(Phone.call("HelpCanvas", "currentDisplayable"));
		assertEquals(Long.valueOf(0), Phone.call("HelpCanvas", "nowMillis"));
		Phone.waitFor("GameCanvas");
		assertNotNull(Phone.call("HelpCanvas", "currentDisplayable"));
		// If this check returned true, GameCanvas.run would end the MIDlet straight away.
		assertFalse(((Boolean) Phone.call("HelpCanvas", "verifyConst4")).booleanValue());
		// The game thread got past the checks and opened the title list.
		Phone.waitForTitleList();
	}
}
