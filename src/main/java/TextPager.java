/*
 * Reads the help text once, a line count then that many strings, and hands lines out by index.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The help text: a line count, then the lines.
 */
public final class TextPager {
	int lineCount;
	private final String[] lines;

	public TextPager(final DataInputStream dataInputStream) throws IOException {
		// An unsigned short, so 0 to 65535 lines.
		this.lineCount = dataInputStream.readUnsignedShort();
		this.lines = new String[this.lineCount];
		for (int line = 0; line < this.lineCount; ++line) {
			this.lines[line] = dataInputStream.readUTF();
		}
	}

	public final String getLine(final int line) {
		return this.lines[line];
	}
}
