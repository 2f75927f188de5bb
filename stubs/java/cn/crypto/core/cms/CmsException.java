/* Stand-in for the outside crypto library's CMS exception under its other name; a cn.a.a.c.e (BouncyCastle's CMSException). */
package cn.crypto.core.cms;

public class CmsException extends cn.a.a.c.e {
    public CmsException(String message, Exception cause) {
        super(message, cause);
    }
}
