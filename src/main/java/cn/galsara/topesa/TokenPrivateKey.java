/*
 * Stands for a private key held by the native token: it keeps only a key id and the TokenManager
 * to call, and routes signing, PIN checks and certificate changes through that manager. Signing
 * needs PinCache to already hold a PIN hash for the key's public key, and that public key is
 * loaded from the token again on every call. The device id from Config is passed as the user id.
 */
package cn.galsara.topesa;

import cn.b.c.d.q;
import com.zenlara.app.Config;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

class TokenPrivateKey implements PrivateKey {
    private int keyId;
    private TokenManager keyStore;

    public TokenPrivateKey(int keyId, TokenManager keyStore) {
        this.keyId = keyId;
        this.keyStore = keyStore;
    }

    public int getKeyId() {
        return this.keyId;
    }

    /**
     * Hashes the PIN the same way PinCache.putPin does, so a PIN that passes here can be cached
     * and later sent as is. Any exception, including token errors, is reported as
     * ERR_STR_ENCODING.
     */
    public boolean verifyPin(String cachedUserPin) throws CertApiException {
        try {
            String pinhash = CryptoUtil.toHex(CryptoUtil.sha1(cachedUserPin.getBytes("utf-8")));
            return keyStore.verifyPin(keyId, pinhash);
        } catch (Exception e) {
            throw new CertApiException(TCAErrCode.ERR_STR_ENCODING, e);
        }
    }

    public byte[] sign(byte[] toBeSigned) throws CertApiException {
        PublicKey pubKey = getPublicKey();
        String pin = PinCache.getByKey(pubKey);
        // raw private-key operation through the token's decrypt primitive
        return keyStore.decryptRaw(keyId, toBeSigned, pin, Config.deviceId);
    }

    /**
     * Hashing comes before the PIN lookup, so an unsupported name fails with
     * ERR_INVALID_ALGPARAMET even when no PIN is cached.
     */
    public byte[] signDigest(byte[] toBeSigned, String algorithm) throws CertApiException {
        PublicKey pubKey = getPublicKey();

        byte[] digestBytes = null;
        String alg = "";
        if (algorithm.equalsIgnoreCase("SHA1")) {
            digestBytes = CryptoUtil.sha1(toBeSigned);
            alg = "SHA1";
        } else if (algorithm.equalsIgnoreCase("SHA256")) {
            digestBytes = CryptoUtil.sha256(toBeSigned);
            alg = "SHA256";
        } else if (algorithm.equalsIgnoreCase("SM3")) {
            try {
                q sm3 = new q();
                PublicKey pk = this.getPublicKey();
                // The SM3 branch loads the public key a second time, and it must be an
                // ECPublicKey, otherwise a ClassCastException escapes.
                digestBytes = sm3.a(toBeSigned, (ECPublicKey) pk);
                alg = "SM3";
            } catch (InvalidKeyException e) {
                throw new CertApiException(TCAErrCode.ERR_INVALID_KEY, e);
            }

        } else {
            throw new CertApiException(TCAErrCode.ERR_INVALID_ALGPARAMET);
        }

        String pin = PinCache.getByKey(pubKey);
        byte[] signature = keyStore.signRaw(keyId, CryptoUtil.base64Encode(digestBytes), alg, pin, Config.deviceId);

        // The token's SM2 output is prefixed with a DER SEQUENCE tag and a one-byte length.
        // Example: 70 bytes become 72, starting 0x30 0x46; the cast keeps only the low eight bits
        // of the length.
        if (pubKey.getAlgorithm().equalsIgnoreCase("SM2")) {
            byte[] combined = new byte[signature.length + 2];
            combined[0] = 0x30;
            combined[1] = (byte)signature.length;
            System.arraycopy(signature, 0, combined, 2, signature.length);
            signature = combined;
        }

        return signature;
    }

    /**
     * No algorithm, format or encoding is exposed; keyId alone identifies the key to the token.
     */
    @Override
    public String getAlgorithm() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return new byte[0];
    }

    @Override
    public String getFormat() {
        return null;
    }

    public PublicKey getPublicKey() throws CertApiException {
        return keyStore.loadPublicKey(keyId);
    }

    public void deleteCert() throws CertApiException {
        keyStore.deleteCert(keyId);
    }

    /**
     * PinCache is not updated here, so a hash cached for the old PIN remains until it is replaced
     * or cleared.
     */
    public void changePin(String oldPin, String newPin) throws CertApiException {
        keyStore.changePin(oldPin, newPin, Config.deviceId, keyId);
    }


}
