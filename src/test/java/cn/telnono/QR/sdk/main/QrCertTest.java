/*
 * Tests the certificate lifecycle against Env's CA and QR server for every key mode in MODES. Each
 * loop step makes a new bound or enrolled user through QrAccountTest helpers, runs one
 * SFQRCodeSignSDK call through its failure branches, then its success. issued() is the shared
 * check for every certificate pair that comes back: CA signature, signing through signs(),
 * decryption through SFCertificate.decryptRaw, and what UserRecordDao stored for the current user.
 * PIN changes and resets are proved by signing with the stored signing certificate, which must
 * succeed under the new PIN and fail under the old one.
 */
package cn.telnono.QR.sdk.main;

import com.google.gson.Gson;
import com.zenlara.app.Config;
import com.zenlara.client.SFCertificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.SecureRandom;
import java.util.List;

import cn.galsara.topesa.TCAErrCode;
import cn.telnono.QR.sdk.bean.QRCertBean;
import cn.telnono.QR.sdk.bean.QRUserBean;
import cn.telnono.QR.sdk.storage.UserRecord;
import cn.telnono.QR.sdk.storage.UserRecordDao;
import cn.telnono.QR.sdk.util.AppContext;
import sdktest.Env;

import static cn.telnono.QR.sdk.main.QRErrorCode.*;
import static cn.telnono.QR.sdk.main.QrAccountTest.*;
import static org.junit.Assert.*;

