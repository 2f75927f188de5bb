/*
 * Stand-in for the outside crypto library's X.509 CertificateFactorySpi; hands on to BouncyCastle's
 * x509.CertificateFactory. BouncyCastle gives an "EC" key for an SM2 certificate, so such a certificate
 * is wrapped to give an SM2 key (n) from getPublicKey(); other certificates are BouncyCastle's own.
 */
package cn.b.c.d;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class w extends CertificateFactorySpi {
    private final CertificateFactory factory = new CertificateFactory();

    public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
        return wrap(factory.engineGenerateCertificate(in));
    }

    public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
        List<Certificate> certs = new ArrayList<>();
        for (Object c : factory.engineGenerateCertificates(in))
            certs.add(wrap((Certificate) c));
        return certs;
    }

    public CRL engineGenerateCRL(InputStream in) throws CRLException {
        return factory.engineGenerateCRL(in);
    }

    public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
        return factory.engineGenerateCRLs(in);
    }

    private static Certificate wrap(Certificate c) throws CertificateException {
        if (c == null)
            return null;
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(c.getPublicKey().getEncoded());
        if (!GMObjectIdentifiers.sm2p256v1.equals(info.getAlgorithm().getParameters()))
            return c;
        try {
            return new Sm2Certificate((X509Certificate) c, new n(info.getPublicKeyData().getOctets()));
        } catch (InvalidKeyException e) {
            throw new CertificateException(e);
        }
    }

    /** BouncyCastle's certificate with the SM2 key in place of its "EC" key. */
    private static final class Sm2Certificate extends X509Certificate {
        private final X509Certificate cert;
        private final n key;

        Sm2Certificate(X509Certificate cert, n key) {
            this.cert = cert;
            this.key = key;
        }

        public PublicKey getPublicKey() {
            return key;
        }

        public byte[] getEncoded() throws java.security.cert.CertificateEncodingException {
            return cert.getEncoded();
        }

        public void verify(PublicKey k) throws CertificateException, NoSuchAlgorithmException,
                InvalidKeyException, NoSuchProviderException, SignatureException {
            cert.verify(k);
        }

        public void verify(PublicKey k, String provider) throws CertificateException, NoSuchAlgorithmException,
                InvalidKeyException, NoSuchProviderException, SignatureException {
            cert.verify(k, provider);
        }

        public void verify(PublicKey k, Provider provider) throws CertificateException, NoSuchAlgorithmException,
                InvalidKeyException, SignatureException {
            cert.verify(k, provider);
        }

        public String toString() {
            return cert.toString();
        }

        public boolean hasUnsupportedCriticalExtension() {
            return cert.hasUnsupportedCriticalExtension();
        }

        public Set<String> getCriticalExtensionOIDs() {
            return cert.getCriticalExtensionOIDs();
        }

        public Set<String> getNonCriticalExtensionOIDs() {
            return cert.getNonCriticalExtensionOIDs();
        }

        public byte[] getExtensionValue(String oid) {
            return cert.getExtensionValue(oid);
        }

        public void checkValidity() throws java.security.cert.CertificateExpiredException,
                java.security.cert.CertificateNotYetValidException {
            cert.checkValidity();
        }

        public void checkValidity(Date date) throws java.security.cert.CertificateExpiredException,
                java.security.cert.CertificateNotYetValidException {
            cert.checkValidity(date);
        }

        public int getVersion() {
            return cert.getVersion();
        }

        public BigInteger getSerialNumber() {
            return cert.getSerialNumber();
        }

        public Principal getIssuerDN() {
            return cert.getIssuerDN();
        }

        public Principal getSubjectDN() {
            return cert.getSubjectDN();
        }

        public X500Principal getIssuerX500Principal() {
            return cert.getIssuerX500Principal();
        }

        public X500Principal getSubjectX500Principal() {
            return cert.getSubjectX500Principal();
        }

        public Date getNotBefore() {
            return cert.getNotBefore();
        }

        public Date getNotAfter() {
            return cert.getNotAfter();
        }

        public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException {
            return cert.getTBSCertificate();
        }

        public byte[] getSignature() {
            return cert.getSignature();
        }

        public String getSigAlgName() {
            return cert.getSigAlgName();
        }

        public String getSigAlgOID() {
            return cert.getSigAlgOID();
        }

        public byte[] getSigAlgParams() {
            return cert.getSigAlgParams();
        }

        public boolean[] getIssuerUniqueID() {
            return cert.getIssuerUniqueID();
        }

        public boolean[] getSubjectUniqueID() {
            return cert.getSubjectUniqueID();
        }

        public boolean[] getKeyUsage() {
            return cert.getKeyUsage();
        }

        public List<String> getExtendedKeyUsage() throws java.security.cert.CertificateParsingException {
            return cert.getExtendedKeyUsage();
        }

        public int getBasicConstraints() {
            return cert.getBasicConstraints();
        }
    }
}
