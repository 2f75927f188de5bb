/*
 * Stand-in for the outside crypto library's RSA PKCS#1 v1.5 signature SPI with MD5 (a), SHA-1 (b) and
 * SHA-256 (c); hands on to BouncyCastle's asymmetric.rsa.DigestSignatureSpi.
 */
package cn.a.a.e.b;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi;

public class l extends DigestSignatureSpi {
    protected l(ASN1ObjectIdentifier digestOid, Digest digest) {
        super(digestOid, digest, new PKCS1Encoding(new RSABlindedEngine()));
    }

    public static class a extends l {
        public a() {
            super(PKCSObjectIdentifiers.md5, new MD5Digest());
        }
    }

    public static class b extends l {
        public b() {
            super(OIWObjectIdentifiers.idSHA1, new SHA1Digest());
        }
    }

    public static class c extends l {
        public c() {
            super(NISTObjectIdentifiers.id_sha256, new SHA256Digest());
        }
    }
}
