/* Stand-in for the outside crypto library's DER BIT STRING; it is BouncyCastle's DERBitString. */
package cn.crypto.core.asn1;

import org.bouncycastle.asn1.DERBitString;

public class DerBitString extends DERBitString {
    public DerBitString(byte[] data) {
        super(data);
    }
}
