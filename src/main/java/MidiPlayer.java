/*
 * Keeps one JSR-135 MIDI player per track slot in a static array: loadMidi creates and realizes a
 * player from a resource, and play starts it. Starting a different slot first closes the most
 * recently started one, which currentTrack records. The volume saved by setVolume is applied to
 * each player that loadMidi later creates.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Jsr135 Midi 播放器
public class MidiPlayer {

	private static int channelCount = 34;
	private static Player[] players = new Player[17];
	private static int currentTrack;// 最近开始播放的音轨
	static int volume = 99;
	private static int maxVolume = 100;
	static VolumeControl volumeControl;

	public void loadMidi(int index, String midi_name) {
		// An open player already in the slot is closed before being replaced.
		if ((players[index] != null)
				&& (players[index].getState() != Player.CLOSED))
			players[index].close();
		int i = 0;
		// The loop body runs once, because i is set to 1 before the create attempt.
		while (i == 0) {
			i = 1;
			try {
				players[index] = Manager.createPlayer(HelpCanvas
						.openResource(
								getClass(),
								midi_name),
						"audio/midi");
			} catch (Exception e) {
				System.out.println("e>" + e);
			}
		}
		try {
			players[index].realize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setVolume(index, volume);
	}

	// 播放音乐
	public final void play(int index, int loopCount) {
		// Retries the whole start sequence until the player reports STARTED; if start keeps
		// failing this loop never ends.
		while (players[index].getState() != Player.STARTED)
			try {
				if (index != currentTrack) {
					stopTrack(currentTrack);
					try {
						players[index].prefetch();
					} catch (Exception e) {
					}
				}
				players[index].prefetch();
				// A loop count of 0 becomes -1, which JSR-135 treats as looping forever; play(3,
				// 2) plays twice.
				if (loopCount == 0)
					loopCount = -1;
				players[index].setLoopCount(loopCount);
				players[index].start();
				// currentTrack is set only after start succeeds.
				currentTrack = index;
			} catch (Exception ex) {
				System.out.println("jdoe " + ex);
				ex.printStackTrace();
			}
	}

	// 关闭音乐（总是关闭当前音轨）
	public static final void stopTrack(int index) {
		// The argument is overwritten, so the current track is always the one closed.
		index = currentTrack;
		if (players[index] != null)
			while (players[index].getState() != Player.CLOSED) {
				try {
					players[index].stop();
					players[index].deallocate();
					players[index].close();
				} catch (Exception e) {
				}
			}
	}

	public static final void stopAll() {
		// Each call closes the same current track, so every call after the first finds it CLOSED
		// and does nothing.
		for (int i = 0; i < channelCount; i++)
			stopTrack(i);
	}

	public static final void setVolume(int index, int level) {
		// Levels above 99 are clamped to 99; the saved volume only changes when the track has a
		// volume control.
		if (level > 99)
			level = 99;
		volumeControl = (VolumeControl) players[index].getControl("VolumeControl");
		if (volumeControl != null) {
			volume = level;
			volumeControl.setLevel(level);
		}
	}
}
