/*
 * Stand-in for the TUTK SDK's com.tutk.IOTC.Packet (outside code that can't be had): the byte-order
 * helpers the app calls, written from their callers.
 */
package com.tutk.IOTC;

public class Packet {

    public static int byteArrayToInt_Little(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    public static short byteArrayToShort_Little(byte[] b, int off) {
        return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
    }

    public static int byteArrayToInt_Big(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    public static byte[] intToByteArray_Little(int v) {
        return new byte[]{(byte) v, (byte) (v >>> 8), (byte) (v >>> 16), (byte) (v >>> 24)};
    }

    public static byte[] shortToByteArray_Little(short v) {
        return new byte[]{(byte) v, (byte) (v >>> 8)};
    }

    public static byte[] intToByteArray_Big(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    public static byte[] shortToByteArray_Big(short v) {
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }
}
