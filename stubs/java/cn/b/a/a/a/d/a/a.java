/* Stand-in for the outside crypto library's digest calculator provider builder; hands on to BouncyCastle's BcDigestCalculatorProvider. */
package cn.b.a.a.a.d.a;

import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;

public class a {
    public cn.a.a.g.b a() {
        return new BcDigestCalculatorProvider()::get;
    }
}
