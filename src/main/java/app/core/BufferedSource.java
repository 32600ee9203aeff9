/*
 * Declares a buffered source of bytes that is also a ReadableByteChannel. Callers can require or
 * request a byte count, then read single values, byte arrays, byte sequences or UTF-8 text, search
 * for bytes, compare ranges, peek ahead, or get an InputStream. require and the fixed-count reads
 * declare EOFException, while request returns a boolean.
 */
package app.core;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

public interface BufferedSource extends Source, ReadableByteChannel {

      /**
       * Declares EOFException when the source cannot supply byteCount bytes.
       */
      void require(long byteCount) throws EOFException;

      /**
       * The boolean counterpart of require, reporting the outcome instead of throwing.
       */
      boolean request(long byteCount);

      boolean isExhausted();

      byte readByte() throws EOFException;

      short readShort() throws EOFException;

      short readShortLe() throws EOFException;

      int readInt() throws EOFException;

      int readIntLe() throws EOFException;

      long readLong() throws EOFException;

      long readLongLe() throws EOFException;

      void skip(long byteCount);

      ByteSequence readByteString(long byteCount) throws EOFException;

      int select(Options options);

      byte[] readByteArray(long byteCount) throws EOFException;

      long readAll(Sink sink);

      String readUtf8();

      String readUtf8(long byteCount) throws EOFException;

      String readUtf8LineStrict(long limit);

      long indexOf(ByteSequence bytes);

      long indexOfElement(ByteSequence targetBytes);

      boolean rangeEquals(long offset, ByteSequence bytes);

      Buffer2 buffer();

      BufferedSource peek();

      InputStream inputStream();
}
