/* Stand-in for the outside crypto library's CMS IssuerAndSerialNumber; it is BouncyCastle's. */
package cn.crypto.core.asn1.cms;

import org.bouncycastle.asn1.x500.X500Name;

import java.math.BigInteger;

public class IssuerAndSerialNumber extends org.bouncycastle.asn1.cms.IssuerAndSerialNumber {
    public IssuerAndSerialNumber(X500Name issuer, BigInteger serialNumber) {
        super(issuer, serialNumber);
    }
}
