package cn.a.a.asn1;

import cn.crypto.core.asn1.Asn1OctetString;
import cn.crypto.core.asn1.Asn1Primitive;

import java.io.IOException;

public class Asn1Decoder {
	// Parses the structure carried inside a DER-encoded octet string.
	public static Asn1Primitive decode(byte[] value) throws IOException {
		// The outer value must be an octet string, or the cast throws.
		return Asn1Primitive.fromByteArray(((Asn1OctetString) Asn1Primitive.fromByteArray(value)).getOctets());
	}
}
