/**
 * Models an oriented rectangle for fixed-point collision: position is its center and extent its
 * half-lengths along angle and a quarter turn past it, from which computeCorners derives the
 * corners every test reads. sweepCollision counts each body's corners inside the other and picks a
 * contact builder: slideAlong for one piercing corner, cornerContact for two, or an inline edge
 * pairing when both have one. Each builder rests on edgeIntersect and writes a point to n, a
 * direction to t and a displacement to out. Scratch vectors come from TempBuffers and are released
 * before each return.
 */
public class Body {
    int[] position;
    int angle;
    int[] extent;
    int[][] corners;
    int[][] rotatedCorners;
    private int[] cornerIndices;

    Body() {
        this.position = new int[]{0, 0};
        this.extent = new int[]{1, 1};
        this.angle = 0;

        this.corners = new int[4][2];
        this.rotatedCorners = new int[4][2];
        this.cornerIndices = new int[2];

        computeCorners();
    }

    /**
     * Leaves corners and rotatedCorners zeroed, so computeCorners must run before any collision
     * query.
     */
    Body(int[] position, int angle, int[] extent, int corners) {
        this.position = new int[2];
        this.extent = new int[2];

        FixedMath.copy(position, this.position);
        FixedMath.copy(extent, this.extent);
        this.angle = angle;

        this.corners = new int[4][2];
        this.rotatedCorners = new int[4][2];
        this.cornerIndices = new int[2];
    }

    void computeCorners() {
        int[] x = FixedMath.polarToVector(this.extent[0], this.angle,
                TempBuffers.allocBuffer());
        int[] y = FixedMath.polarToVector(this.extent[1], this.angle
                + FixedMath.QUARTER_TURN, TempBuffers.allocBuffer());

        // Corners go around the rectangle in order: 1 = x−y, 2 = x+y, then with x flipped 0 = −x−y
        // and 3 = −x+y, so i and (i+1)&3 always share an edge, which the edge loops below rely on.
        FixedMath.subtract(x, y, this.corners[1]);
        FixedMath.add(x, y, this.corners[2]);

        FixedMath.multiply(x, -FixedMath.ONE, x);

        FixedMath.subtract(x, y, this.corners[0]);
        FixedMath.add(x, y, this.corners[3]);

        for (int i = 0; i < 4; i++) {
            FixedMath.add(this.corners[i], this.position, this.rotatedCorners[i]);
        }

        TempBuffers.releaseBuffers(2);
    }

    /**
     * Separating-axis check on this body's two axes only, angle first and then its perpendicular
     * via perpDot; it reads other.corners, which must be current.
     */
    final boolean overlaps(Body other) {
        int[] n = FixedMath.angleToVector(this.angle, TempBuffers.allocBuffer());
        int[] d = FixedMath.subtract(this.position, other.position, TempBuffers.allocBuffer());
        int mine = Math.abs(FixedMath.dot(n, d));
        // Corners 1 and 2 are x−y and x+y, so the larger projection equals |n·x|+|n·y|, the other
        // body's half-span on n.
        int theirs = Math.max(Math.abs(FixedMath.dot(n, other.corners[1])), Math.abs(FixedMath.dot(n, other.corners[2])));

        if (this.extent[0] + theirs < mine) {
            TempBuffers.releaseBuffers(2);
            return false;
        }

        mine = Math.abs(FixedMath.perpDot(n, d));
        theirs = Math.max(Math.abs(FixedMath.perpDot(n, other.corners[1])), Math.abs(FixedMath.perpDot(n, other.corners[2])));

        if (this.extent[1] + theirs < mine) {
            TempBuffers.releaseBuffers(2);
            return false;
        }

        TempBuffers.releaseBuffers(2);

        return true;
    }

