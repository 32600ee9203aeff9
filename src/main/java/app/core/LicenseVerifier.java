/*
 * Checks the running app against an expected 128-bit value and returns a caller-supplied code that
 * shows the outcome. verifyFromHex parses hex text into two longs, verifyFromLongs packs them into
 * a LongBuffer, and verifyBuffer does the comparison. verifyBuffer gets every class, method and
 * field name it uses reflectively from decodeString. decodeString reads the shared encodedBytes
 * table, and the static rounds value feeds one of the seeds.
 */
package app.core;

import android.content.Context;

import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;

public class LicenseVerifier {
    /**
     * Byte table that decodeString walks from offset delta + 4. Single entries are also read
     * directly as seeds for its size, delta and salt arguments.
     */
    public static final byte[] encodedBytes = { 18, -117, 33, -57, -8, -1, -1, -17, -4, -16, 7, -17, 0, 3, 2, 51, -56, -15, -2, -9, 12, -12, -9, 67, -69, 0, 60, -37, -20, -5, -11, 7, -9, -1, 25, -40, 5, -12, -1, -18, 33, -20, -5, -11, 7, -9, -1, 25, -40, 5, -12, 2, 42, -58, 2, 12, 33, -52, -3, 14, -27, -16, 7, -17, 0, 3, 2, 51, -56, -15, -2, -9, 12, -12, -9, 67, -69, 0, 60, -40, -25, -1, -10, 10, -22, -4, 0, 10, -1, -18, 33, -20, -5, -11, 7, -9, -1, 20, -22, -15, 5, 6, -24, 18, 48, -72, 11, -1, -21, 0, 6, -14, -8, 72, -34, -27, -17, -3, 15, -9, -1, 30, -40, -1, -1, -17, -4,
            6, 12, 7, -1, -10, 10, -22, -4, 0, 10, -17, -1, -18, 40, -40, -8, -4, 16, -16, 8, -5, -1, -18, 33, -20, -5, -11, 7, -9, -1, 21, -23, -16, 10, -9, -1, -16, -16, 7, -17, 0, 3, 2, 51, -56, -15, -2, -9, 12, -12, -9, 67, -24, -47, -2, -9, 12, -22, 1, -16, 7, -17, 0, 3, 2, 51, -56, -15, -2, -9, 12, -12, -9, 67, -69, 0, 60, -37, -20, -5, -11, 7, -9, -1, 21, -23, -16, 10, -9, -1, -16 };
    /**
     * Read only by verifyBuffer as a seed: 50 & 0xe8 gives 32, and 32 | 0x96 gives 182.
     */
    public static int rounds = 50;
    public static int cursor;
    public static int lastState = 1;

    // Decodes size + 1 characters; each one is derived from the previous one and the next byte of encodedBytes.
    public static String decodeString(short size, int delta, int salt) {
        final byte[] array = encodedBytes;
        int length = size + 1;
        byte[] destination = new byte[length];
        // Requires delta + 4 + size <= encodedBytes.length, otherwise the loop throws
        // ArrayIndexOutOfBoundsException.
        int index = delta + 4;
        // For size 0 only this first value is written, so the result is one character, 116 - salt,
        // and no table byte is read.
        int value = 116 - salt;
        int position = 0;
        while (true) {
            destination[position] = (byte) value;
            position++;
            if (position == length) {
                break;
            }
            // Works in int and is truncated to a byte at the next store, so wrap-around is
            // expected.
            value = value - array[index] - 3;
            index++;
        }
        // The high-byte constructor with 0 maps each byte b to the char b & 0xff, so each
        // character is in 0 to 255.
        return new String(destination, 0).intern();
    }

    public static int verifyFromLongs(Context context, long header, long footer, int license) {
        final long[] values = new long[2];
        values[0] = header; values[1] = footer;
        // After put, the buffer's position is 2 with nothing remaining, so verifyBuffer must
        // rewind it before comparing.
        return verifyBuffer(context, LongBuffer.allocate(values.length).put(values), license);
    }

    public static int verifyFromHex(Context context, String rawHex, int license) {
        // Lowercases the input and removes every match of a decoded regex before parsing. Nothing
        // here catches exceptions, so they reach the caller.
        String hexStr = rawHex.toLowerCase().replaceAll(decodeString((byte) encodedBytes[12], (short) (encodedBytes[12]|182), (byte) -encodedBytes[53]), "");
        // Fewer than 16 remaining characters throws StringIndexOutOfBoundsException. Exactly 16
        // leaves an empty footer, which BigInteger rejects.
        long headerLong = new BigInteger(hexStr.substring(0, 16), 16).longValue();
        // longValue keeps only the low 64 bits, so a footer longer than 16 hex digits is
        // truncated.
        long footerLong = new BigInteger(hexStr.substring(16), 16).longValue();
        return verifyFromLongs(context, headerLong, footerLong, license);
    }

