/*
 * Stand-in for the outside crypto library's content signer (BouncyCastle's operator.ContentSigner under
 * its own member names): a() = algorithm, b() = stream of the data to sign, c() = signature.
 */
package cn.a.a.g;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.io.OutputStream;

public interface d {
    AlgorithmIdentifier a();

    OutputStream b();

    byte[] c();
}
