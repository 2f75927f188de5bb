/* Stand-in for the outside crypto library's CMS IssuerAndSerialNumber; it is BouncyCastle's asn1.cms.IssuerAndSerialNumber. */
package cn.a.a.a.a;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x500.X500Name;

import java.math.BigInteger;

public class i extends IssuerAndSerialNumber {
    public i(X500Name issuer, BigInteger serialNumber) {
        super(issuer, serialNumber);
    }
}
