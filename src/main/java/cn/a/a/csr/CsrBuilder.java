package cn.a.a.csr;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentSigner;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CsrBuilder {
	private X500Name subject;
	private SubjectPublicKeyInfo publicKeyInfo;
	private List attributes = new ArrayList();

	public CsrBuilder(X500Name subjectDN, SubjectPublicKeyInfo publicKeyInfo) {
		this.subject = subjectDN;
		this.publicKeyInfo = publicKeyInfo;
	}

	/**
	 * Encodes the request info once and signs exactly those DER bytes, so the signature covers
	 * what goes into the result.
	 */
	public CsrResult sign(ContentSigner signer) {
		CertificationRequestInfo reqInfo;
		// With no attributes, null is passed instead of an empty set.
		if (this.attributes.isEmpty()) {
			reqInfo = new CertificationRequestInfo(this.subject, this.publicKeyInfo, null);
		} else {
			ASN1EncodableVector v = new ASN1EncodableVector();
			for (Object attr : this.attributes) {
				v.add(Attribute.getInstance(attr));
			}
			reqInfo = new CertificationRequestInfo(this.subject, this.publicKeyInfo, new DERSet(v));
		}
		try {
			OutputStream sigOut = signer.getOutputStream();
			sigOut.write(reqInfo.getEncoded(ASN1Encoding.DER));
			// The stream is closed before getSignature so that all written bytes are included.
			sigOut.close();
			return new CsrResult(new CertificationRequest(reqInfo, signer.getAlgorithmIdentifier(), new DERBitString(signer.getSignature())));
		} catch (IOException e) {
			// The cause is dropped; callers only see this message.
			throw new IllegalStateException("cannot produce certification request signature");
		}
	}
}
