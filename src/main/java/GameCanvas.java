import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas: runs the frame loop, takes the keys and holds the helpers that the
 * screens share (records, sine table, random numbers, drawing and music).
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Set on each paint; the static draw helpers use it, so they draw only while a frame paints.
	 */
	static Graphics canvasGraphics;
	/**
	 * The key pressed since the last frame; 268435455 means no key.
	 */
	static int keyCode;
	/**
	 * The key held down; 268435455 means no key.
	 */
	static int heldKey;
	/**
	 * Passed to each tune's start. 0 keeps the music silent; other values go to
	 * VolumeControl.setLevel, which takes 0 to 100.
	 */
	static int volume;
	static MIDlet midlet;
	static MenuState currentState;
	/**
	 * The saved data: ints at a byte offset plus 4 per slot, and single flag bytes.
	 */
	private static byte[] records;
	private static short[] sineTable;
	private static Random randomSource;
	private final GameScreen screen;
	/**
	 * The keyCode that the last paint saw, so that run can tell a key that came in later.
	 */
	private int paintedKey;

	public GameCanvas(final MIDlet owner) throws IOException {
		this.setFullScreenMode(true);
		GameCanvas.midlet = owner;
		this.screen = new GameScreen(this);
		this.screen.initCore();
		this.screen.initAssets();
		GameScreen.requestScreen(7);
	}

	/**
	 * Each pass applies the pending screen, paints and waits for the paint through
	 * serviceRepaints, then sleeps 80 ms, so there are at most about 12 frames a second.
	 */
	public final void run() {
		while (true) {
			this.screen.applyPendingScreen();
			this.repaint();
			this.serviceRepaints();
			// A key that came in after the frame painted is kept for the next frame.
			if (GameCanvas.keyCode == this.paintedKey) {
				GameCanvas.resetKeys();
			}
			try {
				Thread.sleep(80);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	protected final void paint(final Graphics graphics) {
		GameCanvas.canvasGraphics = graphics;
		this.paintedKey = GameCanvas.keyCode;
		try {
			this.screen.paint(graphics);
		} catch (Exception ex) {
			// One bad draw drops only the rest of this frame.
		}
	}

	protected final void keyPressed(final int code) {
		// A second press before a frame takes the first one overwrites it.
		GameCanvas.keyCode = code;
		GameCanvas.heldKey = code;
	}

	protected final void keyReleased(final int code) {
		// Any release clears the held key, even the release of a key other than the one held.
		GameCanvas.heldKey = 268435455;
	}

	protected final void hideNotify() {
		GameScreen.requestScreen(34);
	}

	static void resetKeys() {
		GameCanvas.keyCode = 268435455;
	}

	/**
	 * Releases the held key, so that it is not carried past play into the next screen.
	 */
	static void prepareTransition() {
		GameCanvas.heldKey = 268435455;
	}

	/**
	 * Reads the saved data from the record store; a new save starts as all zeros.
	 */
	static void init() {
		try {
			final RecordStore store = RecordStore.openRecordStore("save", true);
			// Record ids start at 1, so the one record is id 1. A shorter record leaves the rest
			// of the buffer as it was, and a longer one is cut.
			if (store.getNumRecords() > 0) {
				final byte[] saved = store.getRecord(1);
				System.arraycopy(saved, 0, GameCanvas.records, 0, Math.min(saved.length, GameCanvas.records.length));
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	static void saveRecords() {
		try {
			final RecordStore store = RecordStore.openRecordStore("save", true);
			// The first save adds record 1, and later saves overwrite it with all 2216 bytes. A
			// failed save is dropped without notice.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, GameCanvas.records, 0, GameCanvas.records.length);
			} else {
				store.addRecord(GameCanvas.records, 0, GameCanvas.records.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	static int readRecord(final int offset, final int slot) {
		// Big-endian, 4 bytes per slot: slot 24 at offset 2116 covers bytes 2212 to 2215, the last
		// of the buffer. Offset 2120 with slot 23 names the same bytes.
		final int at = offset + 4 * slot;
		return (GameCanvas.records[at] & 0xFF) << 24 | (GameCanvas.records[at + 1] & 0xFF) << 16 | (GameCanvas.records[at + 2] & 0xFF) << 8 | (GameCanvas.records[at + 3] & 0xFF);
	}

	static void writeRecord(final int value, final int offset, final int slot) {
		final int at = offset + 4 * slot;
		GameCanvas.records[at] = (byte) (value >> 24);
		GameCanvas.records[at + 1] = (byte) (value >> 16);
		GameCanvas.records[at + 2] = (byte) (value >> 8);
		GameCanvas.records[at + 3] = (byte) value;
	}

	static byte readFlag(final int offset) {
		return GameCanvas.records[offset];
	}

	static void writeFlag(final byte value, final int offset) {
		GameCanvas.records[offset] = value;
	}

	/**
	 * Reads the sine of 0 to 90 degrees, times 1024, as 91 unsigned shorts.
	 */
	static void loadData(final DataInputStream dataInputStream) throws IOException {
		// Two bytes a degree, high byte first: 182 bytes in all.
		for (int degree = 0; degree <= 90; ++degree) {
			GameCanvas.sineTable[degree] = (short) dataInputStream.readUnsignedShort();
		}
	}

	/**
	 * The sine of a whole degree, times 1024.
	 */
	static int sin(final int degree) {
		// The other quadrants mirror the table: 150 reads entry 30, and 210 gives minus entry 30.
		final int angle = normalizeAngle(degree);
		if (angle <= 90) {
			return GameCanvas.sineTable[angle];
		}
		if (angle <= 180) {
			return GameCanvas.sineTable[180 - angle];
		}
		if (angle <= 270) {
			return -GameCanvas.sineTable[angle - 180];
		}
		return -GameCanvas.sineTable[360 - angle];
	}

	static int cos(final int degree) {
		return sin(degree + 90);
	}

	/**
	 * The angle in whole degrees from the x axis to the point x,y: the degree of the first
	 * quadrant that points closest to |x|,|y|, turned into the point's quadrant.
	 */
	static int atan2(final int y, final int x) {
		final int dy = Math.abs(y);
		final int dx = Math.abs(x);
		int angle = 0;
		int closest = Integer.MAX_VALUE;
		// Each product stays under 2^30 while |x| and |y| are below 1,048,576, so the difference
		// fits an int. On a tie the smaller degree is kept, and 0,0 gives 0.
		for (int degree = 0; degree <= 90; ++degree) {
			// |dy cos - dx sin| grows with the sine of the gap between the two directions.
			final int gap = Math.abs(dy * GameCanvas.sineTable[90 - degree] - dx * GameCanvas.sineTable[degree]);
			if (gap < closest) {
				closest = gap;
				angle = degree;
			}
		}
		if (x < 0) {
			angle = 180 - angle;
		}
		// The result runs from -180 to 180. For y=-1, x=-1 the loop finds 45, then x gives 135 and
		// y gives -135, which normalizeAngle turns into 225.
		return (y < 0) ? -angle : angle;
	}

	static int normalizeAngle(final int degree) {
		// Java's % keeps the sign: -361 % 360 is -1, and adding 360 gives 359.
		return (degree % 360 + 360) % 360;
	}

	/**
	 * A random number from min to max, both included.
	 */
	static int random(final int min, final int max) {
		// max must be at least min, or nextInt throws IllegalArgumentException.
		return min + GameCanvas.randomSource.nextInt(max - min + 1);
	}

	static int nextIndex(final int index, final int count, final boolean wrap) {
		if (index + 1 < count) {
			return index + 1;
		}
		return wrap ? 0 : index;
	}

	static int previousIndex(final int index, final int count, final boolean wrap) {
		if (index > 0) {
			return index - 1;
		}
		return wrap ? (count - 1) : index;
	}

	static void clearScreen(final int color) {
		GameCanvas.canvasGraphics.setColor(color);
		GameCanvas.canvasGraphics.fillRect(0, 0, 128, 160);
	}

	/**
	 * Draws the w x h part of the image that starts at srcX,srcY with its top-left corner at x,y,
	 * through a clip, so a part that reaches past the image draws what there is.
	 */
	static void drawRegion(final Image image, final int x, final int y, final int srcX, final int srcY, final int w, final int h) {
		GameCanvas.canvasGraphics.setClip(x, y, w, h);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT. The clip goes back to the whole screen, not
		// to a clip the caller set.
		GameCanvas.canvasGraphics.drawImage(image, x - srcX, y - srcY, 20);
		GameCanvas.canvasGraphics.setClip(0, 0, 128, 160);
	}

	/**
	 * Stops the tune that plays and starts the state's own.
	 */
	static void enterState(final MenuState state) {
		// Closing the old player first keeps two tunes from playing at once.
		if (GameCanvas.currentState != null) {
			GameCanvas.currentState.stop();
		}
		GameCanvas.currentState = state;
		state.start(GameCanvas.volume);
	}

	static {
		GameCanvas.keyCode = 268435455;
		GameCanvas.heldKey = 268435455;
		GameCanvas.records = new byte[2216];
		// The entries stay 0 until loadData, so sin, cos and atan2 give 0 before it.
		GameCanvas.sineTable = new short[91];
		GameCanvas.randomSource = new Random();
	}
}
