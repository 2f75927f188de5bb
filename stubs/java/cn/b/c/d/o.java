/*
 * Stand-in for the outside crypto library's digest engine (CryptoUtil.newDigestEngine; nothing calls a
 * member): taken to be the SM3 MessageDigest, BouncyCastle's digest.SM3.Digest.
 */
package cn.b.c.d;

import org.bouncycastle.jcajce.provider.digest.SM3;

public class o extends SM3.Digest {
}
