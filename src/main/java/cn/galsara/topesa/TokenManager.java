/*
 * Talks to the native key store through one static bridge, wrapping each raw reply in a
 * NativeResult and turning it into key ids, bytes or public keys. Every public operation first
 * sends this instance's database path to the bridge, so managers with different paths can
 * interleave calls on the same bridge. Binary values cross as base64 text: outgoing bytes go
 * through CryptoUtil.base64Encode and the reply's data field through base64Decode. The integer
 * value field carries ids or status codes, depending on the call.
 */
package cn.galsara.topesa;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * Wraps the native key store bridge.
 *
 */
public class TokenManager {

    private static INativeBridge nativeBridge = INativeBridge.getInstance();
    private String sysDbPath;

    public TokenManager(String sysDbPath) {
        this.sysDbPath = sysDbPath;
    }

    /**
     * Leaves the path null, and every later call then passes null to setSysDbPath.
     */
    public TokenManager() {
    }

    /**
     * The key's algorithm is fetched by a separate call. SM2 bytes go straight to n; any other
     * bytes must form an ASN.1 sequence whose first two elements are INTEGERs, used as modulus and
     * public exponent. A non-INTEGER element throws ClassCastException, which is not turned into a
     * CertApiException.
     */
    public PublicKey loadPublicKey(int keyId) throws CertApiException {
        byte[] pubKey = getPublicKeyBytes(keyId);
        String algName = getKeyAlgorithm(keyId);
        try {
            if (algName.equalsIgnoreCase("SM2"))
                return new cn.b.c.d.n(pubKey);
            ASN1Sequence pkSeq = ASN1Sequence.getInstance(pubKey);
            RSAPublicKeySpec spec = new RSAPublicKeySpec(((ASN1Integer) pkSeq.getObjectAt(0).toASN1Primitive()).getValue(),
                    ((ASN1Integer) pkSeq.getObjectAt(1).toASN1Primitive()).getValue());
            return new cn.a.a.e.b.k(spec);
        } catch (InvalidKeyException  e) {
            throw new CertApiException(TCAErrCode.ERR_INVALID_KEY, e);
        }
    }

    /**
     * Sets the path here and again inside queryKeyIdByCert, and returns whatever id the bridge
     * reports.
     */
    public int keyIdForCert(String certBase64) throws CertApiException {
        setSysDbPath(sysDbPath);
        return queryKeyIdByCert(certBase64);
    }

    public int keyIdForCertBytes(byte[] certBytes) throws CertApiException {
        String certBase64 = CryptoUtil.base64Encode(certBytes);
        return keyIdForCert(certBase64);
    }

    public void setSysDbPath(String path) throws CertApiException {
        NativeResult res = new NativeResult(nativeBridge.setSysDbPath(path));
    }

    public void changePin(String oldPin, String newPin, String userId, int keyId) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.changePin(oldPin, newPin, userId, keyId));
    }

    public int generateKey(String algorithm, String passwd, String label) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.genKey(algorithm, passwd, label));
        return res.value;
    }

    /**
     * The data to sign arrives already in base64 and is passed through as is; only the reply is
     * decoded.
     */
    public byte[] signRaw(int keyId, String base64ToBeSigned, String algorithm, String pin, String userId) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.signRaw(keyId, base64ToBeSigned, algorithm, pin, userId));
        return CryptoUtil.base64Decode(res.data);
    }

    public byte[] decryptRaw(int keyId, byte[] encData, String pin, String userId) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.decryptRaw(keyId, CryptoUtil.base64Encode(encData), pin, userId));
        return CryptoUtil.base64Decode(res.data);
    }

    public byte[] getPublicKeyBytes(int keyId) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.getPubKeyByKeyPairsId(keyId));
        return CryptoUtil.base64Decode(res.data);
    }

    /**
     * Empty or missing data means no certificate is stored, and that is reported as null instead
     * of an empty array.
     */
    public byte[] getCertBytes(int keyId) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.getCertByKeyPairsID(keyId));
        if (res.data == null || res.data.length() == 0) {
            return null;
        }
        return CryptoUtil.base64Decode(res.data);
    }

    /**
     * A value of zero is taken to mean no matching key and is raised as ERR_NOFOUND_PRIKEY, so a
     * returned id is never zero.
     */
    public int keyIdByPubKey(String certBase64) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.getKeyPairsIdByPubKey(certBase64));
        if (res.value == 0) {
            throw new CertApiException(TCAErrCode.ERR_NOFOUND_PRIKEY);
        }
        return res.value;
    }

    private int queryKeyIdByCert(String cert) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.getKeyPairsIdByCert(cert));
        return res.value;
    }

    public void importCert(int keyId, String cert) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.importCert(keyId, cert));
    }

    public int listAllKeyPairIds() throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.listAllKeyPairsID());
        return res.value;
    }

    /**
     * The reply is split on "|": a first field of "2" gives SM2, and otherwise the second field is
     * read as a key size. Example: "1|1024" gives RSA1024, while "1|2048" or any other size gives
     * RSA2048. A reply with no second field throws ArrayIndexOutOfBoundsException, and a
     * non-numeric one throws NumberFormatException.
     */
    public String getKeyAlgorithm(int keyId) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.getKeyInfoByKeyId(keyId));
        String[] tmpStrings = res.data.split("\\|");
        if (tmpStrings[0].equals("2"))
            return "SM2";
        if (Integer.valueOf(tmpStrings[1]).intValue() != 1024)
            return "RSA2048";
        return "RSA1024";
    }

    public void deleteCert(int keyId) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.deleteCert(keyId));
    }

    /**
     * Status zero counts as a correct PIN. The hash is passed as given, so callers must supply the
     * hex SHA-1 form that TokenPrivateKey.verifyPin builds.
     */
    public boolean verifyPin(int keyId, String pinhash) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.verifyPinKeyStroe(keyId, pinhash));
        return res.value == 0;
    }

    /**
     * All nine strings are forwarded unchanged, and the result is the bridge's value field.
     */
    public int importPrivateKey(String signCert, String encPubKey,
                                String keyAlg, String encryptedKey, String iv,
                                String algOID, String diversify, String pinHash, String userId) throws CertApiException {
        setSysDbPath(sysDbPath);
        NativeResult res = new NativeResult(nativeBridge.importPrivateKey(signCert, encPubKey,
                keyAlg, encryptedKey, iv,
                algOID, diversify, pinHash, userId));
        return res.value;
    }


}
