package cn.belmeria;

import cn.crypto.core.asn1.Asn1EncodableVector;
import cn.crypto.core.asn1.DerBitString;
import cn.crypto.core.asn1.DerSet;
import cn.crypto.core.asn1.pkcs.CertRequest;
import cn.crypto.core.asn1.pkcs.CertRequestInfo;
import cn.crypto.core.asn1.pkcs.RequestAttribute;
import cn.crypto.core.asn1.x500.DistinguishedName;
import cn.crypto.core.asn1.x509.AlgorithmIdentifier;
import cn.crypto.core.asn1.x509.PublicKeyInfo;
import cn.a.a.csr.CsrResult;
import cn.galsara.topesa.AlgorithmType;
import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.TCAErrCode;

import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

public class CsrSigner {
	private PublicKeyInfo publicKey;
	private DistinguishedName subjectName;
	private List attributes = new ArrayList();
	private AlgorithmType signatureAlgorithm;

	/**
	 * Only SHA1 or SHA256 with RSA, and SM3 with SM2, are accepted, compared case-insensitively.
	 * Any other pair throws.
	 */
	public void init(String subjectDN, String digestAlgorithm, PublicKey pubKey) throws CertApiException {

		DistinguishedName subjectDN1 = new DistinguishedName(subjectDN);

		PublicKeyInfo pki = PublicKeyInfo.getInstance(pubKey.getEncoded());

		this.publicKey = pki;

		this.subjectName = subjectDN1;
		
		String aly = pubKey.getAlgorithm();

		if (digestAlgorithm.equalsIgnoreCase("SHA1") && aly.equalsIgnoreCase("RSA"))
			signatureAlgorithm = AlgorithmType.SHA1withRSA;
		else if (digestAlgorithm.equalsIgnoreCase("SHA256") && aly.equalsIgnoreCase("RSA"))
			signatureAlgorithm = AlgorithmType.SHA256withRSA;
		else if (digestAlgorithm.equalsIgnoreCase("SM3") && aly.equalsIgnoreCase("SM2"))
			signatureAlgorithm = AlgorithmType.SM3withSM2;
		else
			throw new CertApiException(TCAErrCode.ERR_INVALID_ALGPARAMET);
	}

	/**
	 * The request info is rebuilt on every call. Subject, key and attributes must not change
	 * between getEncoded and sign, or the signature will not match.
	 */
	private CertRequestInfo buildTbs() {
		CertRequestInfo reqInfo;
		if (this.attributes.isEmpty()) {
			reqInfo = new CertRequestInfo(this.subjectName, this.publicKey, null);
		} else {
			Asn1EncodableVector v = new Asn1EncodableVector();
			for (Object attr : this.attributes) {
				v.add(RequestAttribute.getInstance(attr));
			}
			reqInfo = new CertRequestInfo(this.subjectName, this.publicKey, new DerSet(v));
		}
		return reqInfo;
	}

	/**
	 * Returns the bytes to be signed outside this class, or null if encoding fails.
	 */
	public byte[] getEncoded() {
		CertRequestInfo reqInfo;
		try {
			reqInfo = buildTbs();
			return reqInfo.getEncoded();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * signatureValue must be made over getEncoded output using the algorithm chosen in init.
	 */
	public byte[] sign(byte[] signatureValue) throws IOException {

		CertRequest reqInfo = new CertRequest(buildTbs(), new AlgorithmIdentifier(AlgorithmType.toOid(this.signatureAlgorithm)),
				new DerBitString(signatureValue));

		return new CsrResult(reqInfo).getEncoded();
	}
}
