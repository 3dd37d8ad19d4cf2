public class Ship extends Body {
	public int inputX;
	public int inputY;
	public int[] velocity = new int[2];
	public int energyX;
	public int energyY;
	public int spin;
	public int score;
	protected int mass;
	private int radiusSquared;
	private int[] impulse = new int[2];
	private static int[] collisionScratch = new int[4];

	public Ship() {
		this.mass = FixedMath.ONE;
		computeRadius();
	}

	/**
	 * corners stay zero on this path until reset or computeCorners runs.
	 */
	Ship(int mass, int[] position, int angle, int[] extent, int ptr) {
		super(position, angle, extent, ptr);
		this.mass = mass;

		computeRadius();
	}

	/**
	 * computeRadius must follow the mass assignment. computeCorners comes last because it reads
	 * position, angle and extent, and it takes two pool vectors.
	 */
	final void reset(int mass, int[] position, int angle, int[] extent) {
		FixedMath.copy(position, this.position);
		this.angle = angle;
		FixedMath.copy(extent, this.extent);
		this.mass = mass;

		computeRadius();

		inputY = inputX = spin = energyY = energyX = score = 0;

		computeCorners();
	}

	/**
	 * Rectangle moment of inertia m(w² + h²)/12, with w and h twice the half-extents. Extents 1
	 * and 0.5 give (4 + 1)/12 ≈ 0.42 per unit mass.
	 */
	private void computeRadius() {
		long dx = FixedMath.mul(extent[0] << 1, extent[0] << 1);
		long dy = FixedMath.mul(extent[1] << 1, extent[1] << 1);

		this.radiusSquared = (int) FixedMath.mul((int) ((dx + dy) / 12L), this.mass);
	}

	/**
	 * Inputs are consumed once: they are added scaled by diff, then zeroed.
	 */
	public final void applyDrag(int diff) {

		energyX = (int) (energyX + FixedMath.mul(diff, inputX));
		int y = (int) FixedMath.mul(diff, spin);
		score += y;

		inputY = 0;
		inputX = 0;
		spin = 0;
	}

	public final void integrate(int diff) {
		int[] t = TempBuffers.allocBuffer();

		FixedMath.multiply(velocity, diff, t);
		FixedMath.add(position, t, position);

		int p = energyY - angle;
		int y = (int) FixedMath.mul(diff, score);

		// angle turns by y, and energyY turns with it, keeping its offset p from the body. Java %
		// keeps the dividend's sign, so negative angles stay negative.
		angle = (angle + y) % FixedMath.FULL_TURN;

		energyY = (p + angle) % FixedMath.FULL_TURN;

		TempBuffers.releaseBuffer();
	}

	/**
	 * Velocity of a point at offset p: the perpendicular of p scaled by the spin, plus the linear
	 * velocity.
	 */
	private int[] rotateVelocity(int[] p, int[] r) {
		FixedMath.perpendicular(p, r);
		FixedMath.multiply(r, FixedMath.toRadians(score), r);
		FixedMath.add(r, velocity, r);
		return r;
	}

	/**
	 * Combines the squared lever arm over radiusSquared with a mass term, and scales the negated
	 * closing product of c and a by it.
	 */
	private int collisionTime(int[] a, int[] b, int[] c) {

		long t;
		long g;
		long p;
		long t2 = FixedMath.div(
				g = FixedMath.mul((int) (t = FixedMath.perpDot(c, b)), (int) t),
				radiusSquared);
		long t3 = FixedMath.div((long) FixedMath.ONE, (long) mass);

		return -FixedMath.div(
				p = FixedMath.dot(c, a), t2 + t3);
	}

	private int impulseAt(int time, int rel, int[] v, int[] n) {
		int t = (int) FixedMath.mul(FixedMath.ONE + rel, time);
		long c;
		long s;
		long f = FixedMath.div(
				s = FixedMath.mul((int) (c = FixedMath.perpDot(v, n)), t),
				(long) radiusSquared);

		return FixedMath.toDegrees((int) f);
	}

	private int[] offsetBy(int time, int rel, int[] n, int[] o) {
		FixedMath.multiply(n, (int) FixedMath.mul(FixedMath.ONE + rel,
				time), o);
		FixedMath.divide(o, mass, o);
		return o;
	}

	/**
	 * p holds a corner index or -1 per contact, p2 the matching normals. At most 4 entries fit
	 * collisionScratch. Separating contacts are set to -1 in the caller's array, so onCollide sees
	 * only active ones.
	 */
	public final boolean resolveContacts(int[] p, int[][] p2, int[] p3,
			int current, int target) {
		int count = 0;

		int[] n = TempBuffers.allocBuffer();
		for (int i = 0; i < p.length; i++) {

			if (p[i] != -1) {
				int[] v = corners[p[i]];
				int[] z = p2[i];

				rotateVelocity(v, n);

				int dv = FixedMath.dot(z, n);
				if (dv <= 0) {
					count++;
					collisionScratch[i] = collisionTime(n, v, z);
				} else {
					p[i] = -1;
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

		for (int i = 0; i < p.length; i++) {
			if (p[i] != -1) {
				int[] v = this.corners[p[i]];
				int[] z = p2[i];

				// Each active contact gets time / count, so two contacts share the response
				// equally.
				offsetBy(collisionScratch[i] / count, current, z, o);
				FixedMath.add(o, y, y);

				int a = impulseAt(collisionScratch[i] / count, target, v, z);
				score += a;

				FixedMath.set(p3[i], 0, w);
				FixedMath.multiply(z,
						(a = FixedMath.dot(w, z)) << 1, w);
			}
		}

		// velocity is first rebuilt from energyX and energyY, then the polar form is read back
		// after the change, keeping both in step.
		writeToVector();
		FixedMath.add(y, velocity, velocity);
		updateFromVector();
		FixedMath.multiply(w, FixedMath.ONE + FixedMath.HALF, w);
		FixedMath.add(w, position, position);
		onCollide(null, p, FixedMath.lengthOf(y));
		TempBuffers.releaseBuffers(4);
		return true;
	}

	/**
	 * Takes three vectors here and three more on a hit, all released before return. contactPoint
	 * is the push that separates this body.
	 */
	final boolean collideWith(Ship other, int current, int target) {
		int[] n = TempBuffers.allocBuffer();
		int[] z = TempBuffers.allocBuffer();
		int[] contactPoint = TempBuffers.allocBuffer();
		boolean b;
		if (b = sweepCollision(other, n, z, contactPoint)) {
			int[] v = FixedMath.subtract(n, this.position,
					TempBuffers.allocBuffer());

			int[] q = rotateVelocity(v, TempBuffers.allocBuffer());
			int c = collisionTime(q, v, z);

			writeToVector();

			int t = impulseAt(c, target, v, z);
			int[] r = offsetBy(c, current, z, TempBuffers.allocBuffer());

			this.score += t;
			FixedMath.add(r, velocity, velocity);
			updateFromVector();
			FixedMath.add(position, contactPoint, position);
			// The impact length counts ten times over when current is negative.
			onCollide(other, null, FixedMath.lengthOf(r)
					* (current < 0 ? 10 : 1));
			TempBuffers.releaseBuffers(3);
		}
		TempBuffers.releaseBuffers(3);
		return b;
	}

	final boolean bounceWith(Ship other, int current, int target) {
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

			// Like collisionTime, with the other body's rotation and mass included
			long closing = FixedMath.dot(z, q);
			long armThis;
			long inertiaThis = FixedMath.div(
					FixedMath.mul((int) (armThis = FixedMath.perpDot(z, v)), (int) armThis),
					radiusSquared);
			long armOther;
			long inertiaOther = FixedMath.div(
					FixedMath.mul((int) (armOther = FixedMath.perpDot(z, w)), (int) armOther),
					other.radiusSquared);
			long massProduct = FixedMath.mul(mass, other.mass);
			int s = -FixedMath.div(closing, inertiaThis + inertiaOther
					+ FixedMath.div(mass + other.mass, massProduct));

			// The other body receives -s, equal and opposite.
			int t = impulseAt(s, target, v, z);
			int[] r = offsetBy(s, current, z, TempBuffers.allocBuffer());

			this.score += t;
			FixedMath.add(r, velocity, velocity);
			updateFromVector();
			FixedMath.copy(n, this.impulse);
			onCollide(other, null, FixedMath.lengthOf(r));

			// r is reused for the other body's offset, so this body's share has to be applied
			// first.
			t = other.impulseAt(-s, target, w, z);
			r = other.offsetBy(-s, current, z, r);

			other.score += t;
			FixedMath.add(r, other.velocity, other.velocity);
			other.updateFromVector();
			FixedMath.copy(n, other.impulse);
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
	 * energyX and energyY are the length and angle of velocity. This method and writeToVector keep
	 * the two forms in step.
	 */
	final void updateFromVector() {
		energyY = FixedMath.angleOf(velocity);
		energyX = FixedMath.lengthOf(velocity);
	}

	final void writeToVector() {
		FixedMath.polarToVector(energyX, energyY, velocity);
	}
}
