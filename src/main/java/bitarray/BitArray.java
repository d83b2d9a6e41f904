/*
 * Stores a growable sequence of bits packed 32 per int word, with bit i held at position i mod 32
 * of word i / 32. Callers append single bits, the low bits of an int taken most significant first,
 * or another array, and then read bits back by index or pack them into bytes most significant bit
 * first. Equality, hashing and cloning cover both the length and the word array.
 */
package bitarray;

import java.util.Arrays;

/**
 * Efficient bit-wise (packed) array of bits.
 */
public final class BitArray implements Cloneable{

    /**
     * Rounds up to whole words: a size of 33 bits gives (33 + 31) / 32 = 2 ints.
     */
    private static int[] wordsFor(int size) {
        return new int[(size + 31) / 32];
    }

    private int[] words;
    private int size;


    public BitArray() {
        this.size = 0;
        this.words = wordsFor(1);
    }

    /**
     * Takes the given array as the backing store without copying it; clone relies on passing in a
     * fresh copy.
     */
    BitArray(int[] words, int size) {
        this.words = words;
        this.size = size;
    }

    /**
     * Grows to exactly the words needed and copies the old words over. New words start at zero, so
     * appendBit only has to set 1 bits.
     */
    private void ensureCapacity(int sz) {
        if (sz > words.length * 32) {
            int[] newBits = wordsFor(sz);
            System.arraycopy(words, 0, newBits, 0, words.length);
            words = newBits;
        }
    }

    public void appendBit(boolean bit) {
        ensureCapacity(size + 1);
        if (bit) {
            this.words[(this.size / 32)] |= 1 << (this.size & 0x1F);
        }
        this.size += 1;
    }


    public void appendBitArray(BitArray other) {
        int otherSize = other.size;

        ensureCapacity(size + otherSize);
        for (int i = 0; i < otherSize; i++) {
            appendBit(other.getBit(i));
        }
    }

    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }

        ensureCapacity(size + numBits);
        // Walks from bit numBits - 1 down to bit 0: appendBits(5, 3) appends 1, 0, 1.
        for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
            appendBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitArray)) {
            return false;
        }
        BitArray other = (BitArray) o;
        return size == other.size && Arrays.equals(words, other.words);
    }

    @Override
    public BitArray clone() {
        return new BitArray(words.clone(), size);
    }

    public boolean getBit(int i) {
        return (words[(i / 32)] & (1 << (i & 0x1F))) != 0;
    }

    @Override
    public int hashCode() {
        return 31 * size + Arrays.hashCode(words);
    }

    public int getSize() {
        return size;
    }

    public int getByteLength() {
        // Rounds up to whole bytes: 9 bits give 2.
        return (size + 7) / 8;
    }

    public void copyToBytes(int bitOffset, byte[] array, int offset, int numBytes) {

        for (int i = 0; i < numBytes; i++) {
            int theByte = 0;
            for (int j = 0; j < 8; j++) {
                if (getBit(bitOffset)) {
                    theByte |= 1 << (7 - j);
                }
                bitOffset++;
            }
            array[offset + i] = (byte) theByte;
        }

    }

    public void xor(BitArray other) {
        if (this.words.length != other.words.length) {
            throw new IllegalArgumentException("Sizes don't match");
        }
        for (int i = 0; i < this.words.length; i++) {
            this.words[i] ^= other.words[i];
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            if ((i & 0x07) == 0) {
                result.append(' ');
            }
            result.append(getBit(i) ? 'X' : '.');
        }
        return result.toString();
    }
}
