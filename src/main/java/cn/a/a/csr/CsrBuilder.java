package cn.a.a.csr;

import cn.crypto.core.asn1.Asn1EncodableVector;
import cn.crypto.core.asn1.DerBitString;
import cn.crypto.core.asn1.DerSet;
import cn.crypto.core.asn1.pkcs.CertRequest;
import cn.crypto.core.asn1.pkcs.CertRequestInfo;
import cn.crypto.core.asn1.pkcs.RequestAttribute;
import cn.crypto.core.asn1.x500.DistinguishedName;
import cn.crypto.core.asn1.x509.PublicKeyInfo;
import cn.crypto.core.operator.ContentSigner;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CsrBuilder {
	private DistinguishedName subject;
	private PublicKeyInfo publicKeyInfo;
	private List attributes = new ArrayList();

	public CsrBuilder(DistinguishedName subjectDN, PublicKeyInfo publicKeyInfo) {
		this.subject = subjectDN;
		this.publicKeyInfo = publicKeyInfo;
	}

	/**
	 * Encodes the request info once and signs exactly those DER bytes, so the signature covers
	 * what goes into the result.
	 */
	public CsrResult sign(ContentSigner signer) {
		CertRequestInfo reqInfo;
		// With no attributes, null is passed instead of an empty set.
		if (this.attributes.isEmpty()) {
			reqInfo = new CertRequestInfo(this.subject, this.publicKeyInfo, null);
		} else {
			Asn1EncodableVector v = new Asn1EncodableVector();
			for (Object attr : this.attributes) {
				v.add(RequestAttribute.getInstance(attr));
			}
			reqInfo = new CertRequestInfo(this.subject, this.publicKeyInfo, new DerSet(v));
		}
		try {
			OutputStream sigOut = signer.getOutputStream();
			sigOut.write(reqInfo.getDerEncoded());
			// The stream is closed before getSignature so that all written bytes are included.
			sigOut.close();
			return new CsrResult(new CertRequest(reqInfo, signer.getAlgorithmIdentifier(), new DerBitString(signer.getSignature())));
		} catch (IOException e) {
			// The cause is dropped; callers only see this message.
			throw new IllegalStateException("cannot produce certification request signature");
		}
	}
}
