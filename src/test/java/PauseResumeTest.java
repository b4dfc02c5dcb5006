/*
 * Checks that showing another screen closes the music player, and that pauseApp followed by
 * startApp on the display's UI thread starts the music again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseResumeTest {

	@Test
	public void anotherScreenStopsTheMusicAndStartAppResumesIt() throws Exception {
		Phone.boot();
		Phone.waitForTitleList();
		Player first = Phone.player(0);
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		display.setCurrent(new Form("call"));
		Phone.waitFor("javax.microedition.lcdui.Form");
		// Allows a few frames for hideNotify to stop the music.
		Thread.sleep(300);
		assertEquals(Player.CLOSED, first.getState());
		MIDletAccess midlet = MIDletBridge.getMIDletAccess();
		midlet.pauseApp();
		// A phone may call startApp on its UI thread, which shows the canvas only once it returns.
		display.callSerially(() -> {
			try {
				midlet.startApp();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Phone.waitFor("GameCanvas");
		// Polls for up to five seconds for the slot-0 player to start, since startApp hands the
		// canvas back only after it returns.
		for (int i = 0; i < 50 && Phone.player(0).getState() != Player.STARTED; i++)
			Thread.sleep(100);
		Phone.assertPlays(Phone.player(0));
	}
}
