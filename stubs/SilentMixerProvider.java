import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/*
 * Stand-in for the phone's sound card, which these machines lack. A Java Sound mixer provider
 * (listed in META-INF/services) whose one mixer gives output lines that take the audio written to
 * them and drop it at the pace of real playback, so that the JDK's synthesizer opens and
 * MicroEmulator's MIDI player really plays. The start command and the tests put it on the
 * classpath; the game jar does not hold it. The mixer and its lines answer only the members that
 * Java Sound and the synthesizer call.
 */
public class SilentMixerProvider extends MixerProvider {

	static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stand-in",
			"drops the audio at the pace of playback", "1") {
	};
	static final Line.Info SOURCE_LINE = new Line.Info(SourceDataLine.class);
	static final Mixer MIXER = (Mixer) proxy(Mixer.class, new MixerCalls());

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != null && info != INFO)
			throw new IllegalArgumentException(info.toString());
		return MIXER;
	}

	static Object proxy(Class type, InvocationHandler calls) {
		return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class[] { type }, calls);
	}

	static class MixerCalls implements InvocationHandler {
		public Object invoke(Object mixer, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("isLineSupported"))
				return Boolean.valueOf(SOURCE_LINE.matches((Line.Info) args[0]));
			if (name.equals("getMaxLines"))
				return Integer.valueOf(AudioSystem.NOT_SPECIFIED);
			if (name.equals("getLine"))
				return proxy(SourceDataLine.class, new LineCalls());
			// Any other mixer member throws here, unlike a real Java Sound mixer, which implements
			// them all.
			throw new UnsupportedOperationException(name);
		}
	}

	// One output line: what is written is dropped once the time that it takes to play has passed.
	static class LineCalls implements InvocationHandler {
		AudioFormat format;
		int bufferSize;
		boolean open, running;
		long frames, startMillis;

		public synchronized Object invoke(Object line, Method method, Object[] args) throws InterruptedException {
			String name = method.getName();
			if (name.equals("open")) {
				format = (AudioFormat) args[0];
				bufferSize = ((Integer) args[1]).intValue();
				open = true;
			} else if (name.equals("isOpen"))
				return Boolean.valueOf(open);
			else if (name.equals("getBufferSize"))
				return Integer.valueOf(bufferSize);
			else if (name.equals("start")) {
				running = true;
				startMillis = System.currentTimeMillis() - millis(frames);
			} else if (name.equals("isActive"))
				return Boolean.valueOf(running);
			else if (name.equals("write")) {
				// The bytes and offset are ignored and nothing is heard. Unlike a real line, this
				// stub only blocks for as long as the audio would take to play.
				int length = ((Integer) args[2]).intValue();
				frames += length / format.getFrameSize();
				long wait = startMillis + millis(frames) - System.currentTimeMillis();
				if (wait > 0)
					wait(wait);
				return Integer.valueOf(length);
			} else if (name.equals("close"))
				open = running = false;
			else
				throw new UnsupportedOperationException(name);
			return null;
		}

		long millis(long frameCount) {
			return frameCount * 1000 / (long) format.getFrameRate();
		}
	}
}
