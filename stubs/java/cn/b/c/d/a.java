/*
 * Stand-in for the outside crypto library's cipher: a javax.crypto.Cipher over the given CipherSpi
 * (BouncyCastle's) from the BouncyCastle provider y.a_3, a(data) = doFinal(data).
 */
package cn.b.c.d;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;

public class a extends Cipher {
    public a(CipherSpi spi, String transformation) {
        super(spi, y.a_3, transformation);
    }

    public byte[] a(byte[] data) throws IllegalBlockSizeException, BadPaddingException {
        return doFinal(data);
    }
}
