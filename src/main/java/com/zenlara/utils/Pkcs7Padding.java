/*
 * Adds and removes PKCS#7 padding, where every pad byte holds the pad length.
 */
package com.zenlara.utils;

/**
 * 类说明：PKCS7填充
 *
 */
public class Pkcs7Padding {

	/**
	 * 填充函数
	 *
	 * @param in
	 *            原始数据
	 * @param blockSize
	 *            块大小
	 * @return 填充后的结果
	 */
	public static byte[] pad(byte[] in, int blockSize) {
		if (blockSize <= 0 || in == null) {
			throw new IllegalArgumentException(
					"in can not be null,and blockSize must > 0");
		}
		// At least one byte is always added: with blockSize 16, 20 input bytes get 12 bytes of
		// value 12, and 32 input bytes get a whole extra block of 16.
		int addSize = blockSize - (in.length % blockSize);
		// Only the low 8 bits of the pad count are stored in each byte.
		byte padValue = (byte) (addSize & 0xff);
		byte[] out = new byte[in.length + addSize];
		System.arraycopy(in, 0, out, 0, in.length);
		for (int i = 0; i < addSize; i++) {
			out[in.length + i] = padValue;
		}
		return out;
	}

	/**
	 * 去除填充
	 *
	 * @param in
	 *            填充后的数据
	 * @param blockSize
	 *            块大小
	 * @return 原始数据
	 */
	public static byte[] unpad(byte[] in, int blockSize) {
		// The input must be a whole number of blocks.
		if (in == null || blockSize <= 0 || (in.length % blockSize) != 0) {
			throw new IllegalArgumentException(
					"in can not be null,and blockSize must > 0");
		}
		// The pad length is read from the last byte alone; e.g. a final byte of 12 in a 32-byte
		// input leaves 20 bytes.
		int padValue = in[in.length - 1] & 0xff;

		if (padValue < 1 || padValue > blockSize) {
			throw new IllegalArgumentException("padValue[" + padValue
					+ "] invalid ,must >=1 && <=" + blockSize);
		}
		byte[] out = new byte[in.length - padValue];
		System.arraycopy(in, 0, out, 0, out.length);
		return out;
	}
}
