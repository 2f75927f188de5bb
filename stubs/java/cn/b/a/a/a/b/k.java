/* Stand-in for the outside crypto library's CMSProcessableByteArray; it is BouncyCastle's. */
package cn.b.a.a.a.b;

import org.bouncycastle.cms.CMSProcessableByteArray;

public class k extends CMSProcessableByteArray {
    public k(byte[] data) {
        super(data);
    }
}
