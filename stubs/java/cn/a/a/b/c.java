/* Stand-in for the outside crypto library's certificate holder; it is BouncyCastle's cert.X509CertificateHolder. */
package cn.a.a.b;

import org.bouncycastle.cert.X509CertificateHolder;

import java.io.IOException;

public class c extends X509CertificateHolder {
    public c(byte[] certificate) throws IOException {
        super(certificate);
    }
}
