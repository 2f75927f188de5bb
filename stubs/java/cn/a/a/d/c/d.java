/* Stand-in for the outside crypto library's RSA engine; it is BouncyCastle's RSABlindedEngine. */
package cn.a.a.d.c;

import org.bouncycastle.crypto.engines.RSABlindedEngine;

public class d extends RSABlindedEngine {
}
