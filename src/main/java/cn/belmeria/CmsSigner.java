package cn.belmeria;

import cn.galsara.topesa.CryptoUtil;
import cn.galsara.topesa.DigestContentSigner;
import cn.signature.lib.cms.core.signer.ExternalSignerInfoGenerator;
import cn.signature.lib.cms.core.signer.SignerInfoGenerator;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CmsSigner {
	
	X509Certificate certificate;
	ExternalSignerInfoGenerator signer;
	byte[] data;
	
	String digestAlgorithm;
	Boolean detached , verify;
	Boolean includeCert;
	/**
	 * content is what gets signed and is also kept as the CMS content. verify is passed negated. detached, verify
	 * and includeCert must not be null, because they are unboxed.
	 */
	public void init(X509Certificate certificate, byte[] content,String digestAlgorithm,Boolean detached,Boolean verify,Boolean includeCert) throws OperatorCreationException {
		IssuerAndSerialNumber issuerAndSerial =  certId(certificate);
		SignerIdentifier signerId = new SignerIdentifier(issuerAndSerial);
		JcaDigestCalculatorProviderBuilder calculatorProviderBuilder = new JcaDigestCalculatorProviderBuilder();
	    calculatorProviderBuilder.build();
		DigestContentSigner contentSigner = new DigestContentSigner(digestAlgorithm);
		signer = new ExternalSignerInfoGenerator(content, signerId, contentSigner, !verify);
		this.certificate = certificate;
		this.data = content;
		this.digestAlgorithm = digestAlgorithm;
		this.detached = detached;
		this.verify = verify;
		this.includeCert=includeCert;
	}
	/**
	 * The signer is identified by the issuer name and serial number taken from the certificate's
	 * TBS part.
	 */
	private static IssuerAndSerialNumber certId(X509Certificate c) {
		TBSCertificate tbs = parseTbs(c);
		X500Name issuer = X500Name.getInstance(tbs.getIssuer());
		return new IssuerAndSerialNumber(issuer, tbs.getSerialNumber().getValue());
	}
	 private static TBSCertificate parseTbs(X509Certificate c) {
		  try {
		   return TBSCertificate.getInstance(ASN1Primitive.fromByteArray(c.getTBSCertificate())); } 
		    catch (Exception ex) {
		   // Any parse failure becomes this exception, and the cause is dropped.
		   throw new IllegalArgumentException("can't extract TBS structure from this cert");
		  }
		 }
	
	/**
	 * Returns the bytes that must be signed externally. Call it after init and before sign.
	 */
	public byte[] getDataToSign() throws IOException {
		return signer.getDataToSign();
	}
	
	/**
	 * signature must be the signature over getDataToSign output.
	 */
	public byte[] sign(byte[] signature) throws IOException, CertificateEncodingException, CMSException {
		signer.setSignature(signature);
		byte[] result = null;
		List<cn.b.a.a.a.b.aa> signers = new ArrayList<cn.b.a.a.a.b.aa>();
		signers.add(signer);
		List<X509CertificateHolder> certs = null;
		// When includeCert is false, certs stays null and the output carries no certificate.
		if (includeCert) {
			certs = new ArrayList<X509CertificateHolder>();
			certs.add(new X509CertificateHolder(certificate.getEncoded()));
		}
		// Output is DER, with the content left out when detached is true.
		result = CryptoUtil.buildCmsData(data, signers, certs, null, detached.booleanValue()).toASN1Structure().getEncoded("DER");
		return result;
	}
}
