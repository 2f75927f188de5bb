/*
 * Decrypts a PKCS#7 enveloped message for a cooperative certificate and delivers the plaintext or
 * the error only through a DecryptCallBack. x_decryptMessage finds the device holding the
 * certificate's key, confirms the key can be looked up, and hands over to do_decryptPkcs7. That
 * method matches a recipient by serial number and issuer, checks the licence, and passes the
 * recipient's encrypted key to the certificate's decryptData. Inside that callback, the returned
 * bytes are combined with the algorithm and IV named in the envelope to produce the data passed
 * on.
 */
package cn.galsara.topesa;

import android.support.annotation.Keep;

import cn.b.a.a.a.b.v;

import com.zenlara.callback.DecryptCallBack;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * p7数字信封的加解密
 *
 */
@Keep
public final class XPkcs7 extends Pkcs7 {

    /**
     * 数字信封，根据字节数组生成数字信封
     *
     * @param pkcs7_Bytes
     * @throws CertApiException
     */
    public XPkcs7(byte[] pkcs7_Bytes) throws CertApiException {
        super(pkcs7_Bytes);
    }

    /**
     * 数字信封，根据base64加密字符串生成数字信封
     *
     * @param pkcs7_Base64
     * @throws CertApiException
     */
    public XPkcs7(String pkcs7_Base64) throws CertApiException {
        super(pkcs7_Base64);
    }

    public void x_decryptMessage(String keyId, CooperCertificate cooperCert, final DecryptCallBack back) {
        try {
            ProviderAdapter adapter = (ProviderAdapter) Pkcs7.keyMgr.findProvider(cooperCert.getPublicKey());
            if (adapter == null) {
                back.onResult(null, new CertApiException(TCAErrCode.ERR_NOTFIND_PROVIDER));
                return;
            }

            Certificate certificate = new Certificate(cooperCert.toBase64());

            // The returned index is unused; any lookup failure is thrown as CertApiException and
            // reaches back.onResult through the catch below.
            adapter.getCertIndex(certificate.getXCert());
            PinCache.getByCertificate(certificate.getXCert());
            //处理数字信封
            do_decryptPkcs7(keyId, certificate, back);

        } catch (CertApiException e) {
            e.printStackTrace();
            back.onResult(null, e);
        }
    }

    /**
     * Needs at least one recipient and at least one stored certificate. Returns null once a
     * recipient matches, since the result arrives later through callBack. With no match it throws
     * instead of calling back, which x_decryptMessage turns into a callback.
     */
    public byte[] do_decryptPkcs7(String keyId, final Certificate certificate, final DecryptCallBack callBack) throws CertApiException {
        ArrayList<v> recipients = (ArrayList<v>) cmsEnvelopedData.a().a();
        if (recipients.size() == 0)
            throw new CertApiException(TCAErrCode.ERR_PKCS7_NORECIPIENT);
        if (CertStore.listAllCerts().size() == 0)
            throw new CertApiException(TCAErrCode.ERR_PKCS7_DECRYPT_NOCERT);
        //遍历每个允许解密的
        for (final v recipient : recipients) {
            // Serial 255 gives the toByteArray bytes 00 FF, because BigInteger adds a sign byte,
            // so keyNo is "00FF". certificate.serialNumber() must take that form, compared
            // ignoring case, while the issuer strings must match exactly.
            String keyNo = new String(Hex.encode(recipient.b().getSerialNumber().toByteArray())).toUpperCase();
            String issuer = recipient.b().getIssuer().toString();
            if (!keyNo.equalsIgnoreCase(certificate.serialNumber()) || !issuer.equals(certificate.issuer())) {
                continue;
            } else {
                X509Certificate cert = CryptoUtil.parsePemCertificate(certificate.toBase64());
                // 验证证书是否授权
                if (!Pkcs7.licMgr.isLicensed(cert)) {
                    throw new CertApiException(TCAErrCode.ERR_CERT_UNLIC);
                }

                //decrypt
                byte[] encryptedKey = recipient.a();
                CooperCertificate certificate2 = new CooperCertificate(certificate.toBase64());
                certificate2.decryptData(keyId, encryptedKey, new DecryptCallBack() {
                    @Override
                    public void onResult(byte[] bytes, CertApiException ex) {
                        // A failure from decryptData is passed straight on, and the envelope
                        // content is left untouched.
                        if (ex != null) {
                            callBack.onResult(null, ex);
                            return;
                        }
                        try {
                            EncryptedContentInfo info = recipient.c();
                            // 获取参数，如：IV向量，要和加密时保持一致
                            ASN1Encodable param = info.getContentEncryptionAlgorithm().getParameters();
                            byte[] iv;
                            // A NULL parameter means no IV; otherwise the parameter is read as an
                            // OCTET STRING whose bytes are the IV.
                            if (param instanceof ASN1Null)
                                iv = null;
                            else {
                                iv = ((ASN1OctetString) param).getOctets();
                            }
                            //info --- 对称加密解密算法类型
                            cn.b.c.d.a se = cn.b.d.a.a(info.getContentEncryptionAlgorithm().getAlgorithm(), bytes, iv).a();
                            try {
                                byte[] decData = se.a(recipient.d());
                                callBack.onResult(decData, null);
                            } catch (IllegalBlockSizeException e) {
                                throw new CertApiException(TCAErrCode.ERR_ILLEGAL_BLOCK, e);
                            } catch (BadPaddingException e) {
                                throw new CertApiException(TCAErrCode.ERR_BAD_PADDING, e);
                            } catch (IOException e) {
                                throw new CertApiException(TCAErrCode.ERR_STREAM, e);
                            } catch (CMSException e) {
                                throw new CertApiException(TCAErrCode.ERR_DEC_PKCS7, e);
                            }
                        } catch (CertApiException e) {
                            e.printStackTrace();
                            callBack.onResult(null, e);
                        }
                    }
                });
                // Only the first matching recipient is used; later ones are never tried.
                return null;
            }
        }
        throw new CertApiException(TCAErrCode.ERR_NOFOUND_PRIKEY);
    }

}
