/* Stand-in for the outside crypto library's content signer under its other name; it is BouncyCastle's operator.ContentSigner. */
package cn.crypto.core.operator;

public interface ContentSigner extends org.bouncycastle.operator.ContentSigner {
}
