import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the game once in MicroEmulator without a window and drives it as a person would.
 */
final class Phone {
	/**
	 * The value GameCanvas keeps for no key.
	 */
	static final int NO_KEY = 268435455;
	private static MIDlet midlet;
	static GameCanvas canvas;

	static synchronized void boot() {
		// Both test classes call boot; only the first call starts MicroEmulator. The 128 x 160
		// size matches the game's fixed drawing.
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

	static void waitFor(final String what, final BooleanSupplier condition) {
		// 20 seconds at most, polling every 2 ms; the error names the screen and dialog where it
		// stuck.
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what + " (screen " + screen() + ", dialog " + ScreenManager.activeDialog + ")");
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}

	static int screen() {
		return (Integer) get(GameScreen.class, null, "currentScreen");
	}

	/**
	 * Waits until the screen is current and a frame of it has begun to paint.
	 */
	static void waitScreen(final int screen) {
		waitFor("screen " + screen + " is current", () -> screen() == screen);
		final Object frame = GameCanvas.canvasGraphics;
		// A change of canvasGraphics marks a paint that began after the screen check.
		waitFor("screen " + screen + " paints", () -> GameCanvas.canvasGraphics != frame);
	}

	/**
	 * Opens a screen through the game's own request, as its code does.
	 */
	static void open(final int screen) {
		GameScreen.requestScreen(screen);
		waitScreen(screen);
	}

	/**
	 * Presses and releases a key on the phone, then waits until a frame has taken it.
	 */
	static void press(final int key) {
		hold(key);
		release(key);
		waitFor("key " + key + " is taken", () -> GameCanvas.keyCode != key);
	}

	static void hold(final int key) {
		// keyPressed overwrites keyCode, so a new press waits until the last one is taken.
		waitFor("no key is waiting", () -> GameCanvas.keyCode == NO_KEY);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
		delivered();
	}

	static void release(final int key) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
		delivered();
	}

	/**
	 * Waits until the phone's event thread has handed on every event posted before.
	 */
	private static void delivered() {
		final AtomicBoolean done = new AtomicBoolean();
		Display.getDisplay(midlet).callSerially(() -> done.set(true));
		waitFor("the phone's events are delivered", done::get);
	}

	static GameScreen game() {
		return (GameScreen) get(GameCanvas.class, canvas, "screen");
	}

	static GameScene play() {
		return (GameScene) get(GameScreen.class, game(), "gameScene");
	}

	/**
	 * Starts scene 0 with the first fighter, as the intro does, from a menu where nothing plays.
	 */
	static GameScene startPlay() {
		// Menu 2 stops play before the reset, so the frame loop does not run the scene meanwhile.
		open(2);
		GameScene.scene = 0;
		GameScene.fighter = 0;
		play().reset();
		open(16);
		return play();
	}

	/**
	 * Waits until play has painted the given number of frames more.
	 */
	static void frames(final int count) {
		final int end = frame() + count;
		waitFor(count + " frames", () -> frame() >= end);
	}

	static int frame() {
		return (Integer) get(GameScene.class, play(), "frame");
	}

	static int state(final Enemy enemy) {
		return (Integer) get(Enemy.class, enemy, "state");
	}

	static Enemy find(final GameScene scene, final int state) {
		for (int i = 0; i < 200; ++i) {
			if (scene.sprites[i].active && state(scene.sprites[i]) == state) {
				return scene.sprites[i];
			}
		}
		return null;
	}

	/**
	 * Pauses play in the in-game menu, spawns an object dx right of the fighter and plays on.
	 */
	static void spawnNearFighter(final GameScene scene, final int state, final int dx, final int firstFrame) {
		press(-6);
		waitScreen(20);
		// Pausing in menu 20 keeps the spawn clear of the frame loop; posY * 240 / 128 turns
		// pixels into spawn units, so 64 becomes 120.
		scene.spawnSprite(state, scene.player.posX + dx, scene.player.posY * 240 / 128, 1, 100, firstFrame);
		open(16);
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
}
