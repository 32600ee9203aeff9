/*
 * Immutable holder for a chunk's type, index, length and data bytes; the headers argument is
 * accepted but not stored.
 */
package app.core;

public final class ChunkInfo {
    public ChunkInfo(int type, int index, int length, byte[] data, ResponseHeaders headers) {
        this.type = type;
        this.index = index;
        this.length = length;
        this.data = data;
    }

    public final byte[] data;
    public final int index;
    public final int length;
    public final int type;
}
