import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The images /<prefix>0.png to /<prefix><count - 1>.png, and the data file /<prefix>.dat.
 */
public final class SpriteSheet {
	private final char prefix;
	private final int count;
	private final Image[] images;
	private DataInputStream data;

	public SpriteSheet(final char prefix, final int count, final int slots) {
		this.prefix = prefix;
		this.count = count;
		// slots may exceed count; the images from count on stay null.
		this.images = new Image[slots];
	}

	public final void load() throws IOException {
		for (int i = 0; i < this.count; ++i) {
			// The string comes first, so the char joins as a letter: prefix 'a' and i 3 give
			// "/a3.png".
			this.images[i] = Image.createImage("/" + this.prefix + i + ".png");
		}
	}

	public final Image getImage(final int index) {
		return this.images[index];
	}

	/**
	 * The same stream on every call, so that each reader takes its own part in turn.
	 */
	public final DataInputStream getData() {
		if (this.data == null) {
			// A missing file gives a null stream, so the first read fails, not this call.
			this.data = new DataInputStream(this.getClass().getResourceAsStream("/" + this.prefix + ".dat"));
		}
		return this.data;
	}
}
