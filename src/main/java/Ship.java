public class Ship extends Body {
	public int inputX;
	public int inputY;
	public int[] velocity = new int[2];
	public int speed;
	public int direction;
	public int spin;
	public int turnRate;
	protected int mass;
	private int inertia;
	private int[] contactPoint = new int[2];
	private static int[] collisionScratch = new int[4];

	public Ship() {
		this.mass = FixedMath.ONE;
		computeInertia();
	}

	/**
	 * corners stay zero on this path until reset or computeCorners runs.
	 */
	Ship(int mass, int[] position, int angle, int[] extent, int ptr) {
		super(position, angle, extent, ptr);
		this.mass = mass;

		computeInertia();
	}

	/**
	 * computeInertia must follow the mass assignment. computeCorners comes last because it reads
	 * position, angle and extent, and it takes two pool vectors.
	 */
	final void reset(int mass, int[] position, int angle, int[] extent) {
		FixedMath.copy(position, this.position);
		this.angle = angle;
		FixedMath.copy(extent, this.extent);
		this.mass = mass;

		computeInertia();

		inputY = inputX = spin = direction = speed = turnRate = 0;

		computeCorners();
	}

	/**
	 * Rectangle moment of inertia m(w² + h²)/12, with w and h twice the half-extents. Extents 1
	 * and 0.5 give (4 + 1)/12 ≈ 0.42 per unit mass.
	 */
	private void computeInertia() {
		long dx = FixedMath.mul(extent[0] << 1, extent[0] << 1);
		long dy = FixedMath.mul(extent[1] << 1, extent[1] << 1);

		this.inertia = (int) FixedMath.mul((int) ((dx + dy) / 12L), this.mass);
	}

	/**
	 * Inputs are consumed once: they are added scaled by diff, then zeroed.
	 */
	public final void applyInputs(int diff) {

		speed = (int) (speed + FixedMath.mul(diff, inputX));
		turnRate += (int) FixedMath.mul(diff, spin);

		inputY = 0;
		inputX = 0;
		spin = 0;
	}

	public final void integrate(int diff) {
		int[] t = TempBuffers.allocBuffer();

		FixedMath.multiply(velocity, diff, t);
		FixedMath.add(position, t, position);

		int p = direction - angle;
		int y = (int) FixedMath.mul(diff, turnRate);

		// angle turns by y, and direction turns with it, keeping its offset p from the body. Java %
		// keeps the dividend's sign, so negative angles stay negative.
		angle = (angle + y) % FixedMath.FULL_TURN;

		direction = (p + angle) % FixedMath.FULL_TURN;

		TempBuffers.releaseBuffer();
	}

	/**
	 * Velocity of a point at offset p: the perpendicular of p scaled by the spin, plus the linear
	 * velocity.
	 */
	private int[] rotateVelocity(int[] p, int[] r) {
		FixedMath.perpendicular(p, r);
		FixedMath.multiply(r, FixedMath.toRadians(turnRate), r);
		FixedMath.add(r, velocity, r);
		return r;
	}

	/**
	 * Combines the squared lever arm over inertia with a mass term, and scales the negated
	 * closing product of c and a by it.
	 */
	private int contactImpulse(int[] a, int[] b, int[] c) {

		int t;
		long t2 = FixedMath.div(
				FixedMath.mul(t = FixedMath.perpDot(c, b), t),
				inertia);
		long t3 = FixedMath.div(FixedMath.ONE, mass);

		return -FixedMath.div(
				FixedMath.dot(c, a), t2 + t3);
	}

	private int turnChange(int impulse, int restitution, int[] v, int[] n) {
		int t = (int) FixedMath.mul(FixedMath.ONE + restitution, impulse);
		int f = FixedMath.div(
				FixedMath.mul(FixedMath.perpDot(v, n), t),
				inertia);

		return FixedMath.toDegrees(f);
	}

	private int[] velocityChange(int impulse, int restitution, int[] n, int[] o) {
		FixedMath.multiply(n, (int) FixedMath.mul(FixedMath.ONE + restitution,
				impulse), o);
		FixedMath.divide(o, mass, o);
		return o;
	}

	/**
	 * contacts holds a corner index or -1 per contact, normals the matching normals. At most 4
	 * entries fit collisionScratch. Separating contacts are set to -1 in the caller's array, so
	 * onCollide sees only active ones.
	 */
	public final boolean resolveContacts(int[] contacts, int[][] normals, int[] moves,
			int restitution, int turnRestitution) {
		int count = 0;

		int[] n = TempBuffers.allocBuffer();
		for (int i = 0; i < contacts.length; i++) {

			if (contacts[i] != -1) {
				int[] v = corners[contacts[i]];
				int[] z = normals[i];

				rotateVelocity(v, n);

				int dv = FixedMath.dot(z, n);
				if (dv <= 0) {
					count++;
					collisionScratch[i] = contactImpulse(n, v, z);
				} else {
					contacts[i] = -1;
				}
			}
		}

		// Releases only n, the one vector taken so far.
		if (count == 0) {
			TempBuffers.releaseBuffer();
			return false;
		}

		int[] o = TempBuffers.allocBuffer();
		int[] y = TempBuffers.allocBuffer();
		int[] w = TempBuffers.allocBuffer();

		for (int i = 0; i < contacts.length; i++) {
			if (contacts[i] != -1) {
				int[] v = this.corners[contacts[i]];
				int[] z = normals[i];

				// Each active contact gets impulse / count, so two contacts share the response
				// equally.
				velocityChange(collisionScratch[i] / count, restitution, z, o);
				FixedMath.add(o, y, y);

				int a = turnChange(collisionScratch[i] / count, turnRestitution, v, z);
				turnRate += a;

				FixedMath.set(moves[i], 0, w);
				FixedMath.multiply(z,
						FixedMath.dot(w, z) << 1, w);
			}
		}

		// velocity is first rebuilt from speed and direction, then the polar form is read back
		// after the change, keeping both in step.
		writeToVector();
		FixedMath.add(y, velocity, velocity);
		updateFromVector();
		FixedMath.multiply(w, FixedMath.ONE + FixedMath.HALF, w);
		FixedMath.add(w, position, position);
		onCollide(null, contacts, FixedMath.lengthOf(y));
		TempBuffers.releaseBuffers(4);
		return true;
	}

	/**
	 * Takes three vectors here and three more on a hit, all released before return. push
	 * separates this body.
	 */
	final boolean collideWith(Ship other, int restitution, int turnRestitution) {
		int[] n = TempBuffers.allocBuffer();
		int[] z = TempBuffers.allocBuffer();
		int[] push = TempBuffers.allocBuffer();
		boolean b;
		if (b = sweepCollision(other, n, z, push)) {
			int[] v = FixedMath.subtract(n, this.position,
					TempBuffers.allocBuffer());

			int[] q = rotateVelocity(v, TempBuffers.allocBuffer());
			int c = contactImpulse(q, v, z);

			writeToVector();

			int t = turnChange(c, turnRestitution, v, z);
			int[] r = velocityChange(c, restitution, z, TempBuffers.allocBuffer());

			this.turnRate += t;
			FixedMath.add(r, velocity, velocity);
			updateFromVector();
			FixedMath.add(position, push, position);
			// The impact length counts ten times over when restitution is negative.
			onCollide(other, null, FixedMath.lengthOf(r)
					* (restitution < 0 ? 10 : 1));
			TempBuffers.releaseBuffers(3);
		}
		TempBuffers.releaseBuffers(3);
		return b;
	}

	final boolean bounceWith(Ship other, int restitution, int turnRestitution) {
		int[] n = TempBuffers.allocBuffer();
		int[] z = TempBuffers.allocBuffer();
		int[] a = TempBuffers.allocBuffer();
		boolean b;
		if (b = sweepCollision(other, n, z, a)) {
			int[] v = FixedMath.subtract(n, this.position,
					TempBuffers.allocBuffer());
			int[] w = FixedMath.subtract(n, other.position,
					TempBuffers.allocBuffer());

			int[] q = rotateVelocity(v, TempBuffers.allocBuffer());
			int[] m = other.rotateVelocity(w, TempBuffers.allocBuffer());
			FixedMath.subtract(q, m, q);

			// Like contactImpulse, with the other body's rotation and mass included
			long closing = FixedMath.dot(z, q);
			int armThis;
			long inertiaThis = FixedMath.div(
					FixedMath.mul(armThis = FixedMath.perpDot(z, v), armThis),
					inertia);
			int armOther;
			long inertiaOther = FixedMath.div(
					FixedMath.mul(armOther = FixedMath.perpDot(z, w), armOther),
					other.inertia);
			long massProduct = FixedMath.mul(mass, other.mass);
			int s = -FixedMath.div(closing, inertiaThis + inertiaOther
					+ FixedMath.div(mass + other.mass, massProduct));

			// The other body receives -s, equal and opposite.
			int t = turnChange(s, turnRestitution, v, z);
			int[] r = velocityChange(s, restitution, z, TempBuffers.allocBuffer());

			this.turnRate += t;
			FixedMath.add(r, velocity, velocity);
			updateFromVector();
			FixedMath.copy(n, this.contactPoint);
			onCollide(other, null, FixedMath.lengthOf(r));

			// r is reused for the other body's velocity change, so this body's share has to be
			// applied first.
			t = other.turnChange(-s, turnRestitution, w, z);
			r = other.velocityChange(-s, restitution, z, r);

			other.turnRate += t;
			FixedMath.add(r, other.velocity, other.velocity);
			other.updateFromVector();
			FixedMath.copy(n, other.contactPoint);
			other.onCollide(this, null, FixedMath.lengthOf(r));

			// Both bodies move by a, in opposite directions.
			FixedMath.add(position, a, position);
			FixedMath.subtract(other.position, a, other.position);
			// Releases v, w, q, m and r.
			TempBuffers.releaseBuffers(5);
		}
		TempBuffers.releaseBuffers(3);
		return b;
	}

	/**
	 * Subclass hook. ship is null for contact resolution, and corners is null for ship collisions.
	 */
	void onCollide(Ship ship, int[] corners, int length) {
	}

	/**
	 * speed and direction are the length and angle of velocity. This method and writeToVector keep
	 * the two forms in step.
	 */
	final void updateFromVector() {
		direction = FixedMath.angleOf(velocity);
		speed = FixedMath.lengthOf(velocity);
	}

	final void writeToVector() {
		FixedMath.polarToVector(speed, direction, velocity);
	}
}
