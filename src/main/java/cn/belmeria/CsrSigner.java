package cn.belmeria;

import cn.a.a.csr.CsrResult;
import cn.galsara.topesa.AlgorithmType;
import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.TCAErrCode;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

public class CsrSigner {
	private SubjectPublicKeyInfo publicKey;
	private X500Name subjectName;
	private List attributes = new ArrayList();
	private AlgorithmType signatureAlgorithm;

	/**
	 * Only SHA1 or SHA256 with RSA, and SM3 with SM2, are accepted, compared case-insensitively.
	 * Any other pair throws.
	 */
	public void init(String subjectDN, String digestAlgorithm, PublicKey pubKey) throws CertApiException {

		X500Name subjectDN1 = new X500Name(subjectDN);

		SubjectPublicKeyInfo pki = SubjectPublicKeyInfo.getInstance(pubKey.getEncoded());

		this.publicKey = pki;

		this.subjectName = subjectDN1;
		
		String keyAlg = pubKey.getAlgorithm();

		if (digestAlgorithm.equalsIgnoreCase("SHA1") && keyAlg.equalsIgnoreCase("RSA"))
			signatureAlgorithm = AlgorithmType.SHA1withRSA;
		else if (digestAlgorithm.equalsIgnoreCase("SHA256") && keyAlg.equalsIgnoreCase("RSA"))
			signatureAlgorithm = AlgorithmType.SHA256withRSA;
		else if (digestAlgorithm.equalsIgnoreCase("SM3") && keyAlg.equalsIgnoreCase("SM2"))
			signatureAlgorithm = AlgorithmType.SM3withSM2;
		else
			throw new CertApiException(TCAErrCode.ERR_INVALID_ALGPARAMET);
	}

	/**
	 * The request info is rebuilt on every call. Subject, key and attributes must not change
	 * between getEncoded and sign, or the signature will not match.
	 */
	private CertificationRequestInfo buildTbs() {
		CertificationRequestInfo reqInfo;
		if (this.attributes.isEmpty()) {
			reqInfo = new CertificationRequestInfo(this.subjectName, this.publicKey, null);
		} else {
			ASN1EncodableVector v = new ASN1EncodableVector();
			for (Object attr : this.attributes) {
				v.add(Attribute.getInstance(attr));
			}
			reqInfo = new CertificationRequestInfo(this.subjectName, this.publicKey, new DERSet(v));
		}
		return reqInfo;
	}

	/**
	 * Returns the bytes to be signed outside this class, or null if encoding fails.
	 */
	public byte[] getEncoded() {
		CertificationRequestInfo reqInfo;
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

		CertificationRequest reqInfo = new CertificationRequest(buildTbs(), new AlgorithmIdentifier(new ASN1ObjectIdentifier(AlgorithmType.toOid(this.signatureAlgorithm))),
				new DERBitString(signatureValue));

		return new CsrResult(reqInfo).getEncoded();
	}
}
