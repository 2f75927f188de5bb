/* Stand-in for the outside crypto library's operator creation exception; it is BouncyCastle's operator.OperatorCreationException. */
package cn.a.a.g;

import org.bouncycastle.operator.OperatorCreationException;

public class h extends OperatorCreationException {
    public h(String message, Throwable cause) {
        super(message, cause);
    }
}
