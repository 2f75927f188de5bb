package cn.a.a.csr;

import cn.crypto.core.asn1.pkcs.CertRequest;
import cn.crypto.core.asn1.pkcs.RequestAttribute;

import java.io.IOException;

public class CsrResult {
	private CertRequest certificationRequest;
	private static RequestAttribute[] EMPTY_ATTRIBUTES = new RequestAttribute[0];

	public CsrResult(CertRequest certificationRequest) {
		this.certificationRequest = certificationRequest;
	}

	public CertRequest getRequest() {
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
