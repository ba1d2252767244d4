/**
 * Stand-in for the phone distributor's portal library: the game only resets its state before
 * it opens a dialog. Not the distributor's code.
 */
public final class Controller {
	static int state;
}
