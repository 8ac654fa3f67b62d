package app2;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Big-endian readers for the game's resource files (/a.bin, /pN.bin).
 */
public final class DataReader {

    /** Two bytes, high first, sign-extended. */
    public static int readShort(InputStream in) throws IOException {
        // The cast keeps the low 16 bits as a signed value, so 0xFFFF reads as -1 and 0x8000 reads
        // as -32768.
        return (short) readUnsignedShort(in);
    }

    /** Two bytes, high first, 0..65535. */
    public static int readUnsignedShort(InputStream in) throws IOException {
        int hi = in.read();
        int lo = in.read();
        // read() returns -1 at end of stream, so the OR is negative if either byte is missing. One
        // check covers a stream that ends after the first byte.
        if ((hi | lo) < 0) {
            throw new EOFException();
        }
        return (hi << 8) | lo;
    }

    /** A map header value: same as {@link #readUnsignedShort(InputStream)}. */
    public static int readValue(InputStream in) throws IOException {
        return readUnsignedShort(in);
    }

    /**
     * Reads until {@code len} bytes are in {@code b} (or the stream ends)
     * and returns the number read.
     */
    public static int readBytes(InputStream in, byte[] b, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(b, off + total, len - total);
            // A short count at end of stream is returned rather than thrown, so callers must
            // compare the result with len.
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
