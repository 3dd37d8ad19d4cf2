/**
 * 16.16 fixed-point maths. Vectors are int[2] {x, y}; a vector method writes its last argument
 * and returns it. Angles are fixed-point degrees.
 */
public final class FixedMath {
	public static final int ONE = 1 << 16;
	public static final int HALF = ONE / 2;
	public static final int FULL_TURN = 360 * ONE;
	public static final int QUARTER_TURN = 90 * ONE;
	public static final int NEG_QUARTER_TURN = -QUARTER_TURN;
	public static final int HALF_TURN = 180 * ONE;

	// Fixed-point degrees to radians as a double.
	private static final double RADIANS = Math.PI / 180 / ONE;

	static int[] copy(int[] src, int[] out) {
		out[0] = src[0];
		out[1] = src[1];
		return out;
	}

	static int[] clear(int[] v) {
		v[0] = v[1] = 0;
		return v;
	}

	static int[] add(int[] a, int[] b, int[] out) {
		out[0] = a[0] + b[0];
		out[1] = a[1] + b[1];
		return out;
	}

	static int[] subtract(int[] a, int[] b, int[] out) {
		out[0] = a[0] - b[0];
		out[1] = a[1] - b[1];
		return out;
	}

	static int[] negate(int[] v, int[] out) {
		out[0] = -v[0];
		out[1] = -v[1];
		return out;
	}

	/**
	 * Each product goes through mul in long and is shifted back to 16.16, e.g. {2.0, -1.0} times
	 * HALF gives {1.0, -0.5}.
	 */
	static int[] multiply(int[] v, int s, int[] out) {
		out[0] = (int) mul(v[0], s);
		out[1] = (int) mul(v[1], s);
		return out;
	}

	/**
	 * An arithmetic shift rounds toward negative infinity, so -1 >> 1 stays -1 rather than 0.
	 */
	static int[] shiftRight(int[] v, int k, int[] out) {
		out[0] = v[0] >> k;
		out[1] = v[1] >> k;
		return out;
	}

	/**
	 * div pre-shifts the numerator by 16 in long: 1.0 / 2.0 is (65536 << 16) / 131072 = 32768. A
	 * zero divisor throws ArithmeticException.
	 */
	static int[] divide(int[] v, int m, int[] out) {
		out[0] = div(v[0], m);
		out[1] = div(v[1], m);
		return out;
	}

	/**
	 * This is a true projection only when t has length 1.0, because the dot product is not divided
	 * by t's squared length.
	 */
	static int[] project(int[] v, int[] t, int[] out) {
		return multiply(t, dot(v, t), out);
	}

	/**
	 * x is saved first so that out may be the same array as v; the result is v turned by +90
	 * degrees, {1, 0} to {0, 1}.
	 */
	static int[] perpendicular(int[] v, int[] out) {
		int x = v[0];
		out[0] = -v[1];
		out[1] = x;
		return out;
	}

	static int[] set(int x, int y, int[] out) {
		out[0] = x;
		out[1] = y;
		return out;
	}

	static int[] polarToVector(int len, int angle, int[] out) {
		out[0] = (int) (len * Math.cos(angle * RADIANS));
		out[1] = (int) (len * Math.sin(angle * RADIANS));
		return out;
	}

	static int[] angleToVector(int angle, int[] out) {
		return polarToVector(ONE, angle, out);
	}

	/**
	 * The products are formed in long and shifted back to 16.16: {1.0, 0}·{1.0, 0} is 65536 *
	 * 65536 >> 16 = 65536.
	 */
	static int dot(int[] a, int[] b) {
		return (int) (((long) a[0] * b[0] + (long) a[1] * b[1]) >> 16);
	}

	static int perpDot(int[] a, int[] b) {
		return (int) (((long) a[0] * b[1] - (long) a[1] * b[0]) >> 16);
	}

	/**
	 * The 16.16 scale factor passes through the square root unchanged, so no shift is needed:
	 * {3.0, 4.0} gives 5.0.
	 */
	static int lengthOf(int[] v) {
		return (int) Math.sqrt((double) v[0] * v[0] + (double) v[1] * v[1]);
	}

	/**
	 * Returns fixed degrees in (-180, 180]: {0, 1.0} gives 90 * 65536 = 5898240.
	 */
	static int angleOf(int[] v) {
		return (int) (Math.atan2(v[1], v[0]) / RADIANS);
	}

	static long mul(int a, int b) {
		return ((long) a * b) >> 16;
	}

	static int div(long a, long b) {
		return (int) ((a << 16) / b);
	}

	/**
	 * Values of 32768 or more do not fit once shifted and wrap in the int cast.
	 */
	static int toFixed(long ms) {
		return (int) (ms << 16);
	}

	// Seconds in fixed point to whole milliseconds.
	static int toMillis(int x) {
		// HALF, half a second, gives 500.
		return (int) (((long) x * 1000) >> 16);
	}

	// Fixed degrees to fixed radians, and back.
	static int toRadians(int w) {
		// The result keeps the 16.16 scale: 180 * ONE gives about 205887, π in fixed point.
		return (int) (w * Math.PI / 180);
	}

	static int toDegrees(int r) {
		return (int) (r * 180 / Math.PI);
	}
}
