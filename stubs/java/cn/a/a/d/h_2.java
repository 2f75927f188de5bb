/* Stand-in for the outside crypto library's Digest (update / size / doFinal); hands on to a BouncyCastle crypto.Digest. */
package cn.a.a.d;

import org.bouncycastle.crypto.Digest;

public abstract class h_2 {
    private final Digest digest;

    protected h_2(Digest digest) {
        this.digest = digest;
    }

    public void a(byte[] in, int off, int len) {
        digest.update(in, off, len);
    }

    public int d() {
        return digest.getDigestSize();
    }

    public int b(byte[] out, int off) {
        return digest.doFinal(out, off);
    }
}
