import javax.microedition.lcdui.Graphics;

/**
 * The menu: shows the name and starts play while FIRE is held.
 */
public class MenuState extends GameState {
	public void update() {
	}

	public GameState nextState() {
		// update does nothing, so any frame with FIRE's flag set starts play.
		return hasFlag(FLAG_FIRE) ? playState : this;
	}

	public void render(Graphics g) {
		int w = g.getClipWidth();
		g.setColor(0);
		g.fillRect(0, 0, w, g.getClipHeight());
		g.setColor(0xffffff);
		g.drawString("Program", w / 2, 60, Graphics.HCENTER | Graphics.TOP);
		g.drawString("FIRE: play", w / 2, 100, Graphics.HCENTER | Graphics.TOP);
	}

	public void enter() {
		// Resets the timer, so the first frame after entering sees zero elapsed time.
		requestReset();
	}

	public void exit() {
	}
}