    /**
     * Both findInsideCorners calls come first because the branches read cornerIndices; pairings
     * other than 1/0, 0/1, 1/1, 2/0 and 0/2 report no hit.
     */
    final boolean sweepCollision(Body other, int[] n, int[] t, int[] out) {
        int v = findInsideCorners(other);
        int w = other.findInsideCorners(this);

        boolean hit;
        if (v == 1 && w == 0) {
            hit = slideAlong(other, n, t, out);
        } else if (w == 1 && v == 0) {
            hit = other.slideAlong(this, n, t, out);
            // Negating turns the other body's displacement into this body's.
            FixedMath.negate(out, out);
        } else if (v == 1 && w == 1) {
            int[] e1 = this.rotatedCorners[this.cornerIndices[0]];
            // e2 and e4 are copies because they are overwritten below to switch edges, which would
            // otherwise move world corners.
            int[] e2 = FixedMath.copy(this.rotatedCorners[this.cornerIndices[0] + 1 & 0x3], TempBuffers.allocBuffer());
            int[] e3 = other.rotatedCorners[other.cornerIndices[0]];
            int[] e4 = FixedMath.copy(other.rotatedCorners[other.cornerIndices[0] + 1 & 0x3], TempBuffers.allocBuffer());
            int[] p1 = TempBuffers.allocBuffer();
            int[] p2 = TempBuffers.allocBuffer();
            int[] scratch = TempBuffers.allocBuffer();
            boolean crossed = false;

            // Pairs the edges leaving each inside corner: next-of-this with next-of-other for p1
            // and previous with previous for p2, or, if that misses, previous-of-this with
            // next-of-other then next-of-this with previous-of-other. (i+1)&3 turns 3 into 0 and
            // (i−1+4)&3 turns 0 into 3; crossed marks a missing crossing.
            if (edgeIntersect(e1, e2, e3, e4, p1, scratch) == 1) {
                FixedMath.copy(this.rotatedCorners[this.cornerIndices[0] - 1 + 4 & 0x3], e2);
                FixedMath.copy(other.rotatedCorners[other.cornerIndices[0] - 1 + 4 & 0x3], e4);

                if (edgeIntersect(e1, e2, e3, e4, p2, scratch) != 1) {
                    crossed = true;
                }
            } else {

                FixedMath.copy(this.rotatedCorners[this.cornerIndices[0] - 1 + 4 & 0x3], e2);

                if (edgeIntersect(e1, e2, e3, e4, p1, scratch) == 1) {
                    FixedMath.copy(this.rotatedCorners[this.cornerIndices[0] + 1 & 0x3], e2);
                    FixedMath.copy(other.rotatedCorners[other.cornerIndices[0] - 1 + 4 & 0x3], e4);

                    if (edgeIntersect(e1, e2, e3, e4, p2, scratch) != 1) {
                        crossed = true;
                    }
                } else {
                    crossed = true;
                }
            }

            // n becomes the midpoint of p1 and p2, t the direction a quarter turn from p1→p2, and
            // out half the offset between the two inside corners projected onto t.
            if (!crossed) {
                FixedMath.subtract(p2, p1, n);
                int a = FixedMath.angleOf(n);
                FixedMath.angleToVector(a + FixedMath.QUARTER_TURN, t);
                FixedMath.shiftRight(n, 1, n);
                FixedMath.add(n, p1, n);
                FixedMath.subtract(e3, e1, out);
                FixedMath.shiftRight(out, 1, out);
                FixedMath.project(out, t, out);
            }

            TempBuffers.releaseBuffers(5);

            hit = !crossed;
        } else if (v == 2 && w == 0) {
            hit = cornerContact(other, n, t, out);
        } else if (v == 0 && w == 2) {
            hit = other.cornerContact(this, n, t, out);
            FixedMath.negate(out, out);
        } else {

            hit = false;
        }


        return hit;
    }

    /**
     * A corner is inside when its offset from other's center projects within other's extent on
     * both of other's axes, boundary included. Indices are stored ascending, scanning stops at
     * two, unused slots become -1, and the count is returned.
     */
    private int findInsideCorners(Body other) {
        int count = 0;

        for (int i = 0; i < 4; i++) {
            int[] corner = this.rotatedCorners[i];
            boolean inside = true;

            int[] n = FixedMath.angleToVector(other.angle,
                    TempBuffers.allocBuffer());
            int[] d = FixedMath.subtract(other.position, corner,
                    TempBuffers.allocBuffer());
            int s = Math.abs(FixedMath.dot(n, d));

            if (other.extent[0] < s) {
                inside = false;
            } else {

                s = Math.abs(FixedMath.perpDot(n, d));
                if (other.extent[1] < s) {
                    inside = false;
                }
            }

            TempBuffers.releaseBuffers(2);

            if (inside) {
                this.cornerIndices[count++] = i;

                if (count >= 2) {
                    break;
                }
            }
        }

        for (int i = count; i < 2; i++) {
            this.cornerIndices[i] = -1;
        }

        return count;
    }

