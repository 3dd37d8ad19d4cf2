import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayStateTest {
	private long time;

	// Holds key for the given number of frames of Main.run's loop, 20 ms apart.
	private void hold(GameState play, int key, int frames) throws Exception {
		// The same frame steps as Main.run, without rendering or state changes.
		GameStateTest.press(key, true);
		for (int i = 0; i < frames; i++) {
			TempBuffers.resetPool();
			// Frames are 20 ms apart, under the 60 ms cap, so each update sees 20 ms.
			GameState.updateTimer(time += 20);
			GameState.applyFlags();
			play.update();
			GameState.saveFlags();
		}
		GameStateTest.press(key, false);
	}

	@Test
	public void upDrivesAlongTheNoseAndTurnsAreFollowed() throws Exception {
		GameStateTest.start();
		GameState play = GameState.getActiveState();
		play.enter();
		Ship player = PlayState.bodies[0];

		hold(play, 0, 10);
		// Ship 0 starts at angle 0, so UP moves it along x only.
		assertTrue(player.position[0] > 50 << 16);
		assertEquals(150 << 16, player.position[1]);
		assertEquals(0, player.angle);

		// RIGHT turns the nose down the screen, and UP then drives that way.
		hold(play, 3, 30);
		assertTrue(player.angle > 10 * FixedMath.ONE);
		int y = player.position[1];
		hold(play, 0, 10);
		assertTrue(player.position[1] > y + FixedMath.ONE);
	}

	@Test
	public void rammingPushesTheOtherShipAndTheWallHoldsThePlayer() throws Exception {
		GameStateTest.start();
		GameState play = GameState.getActiveState();
		play.enter();
		hold(play, 0, 80);
		// Equal masses at restitution 0.5: the rammed ship leaves faster than the rammer.
		assertTrue(PlayState.bodies[1].speed > PlayState.bodies[0].speed);

		// DOWN backs the player into the left wall, x = 0.
		play.enter();
		Ship player = PlayState.bodies[0];
		for (int i = 0; i < 80; i++) {
			hold(play, 1, 1);
			assertTrue(player.rotatedCorners[0][0] >= 0);
		}
	}
}
