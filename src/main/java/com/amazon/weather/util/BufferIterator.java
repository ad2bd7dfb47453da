package com.amazon.weather.util;

/**
 * Sequential reader over a byte buffer with a current position; each read method advances it past
 * the bytes it returns. Byte order and out-of-range handling are defined by the implementation.
 */
public abstract class BufferIterator {

    /**
     * Seeks to the given offset in the buffer.
     */
    public abstract void seek(int offset);

    /**
     * Skips the given number of bytes.
     */
    public abstract void skip(int byteCount);

    /**
     * Copies bytes from the buffer into 'dst', and advances the current position accordingly.
     */
    public abstract void readByteArray(byte[] dst, int dstOffset, int byteCount);

    /**
     * Returns the byte at the current position, and advances the current position accordingly.
     */
    public abstract byte readByte();

    /**
     * Returns the int at the current position, and advances the current position accordingly.
     */
    public abstract int readInt();

    /**
     * Returns the short at the current position, and advances the current position accordingly.
     */
    public abstract short readShort();

    /**
     * Bulk-reads from the buffer into 'dst'.
     */
    public abstract void readIntArray(int[] dst, int dstOffset, int intCount);
}
