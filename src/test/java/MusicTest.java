import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

	@Test
	public void backgroundMusicLoopsFromTheStartAndStopsOnLeaving() throws Exception {
		Phone.boot();
		Phone.waitForTitleList();
		// Slot 0 holds the background music that GameCanvas.playMusic loads.
		Player music = Phone.player(0);
		Phone.assertPlays(music);
		// The placeholder lasts four seconds; a loop count of 0 plays it again and again.
		Thread.sleep(4000);
		Phone.assertPlays(music);
		// The saved volume is clamped to 99.
		Phone.call("MidiPlayer", "setVolume", 0, 150);
		assertEquals(99, Phone.get(null, "MidiPlayer", "volume"));
		Phone.press(Phone.RIGHT_SOFT);
		// Leaving through the right soft key must close the player, not just pause it.
		assertEquals(Player.CLOSED, music.getState());
	}
}
