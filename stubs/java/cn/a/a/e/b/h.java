/* Stand-in for the outside crypto library's RSA CipherSpi; it is BouncyCastle's asymmetric.rsa.CipherSpi. */
package cn.a.a.e.b;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.CipherSpi;

public class h extends CipherSpi {
    public h(AsymmetricBlockCipher engine) {
        super(engine);
    }
}