/** Q5-Q11: PIN change and reset, certificate enroll, recover and update, user and certificate info. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class QrCertTest {
    /**
     * The replacement PIN; before any change it is also the wrong PIN, as in the enroll and update
     * failure cases.
     */
    static final String NEW = "654321";
    static final byte[] DATA = "to be signed".getBytes();
    static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /**
     * Parses Base64 DER so tests can read the public key info and the serial number.
     */
    static X509CertificateHolder holder(String b64) throws Exception {
        return new X509CertificateHolder(Base64.decode(b64));
    }

    /** Signs DATA with the certificate's key under the PIN; the error code, after checking a signature with BC. */
    static int signs(String cert, String pin) throws Exception {
        // Signs through SFCertificate under pin; only on success is the raw signature checked with
        // an SM2Signer built from the certificate's public key.
        Object[] r = call(c -> new SFCertificate(cert).signRaw(DATA, pin, (s, e) -> c.set(new Object[]{s, e})));
        if (code(r) == 0) {
            SM2Signer v = new SM2Signer();
            v.init(false, PublicKeyFactory.createKey(holder(cert).getSubjectPublicKeyInfo()));
            v.update(DATA, 0, DATA.length);
            assertTrue(v.verifySignature((byte[]) r[0]));
        }
        // The error code is returned either way, so callers can assert 0 or a PIN failure.
        return code(r);
    }

    /** The certificates came back for the account's keys: issued by the test CA, the first signs, the second decrypts. */
    static void issued(Object[] r) throws Exception {
        assertEquals(0, code(r));
        List<String> certs = (List<String>) r[0];
        // Exactly two certificates are expected, in the order signing then encryption.
        assertEquals(2, certs.size());
        for (String cert : certs)
            assertTrue(holder(cert).isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(Env.ca.caCert())));
        assertEquals(0, signs(certs.get(0), PIN));
        // DATA is encrypted to the second certificate in C1C3C2 order, and decryptRaw under PIN
        // must return the same bytes.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(holder(certs.get(1)).getSubjectPublicKeyInfo()), new SecureRandom()));
        byte[] cipher = engine.processBlock(DATA, 0, DATA.length);
        Object[] plain = call(c -> new SFCertificate(certs.get(1)).decryptRaw(cipher, PIN, (d, e) -> c.set(new Object[]{d, e})));
        assertEquals(0, code(plain));
        assertArrayEquals(DATA, (byte[]) plain[0]);
        // stored in the active user's row
        UserRecord row = new UserRecordDao(AppContext.context).findUser(SFQRCodeSignSDK.getCurrentUserID());
        assertEquals(certs.get(0), new Gson().fromJson(row.signCertInfo, QRCertBean.class).base64Buffer);
        assertEquals(certs.get(1), new Gson().fromJson(row.encryptCertInfo, QRCertBean.class).base64Buffer);
    }

    /**
     * days is the validity asked for; 0 is refused as a bad parameter.
     */
    static Object[] enroll(String user, String pin, int days) throws Exception {
        return call(c -> SFQRCodeSignSDK.enrollCertWithPin(user, pin, days, (l, e) -> c.set(new Object[]{l, e})));
    }

    @Test
    public void enrollCert() throws Exception {
        Env.qr(Config.KeyMode.kSFKeyLocal);
        // Before any user exists, the call fails on the missing user and not on the parameters.
        assertEquals(AppointUserIdIsNull, code(enroll("user", PIN, 365)));
        for (Config.KeyMode mode : MODES) {
            String user = boundUser(mode);
            assertEquals(ErrorParametersInput, code(enroll(user, PIN, 0)));
            // A wrong PIN fails while building the certificate request, and a second enroll for
            // the same user is refused.
            assertEquals(GenerateCertSignRequestFailure, code(enroll(user, NEW, 365)));
            issued(enroll(user, PIN, 365));
            assertEquals(UserHasExistedCert, code(enroll(user, PIN, 365)));
        }
    }

    @Test
    public void changePin() throws Exception {
        Env.qr(Config.KeyMode.kSFKeyLocal);
        assertEquals(AppointUserIdIsNull, code(call(c -> SFQRCodeSignSDK.changeUserPinWithOriginPin(PIN, NEW, e -> c.set(new Object[]{e})))));
        for (Config.KeyMode mode : MODES) {
            Object[] u = enrolledUser(mode);
            // Element 1 of enrolledUser's array is the certificate list, with the signing
            // certificate first.
            String sign = ((List<String>) u[1]).get(0);
            assertEquals(ErrorParametersInput, code(call(c -> SFQRCodeSignSDK.changeUserPinWithOriginPin(PIN, "", e -> c.set(new Object[]{e})))));
            // The arguments are swapped, so the stated original PIN is wrong and the change fails.
            assertEquals(MKeyChangeUserSafePinFailure, code(call(c -> SFQRCodeSignSDK.changeUserPinWithOriginPin(NEW, PIN, e -> c.set(new Object[]{e})))));
            assertEquals(0, code(call(c -> SFQRCodeSignSDK.changeUserPinWithOriginPin(PIN, NEW, e -> c.set(new Object[]{e})))));
            assertEquals(0, signs(sign, NEW));
            assertEquals(TCAErrCode.ERR_VERIFY_TOP_PIN, signs(sign, PIN));
        }
    }

    @Test
    public void resetPin() throws Exception {
        Env.qr(Config.KeyMode.kSFKeyLocal);
        // With the initialized flag cleared, resetUserSafePin returns SDKHasNotInitized.
        AppContext.initialized = false;
        assertEquals(SDKHasNotInitized, code(call(c -> SFQRCodeSignSDK.resetUserSafePin(ADMIN, NEW, e -> c.set(new Object[]{e})))));
        for (Config.KeyMode mode : MODES) {
            Object[] u = enrolledUser(mode);
            String sign = ((List<String>) u[1]).get(0);
            assertEquals(ErrorParametersInput, code(call(c -> SFQRCodeSignSDK.resetUserSafePin(ADMIN, "", e -> c.set(new Object[]{e})))));
            // A wrong admin secret fails with ERR_PBEDEC rather than a PIN error.
            assertEquals(TCAErrCode.ERR_PBEDEC, code(call(c -> SFQRCodeSignSDK.resetUserSafePin("wrong-secret", NEW, e -> c.set(new Object[]{e})))));
            // the admin secret given to bindUser, then the new PIN
            assertEquals(0, code(call(c -> SFQRCodeSignSDK.resetUserSafePin(ADMIN, NEW, e -> c.set(new Object[]{e})))));
            assertEquals(0, signs(sign, NEW));
            assertEquals(TCAErrCode.ERR_VERIFY_TOP_PIN, signs(sign, PIN));
        }
    }

    @Test
    public void recoverCert() throws Exception {
        Env.qr(Config.KeyMode.kSFKeyLocal);
        assertEquals(AppointUserIdIsNull, code(recover("user", "user")));
        for (Config.KeyMode mode : MODES) {
            String user = boundUser(mode);
            assertEquals(ErrorParametersInput, code(recover(user, "")));
            assertEquals(ParseResponseFailure, code(recover(user, "someone-else"))); // not this user's escrowed key
            issued(recover(user, user));
            assertEquals(UserHasExistedCert, code(recover(user, user)));
        }
    }

    /**
     * The PIN and the 365-day validity are fixed here; remote must name this user for recovery to
     * succeed.
     */
    static Object[] recover(String user, String remote) throws Exception {
        return call(c -> SFQRCodeSignSDK.recoveCertWithPin(user, PIN, 365, remote, (l, e) -> c.set(new Object[]{l, e})));
    }

    static Object[] update(String pin) throws Exception {
        return call(c -> SFQRCodeSignSDK.updateCertWithPin(pin, (l, e) -> c.set(new Object[]{l, e})));
    }

    @Test
    public void updateCert() throws Exception {
        for (Config.KeyMode mode : MODES) {
            String user = boundUser(mode);
            // Update needs an existing certificate, so it fails until enroll has run.
            assertEquals(UserHasNoCert, code(update(PIN)));
            List<String> old = (List<String>) enroll(user, PIN, 365)[0];
            assertEquals(ErrorParametersInput, code(update("")));
            assertEquals(TCAErrCode.ERR_VERIFY_TOP_PIN, code(update(NEW)));
            Object[] r = update(PIN);
            issued(r);
            String sign = ((List<String>) r[0]).get(0);
            // A different serial shows the update issued a new signing certificate, not the old
            // one again.
            assertNotEquals(holder(old.get(0)).getSerialNumber(), holder(sign).getSerialNumber());
        }
    }

    @Test
    public void userAndCertInfo() throws Exception {
        // Runs in key mode 1 only; without a user, both info calls fail on the missing user.
        Env.qr(Config.KeyMode.kSFKeySplit);
        assertEquals(AppointUserIdIsNull, code(call(c -> SFQRCodeSignSDK.getActiveUserInfo((u, e) -> c.set(new Object[]{u, e})))));
        assertEquals(AppointUserIdIsNull, code(call(c -> SFQRCodeSignSDK.getActiveCertInfo((l, e) -> c.set(new Object[]{l, e})))));
        String user = boundUser(Config.KeyMode.kSFKeySplit);
        assertEquals(UserHasNoCert, code(call(c -> SFQRCodeSignSDK.getActiveCertInfo((l, e) -> c.set(new Object[]{l, e})))));
        Object[] info = call(c -> SFQRCodeSignSDK.getActiveUserInfo((u, e) -> c.set(new Object[]{u, e})));
        assertEquals(0, code(info));
        assertEquals(user, ((QRUserBean) info[0]).userName);
        // Only the next getUserInfo answer is replaced; later calls get normal answers again.
        Env.qr.answerNext("v2/app/user/getUserInfo", "no json"); // an answer that does not parse takes the error branch
        assertEquals(ParseResponseFailure, code(call(c -> SFQRCodeSignSDK.getActiveUserInfo((u, e) -> c.set(new Object[]{u, e})))));
        List<String> certs = (List<String>) enroll(user, PIN, 365)[0];
        Object[] r = call(c -> SFQRCodeSignSDK.getActiveCertInfo((l, e) -> c.set(new Object[]{l, e})));
        assertEquals(0, code(r));
        List<QRCertBean> list = (List<QRCertBean>) r[0];
        assertEquals(2, list.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(certs.get(i), list.get(i).base64Buffer);
            // The serial is compared as BigInteger.toString(16): lowercase hex with no leading
            // zeros.
            assertEquals(holder(certs.get(i)).getSerialNumber().toString(16), list.get(i).serialNumber);
        }
    }
}
