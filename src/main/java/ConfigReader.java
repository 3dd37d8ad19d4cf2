import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the body records of c.dd after the header, ships first, then blocks: the arguments of
 * Ship.reset.
 */
public final class ConfigReader {
	static int[] mass;
	static int[][] position;
	static int[] angle;
	static int[][] extent;

	/**
	 * Call ConfigParser.parse first, since it sets the record count. Each record is six ints.
	 */
	static void read(DataInputStream in) throws IOException {
		int n = ConfigParser.shipCount + ConfigParser.blockCount;
		mass = new int[n];
		position = new int[n][2];
		angle = new int[n];
		extent = new int[n][2];

		for (int i = 0; i < n; i++) {
			mass[i] = in.readInt();
			position[i][0] = in.readInt();
			position[i][1] = in.readInt();
			angle[i] = in.readInt();
			extent[i][0] = in.readInt();
			extent[i][1] = in.readInt();
		}
	}
}
