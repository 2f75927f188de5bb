/*
 * Binds a device name to the shared ProviderManager for generating keys and certificate requests.
 * Its static methods act across all devices: listing every certificate, installing a certificate
 * beside its key and finding a key index. The three-argument installCert parses an escrow string,
 * then passes the decoded session key, IV and encrypted private key to the manager's key exchange.
 */
package cn.galsara.topesa;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 证书库：设备（Provider）中的密钥、证书请求和证书
 */
public class CertStore {
    private static ProviderManager providerManager = ProviderManager.getInstance();
    private String deviceName;

    public CertStore(String deviceName) throws CertApiException {
        // The provider lookup runs only for its checks; its result is discarded, and any
        // CertApiException it raises aborts construction.
        providerManager.getProvider(deviceName);
        this.deviceName = deviceName;
    }

    public static CertStore byName(String deviceName) throws CertApiException {
        return new CertStore(deviceName);
    }

    public static CertSet listAllCerts() throws CertApiException {
        List<String> certs = new ArrayList<>();
        try {
            // Each certificate is re-encoded to Base64 and parsed again by CertSet. One encoding
            // failure on any device aborts the whole listing with ERR_ENCODECERT.
            for (String name : providerManager.getProviderNames())
                for (java.security.cert.Certificate cert : providerManager.getCertificates(name))
                    certs.add(CryptoUtil.base64Encode(cert.getEncoded()));
        } catch (CertificateEncodingException e) {
            throw new CertApiException(TCAErrCode.ERR_ENCODECERT, e);
        }
        return new CertSet(certs.toArray(new String[0]));
    }

    /**
     * 把证书导入到设备中与其公钥对应的密钥
     */
    public static void installCert(Certificate cert) throws CertApiException {
        providerManager.storeCertificate(cert.getXCert(), true);
    }

    public static int getKeyIdByCertificate(Certificate cert) throws CertApiException {
        return providerManager.findCertIndex(cert.getXCert());
    }

    /**
     * 在设备中生成新密钥对（alg 如 "SM2"、"RSA2048"，由 keyPin 保护），返回其证书请求
     */
    public Csr genCsr(String alg, String subject, String keyPin) throws CertApiException {
        // Any algorithm not starting with RSA, in any case, is paired with SM3; for example,
        // "rsa2048" gets SHA256 and "SM2" gets SM3.
        String hashAlg = alg.toUpperCase().startsWith("RSA") ? "SHA256" : "SM3";
        // The returned string is parsed by Csr, so it must be a Base64 or PEM PKCS#10 request;
        // otherwise ERR_CERT_CSRTOPEM is thrown.
        return new Csr(providerManager.sign(deviceName, subject, alg, 0, hashAlg, keyPin));
    }

    public Csr genCsr(String keyPin) throws CertApiException {
        return genCsr("SM2", "CN=topca", keyPin);
    }

    /**
     * 用已有证书的密钥和主题生成证书请求
     */
    public Csr genCsr(Certificate cert) throws CertApiException {
        return new Csr(providerManager.getCertId(deviceName, cert.getXCert()));
    }

    /**
     * 设备中最新密钥对的ID
     */
    public int getKeyIDByPairsID() throws CertApiException {
        return providerManager.getCertCount(deviceName);
    }

    /**
     * 导入加密证书及托管的加密私钥。pairId 为
     * encPrivateKeyUser=..&userSeal=..&userIV=..&userCipher=..（各值为URL编码的Base64），
     * userSeal 为用签名证书公钥加密的会话密钥，encPrivateKeyUser 为会话密钥 SM4-CBC 加密的私钥
     */
    public void installCert(Certificate signCert, Certificate encCert, String pairId) throws CertApiException {
        Map<String, String> values = new HashMap<>();
        try {
            // Pairs without '=' or with an empty name are skipped, and a repeated name keeps its
            // last decoded value.
            for (String pair : pairId.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0)
                    values.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new CertApiException(TCAErrCode.ERR_STR_ENCODING, e);
        }
        String encPrivateKey = values.get("encPrivateKeyUser");
        String seal = values.get("userSeal");
        String iv = values.get("userIV");
        // All three values are required; for example, a pairId lacking userIV fails with
        // ERR_PARAMETER_INPUT before any device call is made.
        if (encPrivateKey == null || seal == null || iv == null)
            throw new CertApiException(TCAErrCode.ERR_PARAMETER_INPUT);
        // The wrapping algorithm is always the SM4-CBC identifier, and the key algorithm comes
        // from the encryption certificate, for example "SM2" or "RSA2048".
        providerManager.exchangeKey(signCert.getXCert(), encCert.getXCert(), GMObjectIdentifiers.sms4_cbc.getId(),
                CryptoUtil.base64Decode(seal), CryptoUtil.base64Decode(iv), encCert.publicKeyAlg(),
                CryptoUtil.base64Decode(encPrivateKey));
    }
}
