/* Stand-in for the outside crypto library's SM2 CipherSpi; hands on to BouncyCastle's GMCipherSpi with SM2Engine in C1C3C2 mode. */
package cn.b.c.d;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.jcajce.provider.asymmetric.ec.GMCipherSpi;

public class g extends GMCipherSpi {
    public g() {
        super(new SM2Engine(SM2Engine.Mode.C1C3C2));
    }
}
