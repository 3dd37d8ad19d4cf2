import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the header of c.dd: speed scale, arena size (fixed point, one unit a pixel) and the
 * number of ships and blocks.
 */
public final class ConfigParser {
	static int width;
	static int height;
	static int shipCount;
	static int blockCount;

	/**
	 * Reads the header in file order: three ints, then the two counts as shorts.
	 */
	static void parse(DataInputStream in) throws IOException {
		GameState.setSpeedScale(in.readInt());
		width = in.readInt();
		height = in.readInt();
		shipCount = in.readShort();
		blockCount = in.readShort();
	}
}
