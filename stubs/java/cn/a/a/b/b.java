/* Stand-in for the outside crypto library's CRL holder; it is BouncyCastle's cert.X509CRLHolder. */
package cn.a.a.b;

import org.bouncycastle.cert.X509CRLHolder;

import java.io.IOException;

public class b extends X509CRLHolder {
    public b(byte[] crl) throws IOException {
        super(crl);
    }
}
