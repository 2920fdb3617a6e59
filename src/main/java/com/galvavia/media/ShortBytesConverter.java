/*
 * Expands 16-bit samples to twice as many bytes, low byte first, so -2 becomes FE FF.
 */
package com.galvavia.media;

public class ShortBytesConverter {
    public static byte[] toBytes(short[] data) {
        byte[] ret = new byte[data.length << 1];
        int size = data.length;
        for (int i = 0;i < size;i++) {
            int index = i << 1;
            /* Little endian */
            ret[index] = (byte) (data[i]);
            ret[index + 1] = (byte) (data[i] >> 8);
        }
        return ret;
    }
}
