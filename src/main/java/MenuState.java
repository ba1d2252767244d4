import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One background tune, /m<track>.mid, played in a loop.
 */
public final class MenuState {
	final int track;
	private Player player;

	public MenuState(final int track) {
		this.track = track;
	}

	/**
	 * Starts the tune at the volume; at 0, or on a phone without sound, it stays silent.
	 */
	final void start(final int volume) {
		// No player is made at 0, so stop then has nothing to close.
		if (volume == 0) {
			return;
		}
		try {
			this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/m" + this.track + ".mid"), "audio/midi");
			this.player.realize();
			// -1 loops without end.
			this.player.setLoopCount(-1);
			final VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
			// Without a VolumeControl the tune plays at the phone's own level.
			if (control != null) {
				control.setLevel(volume);
			}
			this.player.start();
		} catch (Exception ex) {
		}
	}

	final void stop() {
		if (this.player != null) {
			this.player.close();
			this.player = null;
		}
	}
}
