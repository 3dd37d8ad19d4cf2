/*
 * Runs the game as a MIDlet with a full-screen canvas and one frame-loop thread. The canvas key
 * handlers map key codes to slots in a static key array, and the game states read that array
 * through keyState. startApp shows the canvas, sets running and starts the thread. pauseApp and
 * destroyApp clear running, so the loop ends after its current frame. The first run loads the
 * config and enters the first state; later runs keep that state. Each frame then updates the
 * timer, flags and state, swaps states, paints and saves flags.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: holds the key states, the canvas and the frame loop.
 */
public class Main extends MIDlet implements Runnable {
	/**
	 * Set by the constructor, so it is only non-null once the MIDlet has been created.
	 */
	static Main app;

	// Game actions for keys 0..8; keys 9 and 10 are the soft keys.
	private static final int[] ACTIONS = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT,
			Canvas.FIRE, Canvas.GAME_A, Canvas.GAME_B, Canvas.GAME_C, Canvas.GAME_D };
	private static final int SOFT_LEFT = -6;
	private static final int SOFT_RIGHT = -7;

	/**
	 * Written by the canvas key events and read by the frame loop and keyState, indexed by
	 * keyIndex.
	 */
	private static boolean[] keys = new boolean[11];

	private static GameState state;

	private Canvas canvas;
	private volatile boolean running;

	public Main() {
		app = this;
	}

	/**
	 * With reset true a press is consumed, so later reads report false until the key is pressed
	 * again.
	 */
	static boolean keyState(int key, boolean reset) {
		boolean down = keys[key];
		if (reset) {
			keys[key] = false;
		}
		return down;
	}

	/**
	 * Matches the soft keys by raw code first; other keys go through their game action to its
	 * position in ACTIONS, and -1 tells the handlers to ignore the key.
	 */
	private int keyIndex(int keyCode) {
		if (keyCode == SOFT_LEFT) {
			return 9;
		}
		if (keyCode == SOFT_RIGHT) {
			return 10;
		}
		int action = canvas.getGameAction(keyCode);
		for (int i = 0; i < ACTIONS.length; i++) {
			if (ACTIONS[i] == action) {
				return i;
			}
		}
		return -1;
	}

	protected void startApp() {
		// Built only once, so resuming after pauseApp reuses the same canvas.
		if (canvas == null) {
			canvas = new Canvas() {
				protected void paint(Graphics g) {
					// Also covers the time before run sets state on its first pass.
					if (LoadingIndicator.active || state == null) {
						g.setColor(0);
						g.fillRect(0, 0, getWidth(), getHeight());
						g.setColor(0xffffff);
						g.drawString("Loading...", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
					} else {
						state.render(g);
					}
				}

				protected void keyPressed(int keyCode) {
					int i = keyIndex(keyCode);
					if (i >= 0) {
						keys[i] = true;
					}
				}

				protected void keyReleased(int keyCode) {
					int i = keyIndex(keyCode);
					if (i >= 0) {
						keys[i] = false;
					}
				}
			};
			canvas.setFullScreenMode(true);
		}
		Display.getDisplay(this).setCurrent(canvas);
		running = true;
		new Thread(this).start();
	}

	protected void pauseApp() {
		running = false;
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		// state is static, so a later startApp skips the config load and keeps the current state.
		if (state == null) {
			GameState.loadConfig();
			GameState first = GameState.getActiveState();
			first.enter();
			state = first;
		}
		while (running) {
			// Flags are built from keys before update and saved only after painting, so a state
			// change and its render both see the same frame's input.
			TempBuffers.resetPool();
			GameState.updateTimer(System.currentTimeMillis());
			GameState.applyFlags();
			state.update();

			GameState next = state.nextState();
			if (next != state) {
				// The old state exits before the new one enters, which lets enter reset the timer
				// last.
				state.exit();
				next.enter();
				state = next;
			}

			canvas.repaint();
			// Blocks until paint has run, so render never overlaps the next update.
			canvas.serviceRepaints();
			GameState.saveFlags();

			try {
				// Together with the frame's own work, this gives at most about 50 frames a second.
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}
}
