/*
 * Encrypts and decrypts byte arrays with SM4 under a 16-byte key, one independent block at a time.
 */
package com.zenlara.utils;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 in ECB mode with PKCS7 padding, used for the values kept in EncryptedPrefs.
 */
public class Sm4Util {

    public static byte[] encrypt(byte[] data, byte[] key16) {
        return crypt(true, Pkcs7Padding.pad(data, 16), key16);
    }

    public static byte[] decrypt(byte[] data, byte[] key16) {
        return Pkcs7Padding.unpad(crypt(false, data, key16), 16);
    }

    /**
     * Each 16-byte block is processed on its own, so the output length equals the input length; 5
     * bytes padded to 16 yield 16 bytes of ciphertext.
     */
    private static byte[] crypt(boolean encrypt, byte[] in, byte[] key) {
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[in.length];
        for (int i = 0; i + 16 <= in.length; i += 16) {
            engine.processBlock(in, i, out, i);
        }
        return out;
    }
}
