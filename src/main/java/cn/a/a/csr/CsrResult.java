package cn.a.a.csr;

import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.CertificationRequest;

import java.io.IOException;

public class CsrResult {
	private CertificationRequest certificationRequest;
	private static Attribute[] EMPTY_ATTRIBUTES = new Attribute[0];

	public CsrResult(CertificationRequest certificationRequest) {
		this.certificationRequest = certificationRequest;
	}

	public CertificationRequest getRequest() {
		return this.certificationRequest;
	}

	/**
	 * Returns the encoding of the wrapped request.
	 */
	public byte[] getEncoded() throws IOException {
		return this.certificationRequest.getEncoded();
	}

	/**
	 * Equality and hash both follow the wrapped request, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if ((o instanceof CsrResult)) {
			CsrResult r = (CsrResult) o;
			return getRequest().equals(r.getRequest());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getRequest().hashCode();
	}
}
