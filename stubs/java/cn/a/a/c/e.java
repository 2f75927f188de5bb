/* Stand-in for the outside crypto library's CMS exception; it is BouncyCastle's cms.CMSException. */
package cn.a.a.c;

import org.bouncycastle.cms.CMSException;

public class e extends CMSException {
    public e(String message, Exception cause) {
        super(message, cause);
    }
}
