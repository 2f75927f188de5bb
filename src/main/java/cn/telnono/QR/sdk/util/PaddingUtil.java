/*
 * Adds and strips PKCS7 padding for block ciphers.
 */
package cn.telnono.QR.sdk.util;

/**
 * 填充工具类
 */

public class PaddingUtil {
    /**
     * PKCS7填充
     *
     * @param in        待填充数据
     * @param blockSize 分组大小
     */
    public static byte[] pkcs7Pad(byte[] in, int blockSize) {
        if (blockSize <= 0 || in == null) {
            throw new IllegalArgumentException("in can not be null,and blockSize must > 0");
        }

        // Padding is always added: 10 bytes with blockSize 16 become 16 with six 0x06 bytes, and
        // 16 bytes become 32 with sixteen 0x10 bytes.
        int length = (in.length / blockSize + 1) * blockSize;
        byte[] out = new byte[length];
        int padValue = length - in.length;
        byte b = (byte) (padValue & 0xff);

        System.arraycopy(in, 0, out, 0, in.length);

        for (int i = 0; i < padValue; ++i) {
            out[in.length + i] = b;
        }

        return out;
    }

    /**
     * PKCS7解填充
     *
     * @param in        待解填充数据
     * @param blockSize 分组大小
     */
    public static byte[] pkcs7Unpad(byte[] in, int blockSize) {
        // Input length must be a whole number of blocks.
        if (in == null || blockSize <= 0 || in.length % blockSize != 0) {
            throw new IllegalArgumentException("in can not be null,and blockSize must > 0");
        }

        // Only the last byte is read; it gives the pad length, which must lie in 1..blockSize, and
        // that many bytes are dropped from the end.
        int padValue = in[in.length - 1] & 0xff;
        if (padValue < 1 || padValue > blockSize) {
            throw new IllegalArgumentException("padValue[" + padValue + "] invalid ,must >=1 && <=" + blockSize);
        }
        int length = in.length - padValue;
        byte[] out = new byte[length];
        System.arraycopy(in, 0, out, 0, length);
        return out;
    }
}
