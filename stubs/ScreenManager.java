import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the phone distributor's billing and portal library (purchases billed by SMS, the
 * exit prompt and the portal links). It is not the distributor's code and bills nothing: it draws
 * a plain dialog, and its billing always answers unpaid, so a purchase ends as cancelled. Only a
 * test may set testAnswersPaid to make it answer paid.
 */
public final class ScreenManager {
	/**
	 * The open dialog: 0 none, 1 a purchase, 17413 the exit or portal prompt.
	 */
	static int activeDialog;
	static boolean testAnswersPaid;
	/**
	 * What dialog 17413 does: 262 exits, 6 and 255 open a portal link.
	 */
	int command;
	private final GameScreen screen;
	private int item;

	public ScreenManager(final GameScreen screen) {
		this.screen = screen;
	}

	/**
	 * Takes the sheet of the library's art; this stand-in draws none, so it neither keeps the
	 * sheet nor reads its data.
	 */
	final void attachSprites(final SpriteSheet sheet) {
	}

	static void setDialog(final int dialog) {
		ScreenManager.activeDialog = dialog;
	}

	/**
	 * Opens the purchase dialog for the item.
	 */
	final void request(final int item, final boolean unusedA, final boolean unusedB) {
		this.item = item;
		ScreenManager.setDialog(1);
	}

	final void paint(final Graphics graphics) {
		final boolean exit = ScreenManager.activeDialog == 17413 && this.command == 262;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 160);
		graphics.setColor(16777215);
		graphics.drawRect(8, 50, 111, 50);
		graphics.drawString(exit ? "Exit the game?" : (ScreenManager.activeDialog == 17413) ? "Open the portal?" : "Buy item " + this.item + "?", 64, 68, 17);
		GameScreen.drawLeftSoftKey("OK", 16777215);
		GameScreen.drawRightSoftKey("Back", 16777215);
		final int key = GameCanvas.keyCode;
		if (key == -7) {
			this.close(false);
		} else if (key == -6 || key == -5 || key == 53) {
			if (exit) {
				GameCanvas.midlet.notifyDestroyed();
			} else {
				this.close(testAnswersPaid);
			}
		}
	}

	private void close(final boolean paid) {
		if (ScreenManager.activeDialog == 17413) {
			ScreenManager.setDialog(0);
		} else if (paid) {
			ScreenManager.setDialog(0);
			this.screen.onPurchaseConfirmed(this.item);
		} else {
			this.screen.onPurchaseCancelled(this.item);
		}
	}
}
