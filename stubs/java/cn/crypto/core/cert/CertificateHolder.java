/* Stand-in for the outside crypto library's certificate holder under its other name; the same type as cn.a.a.b.c. */
package cn.crypto.core.cert;

import java.io.IOException;

public class CertificateHolder extends cn.a.a.b.c {
    public CertificateHolder(byte[] certificate) throws IOException {
        super(certificate);
    }
}
