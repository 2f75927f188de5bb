/*
 * Drives the SDK's QR-code flows end to end under Robolectric. Before each test, fresh() clears
 * the string cache and sets up the Env QR server for mode(). ready() then builds an enrolled user
 * and loads that user's stored certificate, which assertP7 (PKCS#7) and assertRaw (raw SM3withSM2)
 * use to check signatures with BouncyCastle. Every SDK call is asynchronous: its callback fills an
 * {result..., error} array through QrAccountTest.call, and code() gives that array's error code.
 * mode() is the only hook a subclass overrides, so the same tests run once per key mode. The
 * phone-switch test shares one device between an old and a new phone by rewriting the token in
 * SdkPrefs before each side acts.
 */
package cn.telnono.QR.sdk.main;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlara.app.Config;
import com.zenlara.utils.StringCache;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import cn.galsara.topesa.CertApiException;
import cn.telnono.QR.sdk.net.QRRequestApi;
import cn.telnono.QR.sdk.net.callback2.DefaultCallback;
import cn.telnono.QR.sdk.util.CertStore2;
import cn.telnono.QR.sdk.util.SdkPrefs;
import sdktest.Env;

import static cn.telnono.QR.sdk.main.QRErrorCode.*;
import static cn.telnono.QR.sdk.main.QrAccountTest.PIN;
import static cn.telnono.QR.sdk.main.QrAccountTest.call;
import static cn.telnono.QR.sdk.main.QrAccountTest.code;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Q13-Q17 in key mode 0 (QrBusinessSplitKeyTest: key mode 1): QR business codes from the QR server stand-in, local crypto, phone switch. */
@RunWith(RobolectricTestRunner.class)
public class QrBusinessTest {
    /**
     * A PIN that is expected to fail, used to drive the failure branch of every call that takes
     * one.
     */
    static final String BAD = "654321";
    /**
     * The content that assertP7 and assertRaw check signatures against, so it must be the same
     * bytes that were put into the QR code.
     */
    static final byte[] PLAIN = "plain text to sign".getBytes();
    /**
     * One provider instance is passed explicitly to CertificateFactory, Signature and the verifier
     * builder, so SM2 and SM3 work without registering a global provider.
     */
    private static final Provider BC = new BouncyCastleProvider();
    /**
     * Set by ready(), together with cert; both stay null in tests that never call it.
     */
    String user;
    X509Certificate cert;

    /**
     * Both fresh() and ready() pass this value on, so the server environment and the enrolled user
     * always share one key mode.
     */
    Config.KeyMode mode() {
        return Config.KeyMode.kSFKeyLocal;
    }

    /**
     * A new random id on every call, so it never matches the enrolled user or any user activated
     * earlier in the same test.
     */
    static String other() {
        return "user-" + UUID.randomUUID();
    }

    /** The QR code with one hex digit of its signed text (signPlain, the last segment) changed. */
    static String tampered(String qr) {
        // The last character is always changed: a code ending in "7" gets "0", and one ending in
        // "0" gets "1".
        return qr.substring(0, qr.length() - 1) + (qr.endsWith("0") ? "1" : "0");
    }

    /**
     * Also called in the middle of moveToNewPhone, after app storage has been wiped, to bring the
     * environment back as it is for a new install.
     */
    @Before
    public void fresh() throws Exception {
        StringCache.clear();
        Env.qr(mode());
    }

    /** An activated (SMS), bound and selected user with an enrolled certificate. */
    void ready() throws Exception {
        // The certificate is read back from CertStore2 as Base64 DER and parsed with the BC
        // provider so its SM2 public key is understood.
        user = (String) QrAccountTest.enrolledUser(mode())[0];
        cert = (X509Certificate) CertificateFactory.getInstance("X.509", BC).generateCertificate(
                new ByteArrayInputStream(Base64.decode(CertStore2.getCert().base64Buffer)));
    }

