import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.Assert;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Boots the game in MicroEmulator on the large device and drives it by key codes, as the phone does.
// The game's classes live in MicroEmulator's class loader, so its statics are reached through it.
class Phone {

	/**
	 * MicroEmulator key codes; the soft keys are the codes -6 and -7 that GameCanvas maps to bits
	 * 21 and 22.
	 */
	static final int UP = -1, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static void boot() {
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
				"--appclasspath", "target/classes", "RainbowStrikerEE" });
	}

	static Displayable current() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	static boolean currentIs(String className) {
		Displayable d = current();
		return d != null && d.getClass().getName().equals(className);
	}

	static void waitFor(String className) throws InterruptedException {
		// Waits up to 10 s, in 100 ms steps.
		for (int i = 0; i < 100 && !currentIs(className); i++)
			Thread.sleep(100);
		if (!currentIs(className))
			throw new AssertionError(className + " is not shown");
	}

	// The game thread loads the music before its first frame opens the title list; the first
	// synthesizer on a machine takes a while to make its sound bank.
	static void waitForTitleList() throws Exception {
		waitFor("GameCanvas");
		// Waits up to 60 s for state 1, because the sound bank can be slow to build.
		for (int i = 0; i < 600 && helpInt("state") != 1; i++)
			Thread.sleep(100);
		if (helpInt("state") != 1)
			throw new AssertionError("the title list is not open");
	}

	// Presses a key, then waits a few 64 ms frames for the game thread to take it.
	static void press(int keyCode) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		// 300 ms is about four 64 ms frames.
		Thread.sleep(300);
	}

	static Class gameClass(String name) throws Exception {
		return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
	}

	static Object get(Object target, String className, String field) throws Exception {
		return get(target, gameClass(className), field);
	}

	// Takes the class itself where the game has ended and its loader is no longer current.
	static Object get(Object target, Class gameClass, String field) throws Exception {
		Field f = gameClass.getDeclaredField(field);
		// Needed because game fields such as GameCanvas.keyHandler are private.
		f.setAccessible(true);
		return f.get(target);
	}

	static Object call(String className, String method, Object... args) throws Exception {
		Method[] methods = gameClass(className).getDeclaredMethods();
		// Takes the first declared method with this name, so overloads are not told apart.
		// Invoking it on null works only for static methods.
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().equals(method)) {
				methods[i].setAccessible(true);
				return methods[i].invoke(null, args);
			}
		throw new NoSuchMethodException(method);
	}

	// The help screen that the game canvas drives.
	static Object help() throws Exception {
		return get(current(), "GameCanvas", "keyHandler");
	}

	static int helpInt(String field) throws Exception {
		return ((Integer) get(help(), "HelpCanvas", field)).intValue();
	}

	static Player player(int slot) throws Exception {
		return ((Player[]) get(null, "MidiPlayer", "players"))[slot];
	}

	// The media time advances only while a sequencer really plays.
	static void assertPlays(Player player) throws Exception {
		Assert.assertEquals(Player.STARTED, player.getState());
		long before = player.getMediaTime();
		Thread.sleep(500);
		Assert.assertTrue(player.getMediaTime() > before);
	}
}
