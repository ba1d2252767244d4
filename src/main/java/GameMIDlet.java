/*
 * Builds the game canvas on the first start, shows it and runs its frame loop on a new thread;
 * pause and destroy do nothing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Starts the game: shows the canvas and starts its frame loop.
 */
public final class GameMIDlet extends MIDlet {
	private GameCanvas canvas;

	protected final void startApp() throws MIDletStateChangeException {
		// startApp runs again after each pause, so this guard keeps one canvas and one frame
		// thread.
		if (this.canvas == null) {
			try {
				this.canvas = new GameCanvas(this);
			} catch (IOException ex) {
				// An IOException while building the canvas refuses the start.
				throw new MIDletStateChangeException(ex.toString());
			}
			Display.getDisplay(this).setCurrent(this.canvas);
			new Thread(this.canvas).start();
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(final boolean unconditional) {
	}
}