    /** The Base64 PKCS#7 is the stored certificate's signature of content. */
    void assertP7(String p7, byte[] content) throws Exception {
        // This is a detached-signature check: the content is supplied separately, and only the
        // first signer is verified, against the stored certificate.
        SignerInformation signer = new CMSSignedData(new CMSProcessableByteArray(content), Base64.decode(p7)).getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert)));
    }

    /**
     * Used for raw SM2 signatures, such as those from the "P1" PDF variant and from msa_signRaw,
     * which carry no certificate.
     */
    void assertRaw(String signature, byte[] content) throws Exception {
        Signature verifier = Signature.getInstance("SM3withSM2", BC);
        verifier.initVerify(cert.getPublicKey());
        verifier.update(content);
        assertTrue(verifier.verify(Base64.decode(signature)));
    }

    /**
     * The label argument carries the PIN in every test; the array is {Base64 signature, error}.
     */
    static Object[] business(String qr, String label) throws Exception { // types 1-9 all reach one dispatch
        return call(r -> SFQRCodeSignSDK.signQRCode(qr, label, (s, e) -> r.set(new Object[]{s, e})));
    }

    /**
     * The array is {user id, error}.
     */
    static Object[] recognize(String qr, String label) throws Exception {
        return call(r -> SFQRCodeSignSDK.qrCodeRecognizeID(qr, label, (s, e) -> r.set(new Object[]{s, e})));
    }

    /**
     * The array is {plain text, error}.
     */
    static Object[] decryptQr(String qr, String label) throws Exception {
        return call(r -> SFQRCodeSignSDK.decryptQRCode(qr, label, (s, e) -> r.set(new Object[]{s, e})));
    }

    /**
     * Takes no PIN; the array is {Base64 envelope, error}.
     */
    static Object[] encryptQr(String qr) throws Exception {
        return call(r -> SFQRCodeSignSDK.encryptQRCode(qr, (s, e) -> r.set(new Object[]{s, e})));
    }

    @Test
    public void activateAndIdentifyByQrCode() throws Exception {
        // This part needs no enrolled user, so ready() is called only after it.
        String scanned = other();
        assertFalse(SFQRCodeSignSDK.checkUserActiveStatus(scanned));
        assertArrayEquals(new Object[]{scanned, null}, call(r -> SFQRCodeSignSDK.qrCodeActive(Env.qr.qrActivation(scanned), (u, e) -> r.set(new Object[]{u, e}))));
        assertTrue(SFQRCodeSignSDK.checkUserActiveStatus(scanned));
        // answerNext replaces only the next answer on that path; "busy" does not parse, so
        // activation fails with ParseResponseFailure.
        Env.qr.answerNext("v2/app/user/activation/qrActivation", "busy");
        assertEquals(ParseResponseFailure, code(call(r -> SFQRCodeSignSDK.qrCodeActive(Env.qr.qrActivation(other()), (u, e) -> r.set(new Object[]{u, e})))));
        // a known type only: a custom code (type 0) is no business code
        assertEquals(QRCodeParseFailure, code(call(r -> SFQRCodeSignSDK.qrCodeActive(Env.qr.qrCustom("x"), (u, e) -> r.set(new Object[]{u, e})))));

        ready();
        assertArrayEquals(new Object[]{user, null}, recognize(Env.qr.qrAuth(user, true), PIN)); // type 5: this user
        assertArrayEquals(new Object[]{user, null}, recognize(Env.qr.qrAuth(null, false), PIN)); // type 6: any user
        // A code meant for a different user is refused before any signing, and a wrong PIN fails
        // at the authentication signature.
        assertEquals(CheckQrCodeNotMatchedUser, code(recognize(Env.qr.qrAuth(scanned, true), PIN)));
        assertEquals(QRCodeAuthenSignFailure, code(recognize(Env.qr.qrAuth(user, true), BAD)));
    }

    @Test
    public void signAndBatchSignFromQrCodes() throws Exception {
        ready();
        Object[] signed = business(Env.qr.qrSign(user, PLAIN), PIN);
        assertEquals(0, code(signed));
        assertP7((String) signed[0], PLAIN);
        // The seed 7 makes the 700 random bytes the same on every run; "P1" yields a raw signature
        // and "P7" a PKCS#7.
        byte[] pdf = new byte[700];
        new Random(7).nextBytes(pdf);
        assertRaw((String) business(Env.qr.qrSignPdf(user, pdf, "P1"), PIN)[0], pdf);
        assertP7((String) business(Env.qr.qrSignPdf(user, pdf, "P7"), PIN)[0], pdf);

        // The batch result is Base64 of a JSON map from each item's text to its PKCS#7 signature;
        // every signature is checked against its own key's bytes.
        Object[] batch = call(r -> SFQRCodeSignSDK.signBatch(PIN, Env.qr.qrBatch(user, "item one", "item-2"), (s, e) -> r.set(new Object[]{s, e})));
        assertEquals(0, code(batch));
        Map<String, String> items = new Gson().fromJson(new String(Base64.decode((String) batch[0])), new TypeToken<Map<String, String>>() { }.getType());
        assertEquals(Set.of("item one", "item-2"), items.keySet());
        for (Map.Entry<String, String> item : items.entrySet()) assertP7(item.getValue(), item.getKey().getBytes());

        // Failure branches: a wrong user, changed signed text (tampered breaks the QR signature
        // check), and a wrong PIN for a single signature versus for a batch.
        assertEquals(CheckQrCodeNotMatchedUser, code(business(Env.qr.qrSign(other(), PLAIN), PIN)));
        assertEquals(CheckQrCodeNotMatchedUser, code(business(Env.qr.qrSignPdf(other(), pdf, "P1"), PIN)));
        assertEquals(QRCodeVerifyFailure, code(business(tampered(Env.qr.qrSign(user, PLAIN)), PIN)));
        assertEquals(QRCodeMKeySignFailure, code(business(Env.qr.qrSign(user, PLAIN), BAD)));
        assertEquals(QRCodeDecryptDataFailure, code(call(r -> SFQRCodeSignSDK.signBatch(BAD, Env.qr.qrBatch(user, "x"), (s, e) -> r.set(new Object[]{s, e})))));
        // The same batch code is used twice; the server's status for the second use comes back
        // unchanged as the error code.
        String once = Env.qr.qrBatch(user, "x");
        assertEquals(0, code(call(r -> SFQRCodeSignSDK.signBatch(PIN, once, (s, e) -> r.set(new Object[]{s, e})))));
        assertEquals(11000404, code(call(r -> SFQRCodeSignSDK.signBatch(PIN, once, (s, e) -> r.set(new Object[]{s, e}))))); // its data is gone
        // The status in the substituted server answer becomes the error code as it stands.
        Env.qr.answerNext("v2/app/sign/qrBatchSign", "{\"status\":\"11000406\"}");
        assertEquals(11000406, code(call(r -> SFQRCodeSignSDK.signBatch(PIN, Env.qr.qrBatch(user, "x"), (s, e) -> r.set(new Object[]{s, e})))));
        // This payload fails Base64 decoding inside the SDK.
        assertEquals(DecodeBase64Fail, code(business(Env.qr.qrSignPdf(user, "aGVsbG8%3D"), PIN)));
        assertEquals(ErrorParametersInput, code(business(Env.qr.qrSign(user, PLAIN), "")));
    }

    @Test
    public void encryptAndDecryptFromQrCodes() throws Exception {
        ready();
        // The encrypted envelope is Base64 PKCS#7 for the user, so msa_decryptP7 with the PIN must
        // give PLAIN back.
        Object[] enc = encryptQr(Env.qr.qrEncrypt(user, PLAIN));
        assertEquals(0, code(enc));
        assertArrayEquals(new Object[]{new String(PLAIN), null}, call(r -> SFQRCodeSignSDK.msa_decryptP7(Base64.decode((String) enc[0]), PIN, (d, e) -> r.set(new Object[]{d, e}))));
        assertArrayEquals(new Object[]{new String(PLAIN), null}, decryptQr(Env.qr.qrDecrypt(user, PLAIN), PIN));

        // An encryption code for another user, a wrong PIN on decryption, and an empty code each
        // take their own error branch.
        assertEquals(CheckQrCodeNotMatchedUser, code(encryptQr(Env.qr.qrEncrypt(other(), PLAIN))));
        assertEquals(QRCodeAuthenSignFailure, code(decryptQr(Env.qr.qrDecrypt(user, PLAIN), BAD)));
        assertEquals(ErrorParametersInput, code(decryptQr("", PIN)));
    }

    @Test
    public void localSignEncryptAndDecrypt() throws Exception {
        ready();
        // the PIN goes where the key library takes it (its "userId"), the label names the hash
        Object[] raw = call(r -> SFQRCodeSignSDK.msa_signRaw(PLAIN, PIN, "SM3", (s, e) -> r.set(new Object[]{s, e})));
        assertEquals(0, code(raw));
        assertRaw((String) raw[0], PLAIN);
        // The signature must verify as PKCS#7 of PLAIN with the stored certificate.
        Object[] p7 = call(r -> SFQRCodeSignSDK.msa_signP7(PLAIN, PIN, false, "SM3", (s, e) -> r.set(new Object[]{s, e})));
        assertEquals(0, code(p7));
        assertP7((String) p7[0], PLAIN);
        assertEquals(QRCodeMKeySignFailure, code(call(r -> SFQRCodeSignSDK.msa_signRaw(PLAIN, BAD, "SM3", (s, e) -> r.set(new Object[]{s, e})))));

        // Encryption takes no PIN, only decryption does; each ciphertext is Base64-decoded before
        // it is passed back in.
        String encRaw = (String) call(r -> SFQRCodeSignSDK.msa_encryptRaw(PLAIN, (s, e) -> r.set(new Object[]{s, e})))[0];
        assertArrayEquals(new Object[]{new String(PLAIN), null}, call(r -> SFQRCodeSignSDK.msa_decryptRaw(Base64.decode(encRaw), PIN, (d, e) -> r.set(new Object[]{d, e}))));
        String encP7 = (String) call(r -> SFQRCodeSignSDK.msa_encryptP7(PLAIN, "uuid-1", (s, e) -> r.set(new Object[]{s, e})))[0];
        assertArrayEquals(new Object[]{new String(PLAIN), null}, call(r -> SFQRCodeSignSDK.msa_decryptP7(Base64.decode(encP7), PIN, (d, e) -> r.set(new Object[]{d, e}))));
        // A wrong PIN on local decryption yields VERIFY_PIN_FAILURE, not one of the QR error
        // codes.
        assertEquals(VERIFY_PIN_FAILURE, code(call(r -> SFQRCodeSignSDK.msa_decryptP7(Base64.decode(encP7), BAD, (d, e) -> r.set(new Object[]{d, e})))));
        assertEquals(ErrorParametersInput, code(call(r -> SFQRCodeSignSDK.msa_encryptRaw(null, (s, e) -> r.set(new Object[]{s, e})))));
    }

    /** The old phone (its token) gets the switch image: {uuid, PNG, error}. */
    static Object[] switchImage(String oldToken, String pin) throws Exception {
        // The token is written before the call so the request goes out as the old phone.
        SdkPrefs.setToken(oldToken);
        return call(r -> SFQRCodeSignSDK.getSwitchDeviceImgWithPin(pin, (u, png, e) -> r.set(new Object[]{u, png, e})));
    }

    /**
     * The old phone sends the status ("1" or "2") for uuid; success is a callback carrying only a
     * null error.
     */
    static void authorize(String status, String uuid, String oldToken) throws Exception {
        SdkPrefs.setToken(oldToken);
        assertArrayEquals(new Object[]{null}, call(r -> SFQRCodeSignSDK.authorizeSwitchDeviceStatus(status, uuid, e -> r.set(new Object[]{e}))));
    }

    /** The new phone (no token yet) scans the image of uuid and takes the user; returns its new token. */
    String scan(String uuid) throws Exception {
        // An empty token makes the device act as the new phone; a successful switch selects the
        // user and stores a new token, which is returned.
        SdkPrefs.setToken("");
        assertArrayEquals(new Object[]{user, null}, call(r -> SFQRCodeSignSDK.switchDeviceForAuthen(Env.qr.qrSwitchDevice(uuid), PIN, (u, e) -> r.set(new Object[]{u, e}))));
        assertEquals(user, SFQRCodeSignSDK.getCurrentUserID());
        return SdkPrefs.getToken();
    }

    /** The new phone polls, counting its callbacks in calls: {status, error, calls}. */
    static Object[] poll(String uuid, AtomicInteger calls) throws Exception {
        // Each callback adds one to calls and records the running count, so a callback that fires
        // again shows up as a higher number.
        return call(r -> SFQRCodeSignSDK.checkNewDeviceOperateStatus(uuid, (s, e) -> r.set(new Object[]{s, e, calls.incrementAndGet()})));
    }

    @Test
    public void moveToNewPhone() throws Exception {
        ready();
        // Saved so the test can act as the old phone again after scan() has replaced the token.
        String oldToken = SdkPrefs.getToken();
        assertEquals(OriginDeviceSignFailure, code(switchImage(oldToken, BAD)));
        // the server opens a switch only for the old phone's signature of the user id
        String otherSignature = (String) call(r -> SFQRCodeSignSDK.msa_signP7(PLAIN, PIN, false, "SM3", (s, e) -> r.set(new Object[]{s, e})))[0];
        // A PKCS#7 of PLAIN, not of the user id, is sent straight to QRRequestApi; the raw answer
        // must carry status 11000406.
        String answer = (String) call(r -> QRRequestApi.getReplacePhoneQrCode(user, otherSignature, new DefaultCallback<String>() {
            public void onSuccess(String s) { r.set(new Object[]{s}); }
            public void onFailure(Throwable t) { r.set(new Object[]{t}); }
        }))[0];
        assertTrue(answer, answer.contains("\"11000406\""));

        // refused: the new phone reads "2", once
        Object[] img = switchImage(oldToken, PIN);
        assertEquals(0, code(img));
        assertNotNull(ImageIO.read(new ByteArrayInputStream((byte[]) img[1])));
        // The image's uuid is what the new phone scans, and scanning must yield a token different
        // from the old phone's.
        String uuid = (String) img[0], newToken = scan(uuid);
        assertNotEquals(oldToken, newToken);
        // The old phone refuses, then the new token is restored so that the polls run as the new
        // phone.
        authorize("2", uuid, oldToken);
        SdkPrefs.setToken(newToken);
        AtomicInteger calls = new AtomicInteger();
        Env.qr.answerNext("v2/app/user/activation/getReplacePhoneStauts", ""); // a failed poll ends that polling
        // The first poll fails on an empty answer; its error sits in element 1 as a
        // CertApiException.
        assertEquals(HttpConnectResponseFailure, ((CertApiException) poll(uuid, calls)[1]).getErrCode());
        // A count of 2 on the second poll means each poll called back exactly once so far.
        assertArrayEquals(new Object[]{"2", null, 2}, poll(uuid, calls));
        // The main looper is idled for 1.5 s; calls staying at 2 proves that neither the failed
        // poll nor the final "2" calls back again.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, calls.get());

        // allowed, to a new phone that is a new app: it reads "1", binds, takes the user, recovers the encryption certificate and signs
        String allowed = (String) switchImage(oldToken, PIN)[0], encCert = CertStore2.getCertKmc().base64Buffer;
        authorize("1", allowed, oldToken);
        // Databases, files and encrypted prefs are wiped after the old phone's authorize, which
        // still needed them, and fresh() then rebuilds the environment.
        Context app = RuntimeEnvironment.getApplication();
        for (String db : app.databaseList()) app.deleteDatabase(db);
        for (File file : app.getFilesDir().listFiles()) file.delete();
        com.zenlara.utils.EncryptedPrefs.getPrefs(app).edit().clear().commit();
        fresh();
        scan(allowed);
        assertArrayEquals(new Object[]{"1", null, 1}, poll(allowed, new AtomicInteger()));
        assertEquals(0, QrAccountTest.bind(user, PIN));
        assertEquals(0, QrAccountTest.select(user));
        Object[] certs = QrCertTest.recover(user, user);
        assertEquals(0, code(certs));
        // The second recovered certificate must be the old encryption certificate, showing the
        // encryption key was recovered, not newly made.
        assertEquals(encCert, ((List<?>) certs[0]).get(1));
        assertEquals(0, code(business(Env.qr.qrSign(user, PLAIN), PIN)));
        // An empty uuid is refused before any polling starts.
        assertEquals(ErrorParametersInput, code(call(r -> SFQRCodeSignSDK.checkNewDeviceOperateStatus("", (s, e) -> r.set(new Object[]{s, e})))));
    }
}
