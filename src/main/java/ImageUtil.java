import javax.microedition.lcdui.Image;

public final class ImageUtil {
	/**
	 * Draws the whole image with a MIDP transform. unusedA and unusedB are not used.
	 */
	static void drawTransformed(final Image image, final int transform, final int x, final int y, final int unusedA, final int unusedB, final int anchor) {
		GameCanvas.canvasGraphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	}

	/**
	 * Tiles the image over the w x h rectangle at x,y.
	 */
	static void fillArea(final Image image, final int x, final int y, final int w, final int h) {
		GameCanvas.canvasGraphics.setClip(x, y, w, h);
		// Tiles start at x,y. The clip cuts the last row and column at the rectangle's edge, then
		// it is reset to the full 128 x 160 screen.
		for (int tileY = y; tileY < y + h; tileY += image.getHeight()) {
			for (int tileX = x; tileX < x + w; tileX += image.getWidth()) {
				GameCanvas.canvasGraphics.drawImage(image, tileX, tileY, 20);
			}
		}
		GameCanvas.canvasGraphics.setClip(0, 0, 128, 160);
	}

	/**
	 * Steps value by step on a circle of max + 1 places.
	 */
	static int advance(final int value, final int step, final int max) {
		// advance(4, 1, 4) gives 0. A negative sum stays negative, since Java's % keeps the sign.
		return (value + step) % (max + 1);
	}
}
