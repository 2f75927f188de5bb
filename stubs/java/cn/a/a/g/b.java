/* Stand-in for the outside crypto library's digest calculator provider; it is BouncyCastle's operator.DigestCalculatorProvider. */
package cn.a.a.g;

import org.bouncycastle.operator.DigestCalculatorProvider;

public interface b extends DigestCalculatorProvider {
}
