package cn.a.a.asn1;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

import java.io.IOException;

public class Asn1Decoder {
	// Parses the structure carried inside a DER-encoded octet string.
	public static ASN1Primitive decode(byte[] value) throws IOException {
		// The outer value must be an octet string, or the cast throws.
		return ASN1Primitive.fromByteArray(((ASN1OctetString) ASN1Primitive.fromByteArray(value)).getOctets());
	}
}
