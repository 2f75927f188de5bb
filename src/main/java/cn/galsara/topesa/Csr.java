/*
 * Parses a PKCS#10 certificate request from Base64, PEM or DER and encodes it back to Base64.
 * Every parse or encode failure becomes ERR_CERT_CSRTOPEM.
 */
package cn.galsara.topesa;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.IOException;

/**
 * PKCS#10 证书请求
 */
public class Csr {
    private PKCS10CertificationRequest request;

    /**
     * @param csr Base64 或 PEM 格式的证书请求
     */
    public Csr(String csr) throws CertApiException {
        this(decode(csr));
    }

    public Csr(byte[] csr) throws CertApiException {
        try {
            request = new PKCS10CertificationRequest(csr);
        } catch (IOException | RuntimeException e) {
            throw new CertApiException(TCAErrCode.ERR_CERT_CSRTOPEM, e);
        }
    }

    public String subject() {
        return request.getSubject().toString();
    }

    public String toBase64() throws CertApiException {
        try {
            return CryptoUtil.base64Encode(request.getEncoded());
        } catch (IOException e) {
            throw new CertApiException(TCAErrCode.ERR_CERT_CSRTOPEM, e);
        }
    }

    private static byte[] decode(String csr) throws CertApiException {
        try {
            // The regex removes dash-delimited markers such as "-----BEGIN CERTIFICATE
            // REQUEST-----", leaving only the Base64 body for the decoder.
            return CryptoUtil.base64Decode(csr.replaceAll("-----[^-]*-----", ""));
        } catch (RuntimeException e) {
            throw new CertApiException(TCAErrCode.ERR_CERT_CSRTOPEM, e);
        }
    }
}
