package cn.telnono.QR.sdk.util;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 in ECB mode with PKCS7 padding, used for the values kept in EncryptedPrefs (SdkPrefs).
 */
public class Sm4Util {

    public static byte[] encrypt(byte[] data, byte[] key16) {
        return crypt(true, PaddingUtil.pkcs7Pad(data, 16), key16);
    }

    public static byte[] decrypt(byte[] data, byte[] key16) {
        return PaddingUtil.pkcs7Unpad(crypt(false, data, key16), 16);
    }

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
