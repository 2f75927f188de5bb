/* Stand-in for the outside crypto library's PKCS#1 v1.5 encoding; it is BouncyCastle's PKCS1Encoding. */
package cn.a.a.d.b;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;

public class b extends PKCS1Encoding {
    public b(AsymmetricBlockCipher cipher) {
        super(cipher);
    }
}
