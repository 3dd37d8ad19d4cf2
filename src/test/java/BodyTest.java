import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BodyTest {
	/**
	 * A unit-mass ship from whole-pixel position, degrees and half extents.
	 */
	static Ship box(int x, int y, int degrees, int halfWidth, int halfHeight) {
		Ship s = new Ship();
		s.reset(FixedMath.ONE, new int[] { x << 16, y << 16 }, degrees * FixedMath.ONE,
				new int[] { halfWidth << 16, halfHeight << 16 });
		return s;
	}

	// sweepCollision's n, t and push, or null for no hit; the scratch pool must end where it began.
	static int[][] sweep(Body a, Body b) {
		// Taking and returning one buffer shows the pool's next slot. Getting the same array after
		// the sweep proves sweepCollision released all it took.
		int[] mark = TempBuffers.allocBuffer();
		TempBuffers.releaseBuffer();
		int[][] r = new int[3][2];
		boolean hit = a.sweepCollision(b, r[0], r[1], r[2]);
		assertSame(mark, TempBuffers.allocBuffer());
		TempBuffers.releaseBuffer();
		return hit ? r : null;
	}

	static void assertMirrored(int[][] a, int[][] b) {
		for (int i = 0; i < 3; i++) {
			// The tolerance absorbs rounding in the trigonometry.
			assertEquals(-a[i][0], b[i][0], FixedMath.ONE / 100);
			assertEquals(a[i][1], b[i][1], FixedMath.ONE / 100);
		}
	}

	@Test
	public void overlapsAndSweepCollisionCases() {
		Ship wall = box(0, 0, 0, 20, 10);
		assertFalse(box(30, 0, 0, 5, 5).overlaps(wall));
		// This box reaches x = 20, the wall's edge, and touching counts as overlapping.
		assertTrue(box(25, 0, 0, 5, 5).overlaps(wall));

		// One corner of the turned box inside: it is pushed out along +x, and from the other body
		// the push is the opposite one.
		int[][] one = sweep(box(26, 0, 45, 5, 5), wall);
		assertTrue(one[2][0] > 0);
		assertEquals(-one[2][0], sweep(wall, box(26, 0, 45, 5, 5))[2][0]);

		// One corner of each inside the other: pushed apart along the diagonal.
		int[][] each = sweep(box(18, 18, 0, 10, 10), box(0, 0, 0, 10, 10));
		assertTrue(each[2][0] > 0 && each[2][1] > 0);
		// One corner of each inside, but the fallback edge pair does not meet: no hit.
		assertEquals(null, sweep(box(-15, -1, 45, 10, 13), box(0, 0, 0, 17, 14)));

		// Two corners inside.
		assertTrue(sweep(box(23, 2, 10, 4, 4), wall)[2][0] > 0);

		// Crossed boxes with no corner inside report no hit.
		assertEquals(null, sweep(box(0, 0, 0, 2, 30), wall));
	}

	@Test
	public void mirroredCollisionsGiveMirroredResults() {
		Ship wall = box(0, 0, 0, 20, 10);
		// One corner inside, through the box's -x side and its +x side.
		assertMirrored(sweep(box(26, 0, 45, 5, 5), wall), sweep(box(-26, 0, 45, 5, 5), wall));
		// Two corners inside: corners 1 and 2, and corners 0 and 3.
		assertMirrored(sweep(box(23, 2, 10, 4, 4), wall), sweep(box(-23, 2, -10, 4, 4), wall));
	}
}
