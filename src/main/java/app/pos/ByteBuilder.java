/*
 * Collects bytes one at a time into a growable array and copies out exactly the bytes written.
 */
package app.pos;

public final class ByteBuilder {

    private byte[] buffer;
    private int size;

    public ByteBuilder(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        }
        buffer = new byte[capacity];
    }

    private void grow(int minCapacity) {
        // Doubles the capacity, or jumps to minCapacity when doubling is not enough; for example,
        // from a zero-capacity start 0 << 1 is still 0, so the new length becomes 1.
        byte[] newBuf = new byte[Math.max(buffer.length << 1, minCapacity)];
        System.arraycopy(buffer, 0, newBuf, 0, size);
        buffer = newBuf;
    }

    public void append(int b) {
        int newSize = size + 1;
        if (newSize > buffer.length) {
            grow(newSize);
        }
        // Only the low eight bits of b are kept, so 0x1FF stores 0xFF, which is -1 as a byte.
        buffer[size] = (byte)b;

        size = newSize;
    }

    public byte[] toByteArray() {
        int l = size;
        byte[] newbuf = new byte[l];
        if (l > 0) {
            System.arraycopy(buffer, 0, newbuf, 0, l);
        }
        return newbuf;
    }

}
