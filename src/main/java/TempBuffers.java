/*
 * Opens packaged resources under /x/ into one shared stream that skipBytes then advances, and
 * lends 2-element scratch vectors from a pool of sixteen used as a stack, so each caller must
 * release exactly what it took. The short-array helpers keep two linked chains in one array whose
 * last two slots hold their starts.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TempBuffers {
    private static DataInputStream dataStream;
    private static String resourceName;

    static DataInputStream openResource(String name) {
        resourceName = name;

        InputStream is = Main.app.getClass().getResourceAsStream("/x/" + resourceName);
        return dataStream = new DataInputStream(is);
    }

    static void skipBytes(long count) throws IOException {
        // Loops because skip may skip fewer bytes than asked.
        while (count > 0L) {
            count -= dataStream.skip(count);
        }
    }

    // Scratch vectors handed out and released in stack order.
    private static int[][] bufferPool = new int[16][2];
    private static byte poolIndex = 0;

    static final void resetPool() {
        poolIndex = 0;
    }

    static final int[] allocBuffer() {
        FixedMath.clear(bufferPool[poolIndex]);
        return bufferPool[poolIndex++];
    }

    static final int[] allocCopy(int[] src) {
        FixedMath.copy(src, bufferPool[poolIndex]);
        return bufferPool[poolIndex++];
    }

    static final void releaseBuffer() {
        poolIndex--;
    }

    static final void releaseBuffers(int count) {
        poolIndex -= count;
    }

    static short[] newShortList(int size) {
        return initShortList(new short[size + 2]);
    }

    /**
     * For size 3 this yields [1,2,-1,0,-1]: nodes 0→1→2 on the head chain and an empty sentinel
     * chain.
     */
    static short[] initShortList(short[] l) {
        int sentinel = l.length - 1;
        int head = l.length - 2;
        int free = l.length - 3;

        for (int i = 0; i < l.length - 3; i++) {
            l[i] = (short) (i + 1);
        }

        l[sentinel] = -1;
        l[head] = 0;
        l[free] = -1;

        return l;
    }

    /**
     * Moves the first head-chain node to the front of the sentinel chain and returns it; on the
     * example, node 0 moves, giving [-1,2,-1,1,0].
     */
    static int unlinkTail(short[] l) {
        int sentinel = l.length - 1;
        int head = l.length - 2;

        short t = l[sentinel];
        l[sentinel] = l[head];
        l[head] = l[l[head]];
        l[l[sentinel]] = t;

        return l[sentinel];
    }

    /**
     * slot holds the link to the node to move; linkAt(l, 4) on that array returns node 0 to the
     * head chain, restoring [1,2,-1,0,-1].
     */
    static void linkAt(short[] l, int slot) {
        int head = l.length - 2;

        short t = l[head];
        l[head] = l[slot];
        l[slot] = l[l[slot]];
        l[l[head]] = t;
    }

    static final int sentinelIndex(short[] l) {
        return l.length - 1;
    }

    static final boolean hasHead(short[] l) {
        return l[l.length - 2] != -1;
    }

    static final boolean isEmpty(short[] l) {
        return l[l.length - 1] == -1;
    }
}
