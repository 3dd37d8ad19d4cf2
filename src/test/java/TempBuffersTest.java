/*
 * Tests the short-array slot lists and resource reading in TempBuffers. Each list step is checked
 * against the whole array, so a change to the list layout must update these expected arrays. The
 * resource test opens c.dd and skips through the stream that openResource returned.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class TempBuffersTest {
	@Test
	public void slotListsMoveSlotsBetweenTheChains() {
		short[] l = TempBuffers.newShortList(3);
		assertArrayEquals(new short[] { 1, 2, -1, 0, -1 }, l);
		assertTrue(TempBuffers.hasHead(l) && TempBuffers.isEmpty(l));

		assertEquals(0, TempBuffers.unlinkTail(l));
		assertArrayEquals(new short[] { -1, 2, -1, 1, 0 }, l);
		assertFalse(TempBuffers.isEmpty(l));

		TempBuffers.linkAt(l, TempBuffers.sentinelIndex(l));
		assertArrayEquals(new short[] { 1, 2, -1, 0, -1 }, l);

		TempBuffers.unlinkTail(l);
		TempBuffers.unlinkTail(l);
		assertEquals(2, TempBuffers.unlinkTail(l));
		assertFalse(TempBuffers.hasHead(l));
	}

	@Test
	public void skipBytesSkipsInTheOpenedResource() throws Exception {
		// openResource needs Main.app set.
		new Main();
		DataInputStream in = TempBuffers.openResource("c.dd");
		// The header: speed scale, width, height, ship and block counts.
		TempBuffers.skipBytes(16);
		// The header is 4 + 4 + 4 + 2 + 2 = 16 bytes, so the next int is the first body's mass,
		// expected to be 1.0.
		assertEquals(FixedMath.ONE, in.readInt());
		in.close();
	}
}
