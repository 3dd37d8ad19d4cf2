import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShipTest {
	// A ship turned 45 degrees moving at 30 along +x, one corner inside an unturned box at rest.
	private static Ship rammer() {
		// Turned 45 degrees with half extent 5, the corner reaches about -26 + 7.07 = -18.9,
		// inside the box's edge at -20.
		Ship s = BodyTest.box(-26, 0, 45, 5, 5);
		s.speed = 30 * FixedMath.ONE;
		// Velocity is built from speed and direction. Direction 0 is +x.
		s.writeToVector();
		return s;
	}

	@Test
	public void collisionResponses() {
		// bounceWith keeps the sum of momenta (equal masses) and sends the two apart.
		Ship a = rammer();
		Ship b = BodyTest.box(0, 0, 0, 20, 10);
		assertTrue(a.bounceWith(b, PlayState.RESTITUTION, PlayState.RESTITUTION));
		// The polar form keeps the bounce when velocity is rebuilt from it.
		a.writeToVector();
		b.writeToVector();
		// With equal masses the summed x velocity stays at the rammer's starting 30.
		assertEquals(30 * FixedMath.ONE, a.velocity[0] + b.velocity[0], FixedMath.ONE / 100);
		assertTrue(a.velocity[0] < b.velocity[0]);

		// collideWith turns only this ship back.
		a = rammer();
		b = BodyTest.box(0, 0, 0, 20, 10);
		assertTrue(a.collideWith(b, PlayState.RESTITUTION, PlayState.RESTITUTION));
		assertTrue(a.velocity[0] < 0);
		assertArrayEquals(new int[2], b.velocity);
		assertArrayEquals(new int[2], b.position);

		// A corner past the left wall moving into it is turned back; the same contact then
		// separates, and resolveContacts drops it.
		Ship s = BodyTest.box(5, 100, 0, 8, 5);
		s.speed = 20 * FixedMath.ONE;
		// A half turn moves toward -x, into the wall.
		s.direction = FixedMath.HALF_TURN;
		s.writeToVector();
		// Only corner 0 is in contact, so the other normals are never read.
		int[][] normals = { { FixedMath.ONE, 0 }, null, null, null };
		int[] moves = { 3 * FixedMath.ONE, 0, 0, 0 };
		int[] contacts = { 0, -1, -1, -1 };
		assertTrue(s.resolveContacts(contacts, normals, moves, PlayState.RESTITUTION, PlayState.RESTITUTION));
		assertEquals(0, contacts[0]);
		// Now moving away from the wall, the contact is dropped to -1 and false is returned.
		assertFalse(s.resolveContacts(contacts, normals, moves, PlayState.RESTITUTION, PlayState.RESTITUTION));
		assertEquals(-1, contacts[0]);
	}
}