    /**
     * Casts a segment from the piercing corner, copied into n, to this body's center and stops at
     * the first edge of other it crosses; a collinear result of 2 is ignored. t faces out of that
     * edge: edge 0 joins −x−y to x−y so faces a quarter turn back, edge 1 faces angle, edge 2 a
     * quarter turn on, edge 3 a half turn. n then moves from the corner by out.
     */
    private boolean slideAlong(Body other, int[] n, int[] t, int[] out) {
        FixedMath.copy(this.rotatedCorners[this.cornerIndices[0]], n);

        int[] e1 = this.position;
        int[] e2 = TempBuffers.allocBuffer();
        int[] e3 = TempBuffers.allocBuffer();
        int[] p1 = TempBuffers.allocBuffer();
        int[] p2 = TempBuffers.allocBuffer();

        boolean hit = false;
        for (int i = 0; i < 4 && !hit; i++) {
            FixedMath.copy(other.rotatedCorners[i], e2);
            FixedMath.copy(other.rotatedCorners[i + 1 & 0x3], e3);

            if (edgeIntersect(n, e1, e2, e3, p1, p2) == 1) {

                hit = true;

                if (i == 0) {
                    FixedMath.angleToVector(other.angle + FixedMath.NEG_QUARTER_TURN, t);
                } else if (i == 1) {
                    FixedMath.angleToVector(other.angle, t);
                } else if (i == 2) {
                    FixedMath.angleToVector(other.angle + FixedMath.QUARTER_TURN, t);
                } else {
                    FixedMath.angleToVector(other.angle + FixedMath.HALF_TURN, t);
                }

                FixedMath.subtract(p1, n, out);
                FixedMath.shiftRight(out, 1, out);
                FixedMath.project(out, t, out);

                FixedMath.add(n, out, n);
            }
        }

        TempBuffers.releaseBuffers(4);

        return hit;
    }

    /**
     * e5 and e6 are the neighbours on the far side of the inside pair: adjacent pair 1,2 gives
     * corners 0 and 3, wrapped pair 0,3 gives 1 and 2. A hit needs one edge of other crossed by
     * both e1→e5 and e2→e6.
     */
    private boolean cornerContact(Body other, int[] n, int[] t, int[] out) {
        int[] e1 = this.rotatedCorners[this.cornerIndices[0]];
        int[] e2 = this.rotatedCorners[this.cornerIndices[1]];
        int[] p1 = TempBuffers.allocBuffer();
        int[] p2 = TempBuffers.allocBuffer();
        int[] scratch = TempBuffers.allocBuffer();
        int[] e3 = TempBuffers.allocBuffer();
        int[] e4 = TempBuffers.allocBuffer();

        int[] e5;
        int[] e6;
        if ((this.cornerIndices[0] + 1 & 0x3) == this.cornerIndices[1]) {
            e5 = this.rotatedCorners[this.cornerIndices[0] + 4 - 1 & 0x3];
            e6 = this.rotatedCorners[this.cornerIndices[1] + 1 & 0x3];
        } else {
            e5 = this.rotatedCorners[this.cornerIndices[0] + 1 & 0x3];
            e6 = this.rotatedCorners[this.cornerIndices[1] + 4 - 1 & 0x3];
        }

        boolean hit = false;

        for (int i = 0; i < 4 && !hit; i++) {
            int[] e7 = other.rotatedCorners[i];
            int[] e8 = other.rotatedCorners[i + 1 & 0x3];

            if (edgeIntersect(e1, e5, e7, e8, p1, scratch) == 1 && edgeIntersect(e2, e6, e7, e8, p2, scratch) == 1) {
                hit = true;
            }
        }

        // n ends midway between the midpoints of e1→p1 and e2→p2, t is perpendicular to the line
        // joining them and flipped when it points away from this body's center, and out projects
        // the longer half-depth onto t.
        if (hit) {
            FixedMath.subtract(p1, e1, e3);
            FixedMath.shiftRight(e3, 1, e3);
            FixedMath.add(e1, e3, n);
            FixedMath.subtract(p2, e2, e4);
            FixedMath.shiftRight(e4, 1, e4);
            FixedMath.add(e2, e4, scratch);
            FixedMath.subtract(scratch, n, scratch);
            int a = FixedMath.angleOf(scratch);
            FixedMath.angleToVector(a + FixedMath.QUARTER_TURN, t);
            FixedMath.shiftRight(scratch, 1, scratch);
            FixedMath.add(scratch, n, n);
            FixedMath.subtract(this.position, n, scratch);
            if (FixedMath.dot(t, scratch) < 0) {
                FixedMath.negate(t, t);
            }

            if (FixedMath.lengthOf(e3) > FixedMath.lengthOf(e4)) {
                FixedMath.project(e3, t, out);
            } else {
                FixedMath.project(e4, t, out);
            }
        }

        TempBuffers.releaseBuffers(5);

        return hit;
    }

