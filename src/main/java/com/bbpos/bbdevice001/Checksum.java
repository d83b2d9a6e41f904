package com.bbpos.bbdevice001;

/**
 * The one-byte check closing every frame on the link: all bytes before it, XOR-ed together.
 */
public abstract class Checksum {
    public static byte compute(byte[] data) {
        byte check = 0;
        for (byte b : data) {
            check ^= b;
        }
        return check;
    }
}
