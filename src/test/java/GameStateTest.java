/*
 * Tests GameState's timer, key flags, config load and menu/play switching against the shared
 * static state. start copies what Main.run does before its first frame, and setUp runs it before
 * each test because the key array, flags and config all persist between tests. press writes Main's
 * private key array the way the canvas handlers do.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class GameStateTest {
	// Holds or releases a key as the canvas does, in Main's key states.
	static void press(int key, boolean down) throws Exception {
		// Reflection is needed because the key array is private to Main.
		Field keys = Main.class.getDeclaredField("keys");
		keys.setAccessible(true);
		((boolean[]) keys.get(null))[key] = down;
	}

	// What Main.run does before its first frame, with every key up and no flag set.
	static void start() throws Exception {
		// Sets Main.app, which loadConfig needs; with it null the load fails.
		new Main();
		for (int k = 0; k < 11; k++) {
			press(k, false);
		}
		GameState.clearFlag(GameState.ALL_FLAGS);
		TempBuffers.resetPool();
		GameState.loadConfig();
	}

	@Before
	public void setUp() throws Exception {
		start();
	}

	@Test
	public void timerCapsScalesAndResets() {
		// After a reset request, the first updateTimer only records the time and reports zero
		// elapsed.
		GameState.requestReset();
		GameState.updateTimer(1000);
		assertEquals(0, GameState.getElapsed());
		GameState.updateTimer(1030);
		// 30 ms becomes 30 * 65536 / 1000 = 1966 in 16.16 seconds.
		assertEquals(30 * FixedMath.ONE / 1000, GameState.getElapsed());
		GameState.updateTimer(1500);
		// A gap of 470 ms is capped at 60 ms.
		assertEquals(60 * FixedMath.ONE / 1000, GameState.getElapsed());
		GameState.setSpeedScale(2);
		GameState.updateTimer(1520);
		// A 20 ms gap at speed scale 2 counts as 40 ms.
		assertEquals(40 * FixedMath.ONE / 1000, GameState.getElapsed());
	}

	@Test
	public void keysSetAndClearTheirOwnFlags() throws Exception {
		press(0, true);
		press(4, true);
		press(5, true);
		GameState.applyFlags();
		assertTrue(GameState.hasFlag(GameState.FLAG_UP | GameState.FLAG_FIRE | GameState.FLAG_GAME_A));

		press(0, false);
		press(5, false);
		// saveFlags drops the flags of released keys, while FIRE stays because key 4 is still
		// held.
		GameState.saveFlags();
		assertFalse(GameState.hasFlag(GameState.FLAG_UP | GameState.FLAG_GAME_A));
		assertTrue(GameState.hasFlag(GameState.FLAG_FIRE));

		GameState.clearFlag(GameState.FLAG_FIRE);
		// clearFlag removes a flag even while its key is still down.
		assertFalse(GameState.hasFlag(GameState.ALL_FLAGS));
	}

	@Test
	public void loadConfigReadsTheArenaAndBodies() {
		assertFalse(LoadingIndicator.active);
		assertEquals(1, GameState.getSpeedScale());
		// Arena sizes are whole pixels shifted into 16.16: 176 becomes 11534336.
		assertEquals(176 << 16, ConfigParser.width);
		assertEquals(220 << 16, ConfigParser.height);
		assertEquals(5, ConfigParser.shipCount + ConfigParser.blockCount);
		assertEquals(150 << 16, ConfigReader.position[0][1]);
		assertEquals(30 << 16, ConfigReader.angle[4]);
		assertEquals(8 << 16, ConfigReader.extent[4][1]);

		// A failed load still switches the indicator off.
		Main.app = null;
		GameState.loadConfig();
		assertFalse(LoadingIndicator.active);
	}

	@Test
	public void fireStartsPlayAndLeftSoftKeyOpensMenu() throws Exception {
		GameState play = GameState.getActiveState();
		GameState menu = GameState.menuState;
		assertSame(menu, menu.nextState());
		// Key index 4 is FIRE; index 9 is the left soft key.
		press(4, true);
		GameState.applyFlags();
		assertSame(play, menu.nextState());

		press(4, false);
		GameState.saveFlags();
		assertSame(play, play.nextState());
		press(9, true);
		GameState.applyFlags();
		assertSame(menu, play.nextState());
	}
}
