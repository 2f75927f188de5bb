/*
 * Checks certificates through one shared instance: verify(Certificate) re-encodes any certificate,
 * parses it as X.509 through CryptoUtil and hands it to the X509 overload, and isLicensed gives
 * that same answer.
 */
package cn.galsara.topesa;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * 证书验证器，当前对所有证书均返回验证通过
 *
 */
class CertVerifier {
    private static String certPem = "MIICITCCAcagAwIBAgIUY4f7iApJoNdWx7BUIB4JJOm/U38wDAYIKoEcz1UBg3UFADBMMRMwEQYDVQQDDApyYS1zbTItMjU2MRMwEQYDVQQLDApyYS1zbTItMjU2MRMwEQYDVQQKDApyYS1zbTItMjU2MQswCQYDVQQGEwJDTjAeFw0xODAxMDgwNjE4MzhaFw0xOTAxMDgwNjE4MzhaMHMxNjA0BgNVBAMMLWVzYS1saWMtdGVzdC0xNzU4Y2U3Nzc1NTI0ODhmOTExZDU3Yzk1MjZkNzQ2MTEVMBMGA1UECwwMZXNhLWxpYy10ZXN0MRUwEwYDVQQKDAxlc2EtbGljLXRlc3QxCzAJBgNVBAYMAkNOMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAE8PG6aln8YGQ9kgMmRidzG2GV6acewKZANMmHmWTpKXpf732pOYbpN86l7n0UrxdtyKEONkSdjzxU+Fyzl5yxM6NdMFswCQYDVR0TBAIwADAOBgNVHQ8BAf8EBAMCBsAwHwYDVR0jBBgwFoAUShzaL8l0bKft/Ga5B3I3tY01FgEwHQYDVR0OBBYEFPueF0zAhwdzl3TDxvxGvZJ9mZ7hMAwGCCqBHM9VAYN1BQADRwAwRAIg6LaScHRShY4KD50XsSHlG0wrFsAqz5W4v2NkXrBFcs0CIJOOBURF0XYecX718QBs74gKmLHQeGXClAvk955cdjWN";
    private static final CertVerifier instance = new CertVerifier();
    private static boolean initialized = false;

    private CertVerifier() {

    }

    /**
     * The instance is created eagerly when the class loads, so the synchronized modifier only
     * guards a field read.
     */
    public static synchronized CertVerifier getInstance() {
        return instance;
    }

    /**
     * An encoding failure raises ERR_CERT_ENCODING, and bytes that don't parse raise ERR_CONV_CERT
     * from CryptoUtil.parseCertificate before the X509 overload is reached.
     */
    public boolean verify(Certificate cert) throws CertApiException {
        try {
            return verify(CryptoUtil.parseCertificate(cert.getEncoded()));
        } catch (CertificateEncodingException e) {
            throw new CertApiException(TCAErrCode.ERR_CERT_ENCODING, e);
        }
    }

    /**
     * The certificate is not inspected, so a null argument also yields true.
     */
    public boolean verify(X509Certificate x509Certificate) throws CertApiException {
        return true;
    }

    /**
     * Shares verify's answer, so licensing and verification can never differ.
     */
    public boolean isLicensed(X509Certificate x509Certificate) throws CertApiException {
        return verify(x509Certificate);
    }


}
