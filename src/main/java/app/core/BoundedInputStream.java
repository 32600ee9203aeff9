/*
 * Input stream wrapper that counts the bytes read through it, so callers can compare progress
 * against a fixed limit. The limit is used only by remaining() and does not stop reads.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BoundedInputStream extends FilterInputStream {
    public final long limit;

    public long bytesRead;

    public BoundedInputStream(InputStream in, long limit) {
        super(in);
        this.limit = limit;
    }

    @Override public final int read() throws IOException {
        int val = super.read();
        // A value of -1 signals end of stream and is not counted.
        if (val != -1) bytesRead++;
        return val;
    }

    @Override public final int read(byte[] b, int off, int len) throws IOException {
        int num = super.read(b, off, len);
        // Adds the number of bytes actually read, which may be fewer than len.
        if (num != -1) bytesRead += num;
        return num;
    }

    /**
     * Goes negative once more than limit bytes are read; for example, limit 10 after 12 bytes
     * gives -2.
     */
    public final long remaining() {
        return limit - bytesRead;
    }
}