    // Returns license when a digest of one of the package's signatures equals the expected buffer,
    // license ^ 1 when none matches and license ^ 2 when the lookup fails.
    public static int verifyBuffer(Context context, LongBuffer buffer, int license) {
        Object packageManager;
        Object packageName;
        try {
            // Each lookup has its own try block, so any failure at any step maps to license ^ 2.
            // For example, license 5 gives 7.
            Class<?> contextClass = Class.forName(decodeString((byte) -encodedBytes[84], 160, (byte) (encodedBytes[97] - 1)));
            packageManager = contextClass.getMethod(decodeString(encodedBytes[144], (short) (encodedBytes[144] | 0x80), (byte) (encodedBytes[59] - 1)), new Class[0]).invoke(context, new Object[0]);
        } catch (Throwable e) {
            return license ^ 2;
        }
        try {
            Class<?> contextClass = Class.forName(decodeString((byte) -encodedBytes[84], 160, (byte) (encodedBytes[97] - 1)));
            packageName = contextClass.getMethod(decodeString((byte) (encodedBytes[59] - 1), 84, (byte) (encodedBytes[59] - 1)), new Class[0]).invoke(context, new Object[0]);
        } catch (Throwable e) {
            return license ^ 2;
        }

        Object packageInfo;
        try {
            byte classSeed = (byte) (rounds & 0xe8);
            Class<?> packageManagerClass = Class.forName(decodeString(classSeed, (short) (classSeed | 0x96), (byte) (encodedBytes[97] - 1)));
            // Invokes a two-argument (String, int) method on the earlier result, passing 64.
            packageInfo = packageManagerClass.getMethod(decodeString((byte) (encodedBytes[59] - 1), (short) -encodedBytes[114], (byte) (encodedBytes[59] - 1)), String.class, int.class).invoke(packageManager, new Object[]{ packageName, 64 });
        } catch (Throwable e) {
            return license ^ 2;
        }

        Object[] signatures;
        int length;
        try {
            Class<?> packageInfoClass = Class.forName(decodeString((byte) (encodedBytes[121] - 1), (short) encodedBytes[36], (byte) (encodedBytes[97] - 1)));
            byte fieldSeed = (byte) -encodedBytes[19];
            // The public field's value is cast to Object[]. A null value fails on length and
            // returns license ^ 2.
            signatures = (Object[]) packageInfoClass.getField(decodeString(fieldSeed, (short) (fieldSeed | 0x74), (byte) encodedBytes[185])).get(packageInfo);
            length = signatures.length;
        } catch (Throwable e) {
            return license ^ 2;
        }

        try {
            // An empty array skips the loop and returns license ^ 1.
            for (int i = 0; i < length; ++i) {
                Object signature = signatures[i];
                String algorithm = decodeString((byte) encodedBytes[14], (short) (encodedBytes[14] | 0x79), (byte) (encodedBytes[140] - 1));
                Class<?> digestClass = Class.forName(decodeString((byte) (encodedBytes[34] + 1), 97, (byte) encodedBytes[83]));
                Object digest = digestClass.getMethod(decodeString((byte) encodedBytes[83], 134, (byte) (encodedBytes[59] - 1)), String.class).invoke(null, new Object[]{ algorithm });

                Object signatureBytes = Class.forName(decodeString((byte) -encodedBytes[60], (short) -encodedBytes[3], (byte) (encodedBytes[97] - 1)))
                        .getMethod(decodeString((byte) encodedBytes[83], (short) -encodedBytes[180], (byte) encodedBytes[12]), new Class[0])
                        .invoke(signature, new Object[0]);

                byte[] hashBuffer = (byte[]) Class.forName(decodeString((byte) (encodedBytes[34] + 1), 97, (byte) encodedBytes[83]))
                        .getMethod(decodeString((byte) encodedBytes[36], (short) encodedBytes[12], (byte) encodedBytes[144]), byte[].class)
                        .invoke(digest, new Object[]{ signatureBytes });
                // The hash is read as big-endian longs, and any trailing bytes beyond a multiple
                // of 8 are dropped. equals compares the remaining elements, so the hash must be
                // exactly two longs matching header and footer in order.
                if (ByteBuffer.wrap(hashBuffer).asLongBuffer().equals(((Buffer) buffer).rewind())) {
                    return license;
                }
            }
        } catch (Throwable e) {
            return license ^ 2;
        }
        // No element matched. For example, license 5 gives 4.
        return license ^ 1;
    }
}
