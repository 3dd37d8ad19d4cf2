import javax.microedition.lcdui.Graphics;

/**
 * The arena: the ships of c.dd (ship 0 the player) and its blocks between the side walls
 * x = 0 and x = width.
 */
public class PlayState extends GameState {
	// Passed to the collision responses as both restitution and turnRestitution.
	static final int RESTITUTION = FixedMath.HALF;
	// Speed gained per second of UP or DOWN, and turn rate per second of LEFT or RIGHT.
	static final int THRUST = 60 * FixedMath.ONE;
	static final int TURN = 120 * FixedMath.ONE;

	// Ships first, then blocks, as c.dd lists them.
	static Ship[] bodies;

	// One wall contact per corner for resolveContacts.
	private static int[] contacts = new int[4];
	private static int[][] normals = new int[4][2];
	private static int[] moves = new int[4];

	public void enter() {
		requestReset();

		if (bodies == null) {
			// Bodies are built once. Each enter resets them from ConfigReader, so re-entering play
			// restarts the arena.
			bodies = new Ship[ConfigParser.shipCount + ConfigParser.blockCount];
			for (int i = 0; i < bodies.length; i++) {
				bodies[i] = new Ship();
			}
		}

		for (int i = 0; i < bodies.length; i++) {
			bodies[i].reset(ConfigReader.mass[i], ConfigReader.position[i], ConfigReader.angle[i], ConfigReader.extent[i]);
		}
	}

	public void exit() {
	}

	public void update() {
		int dt = getElapsed();
		Ship player = bodies[0];

		if (hasFlag(FLAG_UP)) {
			player.inputX = THRUST;
		}
		// DOWN is tested last, so it wins when UP is also held.
		if (hasFlag(FLAG_DOWN)) {
			player.inputX = -THRUST;
		}
		// Screen y points down, so a falling angle turns anticlockwise on screen.
		if (hasFlag(FLAG_LEFT)) {
			player.spin = -TURN;
		}
		if (hasFlag(FLAG_RIGHT)) {
			player.spin = TURN;
		}

		int ships = ConfigParser.shipCount;
		// Only ships move. Blocks keep the pose they were reset to.
		for (int i = 0; i < ships; i++) {
			Ship s = bodies[i];
			s.applyInputs(dt);
			s.writeToVector();
			s.integrate(dt);
			s.computeCorners();
		}

		for (int i = 0; i < ships; i++) {
			Ship s = bodies[i];

			// Starting at i + 1 tests each pair once. Blocks (j >= ships) are collided against but
			// never moved.
			for (int j = i + 1; j < bodies.length; j++) {
				Ship o = bodies[j];
				if (!s.overlaps(o)) {
					continue;
				}

				if (j < ships) {
					if (s.bounceWith(o, RESTITUTION, RESTITUTION)) {
						// Corners are recomputed after a response moves a body, so later tests see
						// the new pose.
						s.computeCorners();
						o.computeCorners();
					}
				} else if (s.collideWith(o, RESTITUTION, RESTITUTION)) {
					s.computeCorners();
				}
			}

			boolean past = false;
			for (int k = 0; k < 4; k++) {
				int x = s.rotatedCorners[k][0];
				// -1 marks no contact. Every corner is reset for each ship, so no contact carries
				// over from the previous ship.
				contacts[k] = -1;

				if (x < 0 || x > ConfigParser.width) {
					past = true;
					contacts[k] = k;
					// The normal points back into the arena and the move puts the corner on the
					// wall: x = -3 * ONE gives normal ONE and move 3 * ONE. y is ignored; only
					// side walls exist.
					normals[k][0] = x < 0 ? FixedMath.ONE : -FixedMath.ONE;
					moves[k] = (x < 0 ? 0 : ConfigParser.width) - x;
				}
			}

			if (past && s.resolveContacts(contacts, normals, moves, RESTITUTION, RESTITUTION)) {
				s.computeCorners();
			}
		}
	}

	public GameState nextState() {
		return hasFlag(FLAG_SOFT_LEFT) ? menuState : this;
	}

	public void render(Graphics g) {
		int w = ConfigParser.width >> 16;
		int h = ConfigParser.height >> 16;

		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setColor(0x808080);
		g.drawLine(0, 0, 0, h);
		g.drawLine(w - 1, 0, w - 1, h);

		for (int i = 0; i < bodies.length; i++) {
			g.setColor(i == 0 ? 0x00ff00 : 0xffffff);
			int[][] c = bodies[i].rotatedCorners;

			for (int k = 0; k < 4; k++) {
				// & binds looser than +, so k + 1 & 0x3 wraps corner 3 back to corner 0.
				g.drawLine(c[k][0] >> 16, c[k][1] >> 16, c[k + 1 & 0x3][0] >> 16, c[k + 1 & 0x3][1] >> 16);
			}
		}
	}
}