    /**
     * Returns 0 for no contact, 1 with the point in p1, or 2 for overlapping collinear segments
     * with the span p1→p2, p2 being written only then. Parameters are fixed point with ONE at a
     * segment's end; three pool vectors are held, four on the collinear path, all released on each
     * return.
     */
    private static int edgeIntersect(int[] e1, int[] e2, int[] e3, int[] e4, int[] p1, int[] p2) {
        int[] d1 = FixedMath.subtract(e2, e1, TempBuffers.allocBuffer());
        int[] d2 = FixedMath.subtract(e4, e3, TempBuffers.allocBuffer());
        int[] d3 = FixedMath.subtract(e1, e3, TempBuffers.allocBuffer());

        int s;
        // Zero means parallel; only collinear segments can then touch.
        if ((s = FixedMath.perpDot(d1, d2)) == 0) {
            if (FixedMath.perpDot(d1, d3) == 0 && FixedMath.perpDot(d2, d3) == 0) {
                int[] f1 = FixedMath.subtract(e2, e3, TempBuffers.allocBuffer());

                int t0;
                int t1;
                // t0 and t1 place e1 and e2 on e3→e4 along an axis where d2 is nonzero; after
                // sorting, a span outside [0, ONE] is rejected, the rest clamped, and equal ends
                // give one touching point.
                if (d2[0] != 0) {
                    t0 = FixedMath.div(d3[0], d2[0]);
                    t1 = FixedMath.div(f1[0], d2[0]);
                } else {
                    t0 = FixedMath.div(d3[1], d2[1]);
                    t1 = FixedMath.div(f1[1], d2[1]);
                }

                if (t0 > t1) {
                    int t = t1;
                    t1 = t0;
                    t0 = t;
                }

                if (t0 > FixedMath.ONE || t1 < 0) {
                    TempBuffers.releaseBuffers(4);
                    return 0;
                }

                t0 = t0 < 0 ? 0 : t0;
                t1 = t1 > FixedMath.ONE ? FixedMath.ONE : t1;

                FixedMath.multiply(d2, t0, p1);
                FixedMath.add(p1, e3, p1);

                if (t0 == t1) {
                    TempBuffers.releaseBuffers(4);
                    return 1;
                }

                FixedMath.multiply(d2, t1, p2);
                FixedMath.add(e3, p2, p2);
                TempBuffers.releaseBuffers(4);
                return 2;
            }

            TempBuffers.releaseBuffers(3);
            return 0;
        }

        // t = perpDot(d2,d3)/s places the crossing on e1→e2 and u on e3→e4, both within [0, ONE];
        // (0,0)→(2,0) against (1,−1)→(1,1) gives t = u = half of ONE and p1 = (1,0).
        int t;
        if ((t = FixedMath.div(FixedMath.perpDot(d2, d3), s)) < 0
                || t > FixedMath.ONE) {
            TempBuffers.releaseBuffers(3);
            return 0;
        }

        int u;
        if ((u = FixedMath.div(FixedMath.perpDot(d1, d3), s)) < 0
                || u > FixedMath.ONE) {
            TempBuffers.releaseBuffers(3);
            return 0;
        }

        FixedMath.multiply(d1, t, p1);
        FixedMath.add(e1, p1, p1);
        TempBuffers.releaseBuffers(3);

        return 1;
    }
}
