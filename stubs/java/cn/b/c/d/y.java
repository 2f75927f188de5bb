/* Stand-in for the outside crypto library's JCE provider holder; a_3 is a BouncyCastleProvider. */
package cn.b.c.d;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;

public class y {
    public static final Provider a_3 = new BouncyCastleProvider();
}
