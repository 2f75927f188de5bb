/* Stand-in for the outside crypto library's operator creation exception under its other name; a cn.a.a.g.h. */
package cn.crypto.core.operator;

public class OperatorCreationException extends cn.a.a.g.h {
    public OperatorCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
