/* Stand-in for the outside crypto library's SHA-1 digest; hands on to BouncyCastle's SHA1Digest. */
package cn.a.a.d.a;

import org.bouncycastle.crypto.digests.SHA1Digest;

public class d extends cn.a.a.d.h_2 {
    public d() {
        super(new SHA1Digest());
    }
}
