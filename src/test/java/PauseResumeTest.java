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
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(new Form("call"));
		Phone.waitFor("javax.microedition.lcdui.Form");
		Thread.sleep(300);
		assertEquals(Player.CLOSED, first.getState());
		MIDletAccess midlet = MIDletBridge.getMIDletAccess();
		midlet.pauseApp();
		midlet.startApp();
		assertTrue(Phone.currentIs("GameCanvas"));
		Phone.assertPlays(Phone.player(0));
	}
}
