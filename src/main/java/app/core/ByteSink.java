/*
 * Declares a byte sink that is also a WritableByteChannel; each write method returns a ByteSink so
 * calls can be chained, and buffer and outputStream return a Buffer2 and an OutputStream for it.
 */
package app.core;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

public interface ByteSink extends Sink, WritableByteChannel {
    ByteSink write(ByteSequence bytes);

    ByteSink write(byte[] source);

    ByteSink write(byte[] source, int offset, int byteCount);

    @Override
    void flush();

    ByteSink writeUtf8(String string);

    ByteSink writeUtf8(String string, int beginIndex, int endIndex);

    ByteSink writeDecimalLong(long value);

    ByteSink writeByte(int value);

    ByteSink writeShort(int value);

    ByteSink writeInt(int value);

    ByteSink writeLong(long value);

    Buffer2 buffer();

    OutputStream outputStream();
}
