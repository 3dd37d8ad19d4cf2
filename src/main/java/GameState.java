/*
 * Shares input, timing and the active state among game states, each concrete state supplying
 * update, render, enter, exit and nextState. applyFlags sets a bit for each key index where
 * Main.keyState(k, false) is true and saveFlags clears it where false, so a bit persists between
 * the two calls. updateTimer turns the gap between calls into elapsedDelta for states to read.
 * loadConfig reads one resource through ConfigParser and then ConfigReader.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class GameState {
	public static int FLAG_LEFT = 1;
	public static int FLAG_RIGHT = 2;
	public static int FLAG_UP = 4;
	public static int FLAG_DOWN = 8;
	public static int FLAG_GAME_B = 16;
	public static int FLAG_SOFT_LEFT = 32;
	public static int FLAG_SOFT_RIGHT = 64;
	private static int FLAG_GAME_C = 128;
	private static int FLAG_GAME_D = 256;
	public static int FLAG_FIRE = 512;
	public static int FLAG_GAME_A = 1024;
	public static int ALL_FLAGS = 65535;

	protected static GameState menuState = new MenuState();
	protected static GameState playState;

	static {
		// Static fields initialize in textual order: speedScale and resetPending are assigned
		// after this block, so values set during PlayState construction are replaced by 1 and
		// false, while activeState, lastTime and elapsedDelta have no initializer and keep theirs.
		activeState = playState = new PlayState();
	}

	private static int flags;

	private static GameState activeState;

	private static long lastTime;

	private static int elapsedDelta;

	private static int speedScale = 1;

	private static boolean resetPending = false;

	protected static final boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	protected static final void clearFlag(int flag) {
		flags &= ~flag;
	}

	protected static final void requestReset() {
		resetPending = true;
	}

	protected static final int getElapsed() {
		return elapsedDelta;
	}

	protected static final int getScaledElapsed() {
		return FixedMath.toMillis(elapsedDelta);
	}

	protected static final void setSpeedScale(int s) {
		speedScale = s;
	}

	protected static final int getSpeedScale() {
		return speedScale;
	}

	static final void loadConfig() {
		DataInputStream in = null;
		try {
			LoadingIndicator.setActive(true);

			in = TempBuffers.openResource("c.dd");

			// Both readers consume the same stream, in this order.
			ConfigParser.parse(in);
			ConfigReader.read(in);
		} catch (Exception ex) {
			System.out.println(String.valueOf((new StringBuffer(
					"Error reading config file: ")).append(ex.getMessage())
					.append(" | ").append(ex)));
		} finally {
			// If opening failed, in is still null and close throws, which the empty catch absorbs.
			try {
				in.close();
			} catch (Exception ex) {
			}
		}

		LoadingIndicator.setActive(false);
	}

	public static void updateTimer(long activeTime) {
		// lastTime advances even when a reset is pending, so the next frame measures from here; on
		// the first call the gap is activeTime itself.
		long diff = activeTime - lastTime;
		lastTime = activeTime;

		if (resetPending) {
			resetPending = false;
			elapsedDelta = 0;
			return;
		}

		// Clamping keeps one stall from advancing more than 60 at once.
		if (diff > 60L) {
			diff = 60L;
		}

		// A gap of 30 at speedScale 2 gives toFixed(30)·2/1000, the same as a gap of 60 at scale
		// 1.
		elapsedDelta = FixedMath.toFixed(diff) * speedScale / 1000;
	}

	public final static GameState getActiveState() {
		return activeState;
	}

	public abstract void update();

	public abstract GameState nextState();

	public abstract void render(Graphics g);

	public abstract void enter();

	public abstract void exit();

	public static void applyFlags() {
		if (Main.keyState(2, false)) {
			flags |= FLAG_LEFT;
		}

		if (Main.keyState(3, false)) {
			flags |= FLAG_RIGHT;
		}

		if (Main.keyState(0, false)) {
			flags |= FLAG_UP;
		}

		if (Main.keyState(1, false)) {
			flags |= FLAG_DOWN;
		}

		if (Main.keyState(6, false)) {
			flags |= FLAG_GAME_B;
		}

		if (Main.keyState(9, false)) {
			flags |= FLAG_SOFT_LEFT;
		}

		if (Main.keyState(10, false)) {
			flags |= FLAG_SOFT_RIGHT;
		}

		if (Main.keyState(7, false)) {
			flags |= FLAG_GAME_C;
		}

		if (Main.keyState(8, false)) {
			flags |= FLAG_GAME_D;
		}

		if (Main.keyState(5, false)) {
			flags |= FLAG_GAME_A;
		}

		if (Main.keyState(4, false)) {
			flags |= FLAG_FIRE;
		}
	}

	/**
	 * Only clears bits, and calls keyState(k, true) only for keys whose keyState(k, false) is
	 * false.
	 */
	public static void saveFlags() {
		if (!Main.keyState(2, false)) {
			flags &= ~FLAG_LEFT;
			Main.keyState(2, true);
		}

		if (!Main.keyState(3, false)) {
			flags &= ~FLAG_RIGHT;
			Main.keyState(3, true);
		}

		if (!Main.keyState(0, false)) {
			flags &= ~FLAG_UP;
			Main.keyState(0, true);
		}

		if (!Main.keyState(1, false)) {
			flags &= ~FLAG_DOWN;
			Main.keyState(1, true);
		}

		if (!Main.keyState(6, false)) {
			flags &= ~FLAG_GAME_B;
			Main.keyState(6, true);
		}

		if (!Main.keyState(9, false)) {
			flags &= ~FLAG_SOFT_LEFT;
			Main.keyState(9, true);
		}

		if (!Main.keyState(10, false)) {
			flags &= ~FLAG_SOFT_RIGHT;
			Main.keyState(10, true);
		}

		if (!Main.keyState(7, false)) {
			flags &= ~FLAG_GAME_C;
			Main.keyState(7, true);
		}

		if (!Main.keyState(8, false)) {
			flags &= ~FLAG_GAME_D;
			Main.keyState(8, true);
		}

		if (!Main.keyState(4, false)) {
			flags &= ~FLAG_FIRE;
			Main.keyState(4, true);
		}

		if (!Main.keyState(5, false)) {
			flags &= ~FLAG_GAME_A;
			Main.keyState(5, true);
		}
	}
}
