import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the game once in MicroEmulator without a window and drives it as a person would.
 */
final class Phone {
	static final int NO_KEY = 268435455;
	private static MIDlet midlet;
	static GameCanvas canvas;

	static synchronized void boot() {
		if (midlet == null) {
			Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "128", "160", "GameMIDlet"});
			midlet = MIDletBridge.getCurrentMIDlet();
			waitFor("the canvas is shown", () -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
			canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
		}
	}

	static MIDlet midlet() {
		return midlet;
	}

	static void waitFor(final String what, final java.util.function.BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what);
			}
			Thread.yield();
		}
	}

	static int screen() {
		return (Integer) get(GameScreen.class, null, "currentScreen");
	}

	static void waitScreen(final int screen) {
		waitFor("screen " + screen + " is current", () -> screen() == screen);
	}

	/**
	 * Opens a screen through the game's own request, as its code does.
	 */
	static void open(final int screen) {
		GameScreen.requestScreen(screen);
		waitScreen(screen);
	}

	/**
	 * Presses and releases a key, then waits until a frame has taken it.
	 */
	static void press(final int key) {
		waitFor("no key is waiting", () -> GameCanvas.keyCode == NO_KEY);
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		waitFor("key " + key + " is taken", () -> GameCanvas.keyCode != key);
	}

	static GameScreen game() {
		return (GameScreen) get(GameCanvas.class, canvas, "screen");
	}

	static GameScene play() {
		return (GameScene) get(GameScreen.class, game(), "gameData");
	}

	static Object get(final Class<?> type, final Object owner, final String name) {
		try {
			final Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	static void set(final Class<?> type, final Object owner, final String name, final Object value) {
		try {
			final Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}
}
