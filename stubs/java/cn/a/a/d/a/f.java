/* Stand-in for the outside crypto library's SHA-256 digest; hands on to BouncyCastle's SHA256Digest. */
package cn.a.a.d.a;

import org.bouncycastle.crypto.digests.SHA256Digest;

public class f extends cn.a.a.d.h_2 {
    public f() {
        super(new SHA256Digest());
    }
}
