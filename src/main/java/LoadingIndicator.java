/**
 * Whether loading runs; the canvas shows a loading mark in place of the state while it does.
 */
public final class LoadingIndicator {
	static boolean active;

	/**
	 * The canvas reads this on every paint, so true hides the state.
	 */
	static void setActive(boolean a) {
		active = a;
	}
}
