/*
 * Drives the QR SDK through its public calls, with Env supplying the QR and cooperative endpoints.
 * Every SDK call reports through a callback, so call hands that callback an AtomicReference, waits
 * through Env.await and returns the stored array, whose last slot is always the error. Scenarios
 * build on each other in a fixed order (activate, bind, select, enroll), and each begins with
 * Env.qr for its key mode. Random UUID user names keep scenarios from sharing accounts.
 */
package cn.telnono.QR.sdk.main;

import android.content.Context;

import com.zenlara.app.Config;
import com.zenlara.client.SFTCA;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.TCAErrCode;
import cn.telnono.QR.sdk.bean.QRMKeyServerInfoBean;
import cn.telnono.QR.sdk.cert2.SealData;
import cn.telnono.QR.sdk.net.QRRequestApi;
import cn.telnono.QR.sdk.net.callback2.DefaultCallback;
import cn.telnono.QR.sdk.storage.UserRecord;
import cn.telnono.QR.sdk.storage.UserRecordDao;
import cn.telnono.QR.sdk.util.AppContext;
import cn.telnono.QR.sdk.util.BaseModel;
import cn.telnono.QR.sdk.util.SdkPrefs;
import sdktest.Env;

import static cn.telnono.QR.sdk.main.QRErrorCode.*;
import static org.junit.Assert.*;

/**
 * Q1-Q4: sdkInit, SMS activation, binding the user's key, selecting the user; key modes 0 and 1 where keys are used.
 * Q12, Q18, Q19 (no key used, so not run again in key mode 1): classifying QR codes, seals, the hand-written signature.
 */
@RunWith(RobolectricTestRunner.class)
public class QrAccountTest {
    /**
     * Every bind and enrollment uses PIN, and ADMIN is passed as bindUser's second argument.
     */
    static final String PIN = "123456", ADMIN = "admin-secret";
    /**
     * Local mode runs first in each loop, then split mode.
     */
    static final Config.KeyMode[] MODES = {Config.KeyMode.kSFKeyLocal, Config.KeyMode.kSFKeySplit};

    /**
     * A functional interface whose run may throw checked exceptions, unlike
     * java.util.function.Consumer.
     */
    interface Call {
        void run(AtomicReference<Object[]> r) throws Exception;
    }

    /** Runs an SDK call whose callback stores {result..., error}; returns what it stored. */
    static Object[] call(Call c) throws Exception {
        // The callback may run on another thread, and the AtomicReference carries its array to
        // Env.await.
        AtomicReference<Object[]> r = new AtomicReference<>();
        c.run(r);
        return Env.await(r);
    }

    /** The error code the callback gave (0 when none). */
    static int code(Object[] r) {
        // Every callback here puts the error last, so this slot is read from the end whatever the
        // result count; a non-null error must be a CertApiException.
        Object e = r[r.length - 1];
        return e == null ? 0 : ((CertApiException) e).getErrCode();
    }

    static int bind(String user, String pin) throws Exception {
        return code(call(r -> SFQRCodeSignSDK.bindUser(user, ADMIN, pin, e -> r.set(new Object[]{e}))));
    }

    static int select(String user) throws Exception {
        return code(call(r -> SFQRCodeSignSDK.setUser(user, e -> r.set(new Object[]{e}))));
    }

    /** Asks for an SMS code and activates with it: {userName, error}. */
    static Object[] activate(String user, boolean rightCode) throws Exception {
        // The callback gives {phone, uuid, error}, and the uuid in sms[1] ties the activation
        // below to this code request.
        Object[] sms = call(r -> SFQRCodeSignSDK.sendMsgActiveCode(user, "device-1", (phone, uuid, e) -> r.set(new Object[]{phone, uuid, e})));
        assertEquals(0, code(sms));
        // Prefixing "x" yields a code that can never equal the real one.
        String smsCode = rightCode ? Env.qr.lastSmsCode(user) : "x" + Env.qr.lastSmsCode(user);
        return call(r -> SFQRCodeSignSDK.messageActive(user, smsCode, (String) sms[1], (u, e) -> r.set(new Object[]{u, e})));
    }

    /** A new user, activated, bound with PIN and selected. */
    static String boundUser(Config.KeyMode mode) throws Exception {
        // The order matters: bind fails with UserHasNotActivated before activation, and select
        // fails with MKeyUserNotBind before binding.
        Env.qr(mode);
        String user = "user-" + UUID.randomUUID();
        assertEquals(0, code(activate(user, true)));
        assertEquals(0, bind(user, PIN));
        assertEquals(0, select(user));
        return user;
    }

    /** boundUser with an enrolled certificate: {user, List of Base64 certificates (signing, encryption)}. */
    static Object[] enrolledUser(Config.KeyMode mode) throws Exception {
        String user = boundUser(mode);
        Object[] r = call(c -> SFQRCodeSignSDK.enrollCertWithPin(user, PIN, 365, (l, e) -> c.set(new Object[]{l, e})));
        assertEquals(0, code(r));
        // r[0] is the certificate list the callback delivered.
        return new Object[]{user, r[0]};
    }

    @Test
    public void sdkInit() throws Exception {
        Context context = Env.qr(Config.KeyMode.kSFKeySplit);
        // An empty licence is rejected as bad input before anything else is checked.
        assertEquals(ErrorParametersInput, code(call(r -> SFQRCodeSignSDK.sdkInit(context, "", Env.qr.baseUrl(), "", e -> r.set(new Object[]{e})))));
        // An empty base URL is rejected the same way.
        assertEquals(ErrorParametersInput, code(call(r -> SFQRCodeSignSDK.sdkInit(context, "e30=", "", "", e -> r.set(new Object[]{e})))));
        // a licence whose configuration is empty
        assertEquals(InitVerifyLicenseFailure, code(call(r -> SFQRCodeSignSDK.sdkInit(context, "e30=", Env.qr.baseUrl(), "", e -> r.set(new Object[]{e})))));
        // behind the licence, key mode 1: the cooperative server the QR server names is the one the CA SDK takes
        Object[] info = call(r -> QRRequestApi.ccsInit(new DefaultCallback<String>() {
            public void onSuccess(String s) { r.set(new Object[]{s, null}); }
            public void onFailure(Throwable t) { r.set(new Object[]{null, t}); }
        }));
        // The reply body is parsed into a QRMKeyServerInfoBean, whose data holds the cooperative
        // server's address and certificate.
        QRMKeyServerInfoBean ccs = (QRMKeyServerInfoBean) new BaseModel().toBean((String) info[0], QRMKeyServerInfoBean.class).data;
        assertEquals(Env.ccs.baseUrl(), ccs.ccsServerUrl);
        assertEquals(0, SFTCA.cooperateConfig(ccs.ccsServerUrl, ccs.ccsServerCert));
        // setMode stores the accepted mode in AppContext.mode and rejects 2 with
        // SDKNotSupportModeType.
        assertEquals(0, SFQRCodeSignSDK.setMode(1));
        assertEquals(1, AppContext.mode);
        assertEquals(SDKNotSupportModeType, SFQRCodeSignSDK.setMode(2));
    }

    @Test
    public void smsActivation() throws Exception {
        Env.qr(Config.KeyMode.kSFKeyLocal); // no key is used: one key mode
        String user = "user-" + UUID.randomUUID();
        // A wrong SMS code fails with this code and leaves the user inactive.
        assertEquals(Integer.parseInt("11000406"), code(activate(user, false)));
        assertFalse(SFQRCodeSignSDK.checkUserActiveStatus(user));
        Object[] r = activate(user, true);
        assertEquals(user, r[0]);
        // A successful activation stores a row holding the user and a non-empty token, the same
        // token that SdkPrefs returns.
        UserRecord row = new UserRecordDao(AppContext.context).findUser(user);
        assertEquals(user, row.userId);
        assertFalse(row.token.isEmpty());
        assertEquals(row.token, SdkPrefs.getToken());
        // An empty device id or an empty SMS code is rejected as bad input.
        assertEquals(ErrorParametersInput, code(call(c -> SFQRCodeSignSDK.sendMsgActiveCode(user, "", (p, u, e) -> c.set(new Object[]{p, u, e})))));
        assertEquals(ErrorParametersInput, code(call(c -> SFQRCodeSignSDK.messageActive(user, "", "uuid", (u, e) -> c.set(new Object[]{u, e})))));
        // Clearing the flag makes both activation calls report SDKHasNotInitized; the flag is not
        // restored because nothing follows.
        AppContext.initialized = false;
        assertEquals(SDKHasNotInitized, code(call(c -> SFQRCodeSignSDK.sendMsgActiveCode(user, "device-1", (p, u, e) -> c.set(new Object[]{p, u, e})))));
        assertEquals(SDKHasNotInitized, code(call(c -> SFQRCodeSignSDK.messageActive(user, "123456", "uuid", (u, e) -> c.set(new Object[]{u, e})))));
    }

    @Test
    public void bindUser() throws Exception {
        for (Config.KeyMode mode : MODES) {
            Env.qr(mode);
            String user = "user-" + UUID.randomUUID();
            // Before activation, bind is refused.
            assertEquals(UserHasNotActivated, bind(user, PIN));
            assertEquals(0, code(activate(user, true)));
            assertEquals(ErrorParametersInput, bind(user, ""));
            if (mode == Config.KeyMode.kSFKeySplit) { // the activation code's reply cannot be parsed
                Env.qr.answerNext("app/ccs/getCcsActivationCode", "busy");
                assertEquals(ParseResponseFailure, bind(user, PIN));
            }
            // The failed attempt leaves no state that blocks the retry, which now succeeds and
            // sets keyBindStatus to "1".
            assertEquals(0, bind(user, PIN));
            assertEquals("1", new UserRecordDao(AppContext.context).findUser(user).keyBindStatus);
            // the key module has the account, under that PIN
            assertEquals(0, SFTCA.selectAccount(user));
            assertEquals(0, code(call(r -> SFTCA.verifyUserPin(PIN, e -> r.set(new Object[]{e})))));
            // Binding the same user again is refused by the key module with ERR_ALREADY_HAVE_USER.
            assertEquals(TCAErrCode.ERR_ALREADY_HAVE_USER, bind(user, PIN));
        }
    }

    @Test
    public void setUserAndLocalStatus() throws Exception {
        Env.qr(Config.KeyMode.kSFKeyLocal); // no key is used here (bindUser, enrollCert: both modes elsewhere)
        String user = "user-" + UUID.randomUUID();
        // setUser checks in order: empty id, then activation, then binding.
        assertEquals(AppointUserIdIsNull, select(""));
        assertEquals(UserHasNotActivated, select(user));
        assertEquals(0, code(activate(user, true)));
        assertTrue(SFQRCodeSignSDK.checkUserActiveStatus(user));
        assertEquals(MKeyUserNotBind, select(user));
        assertEquals(0, bind(user, PIN));
        // getCurrentUserID is read inside the callback and stored before the error.
        Object[] r = call(c -> SFQRCodeSignSDK.setUser(user, e -> c.set(new Object[]{SFQRCodeSignSDK.getCurrentUserID(), e})));
        assertEquals(0, code(r));
        assertEquals(user, r[0]); // already current when the callback comes
        // checkUserHasCert turns true only after enrollCertWithPin succeeds.
        assertFalse(SFQRCodeSignSDK.checkUserHasCert(user));
        assertEquals(0, code(call(c -> SFQRCodeSignSDK.enrollCertWithPin(user, PIN, 365, (l, e) -> c.set(new Object[]{l, e})))));
        assertTrue(SFQRCodeSignSDK.checkUserHasCert(user));
        // Unknown and empty ids return false rather than failing.
        assertFalse(SFQRCodeSignSDK.checkUserActiveStatus("user-" + UUID.randomUUID()));
        assertFalse(SFQRCodeSignSDK.checkUserHasCert(""));
    }

    @Test
    public void classifyAndReadCustomQrCodes() throws Exception {
        Env.qr(Config.KeyMode.kSFKeyLocal);
        // A sign QR code is classified as "2", with no error.
        assertArrayEquals(new Object[]{"2", null}, call(r -> SFQRCodeSignSDK.handleQrCode(Env.qr.qrSign("anyone", "plain".getBytes()), (t, e) -> r.set(new Object[]{t, e}))));
        assertEquals(ErrorParametersInput, code(call(r -> SFQRCodeSignSDK.handleQrCode("", (t, e) -> r.set(new Object[]{t, e})))));
        // A URL of the wrong shape fails to parse.
        assertEquals(QRCodeParseFailure, code(call(r -> SFQRCodeSignSDK.handleQrCode("http://127.0.0.1/qr/1/a/b", (t, e) -> r.set(new Object[]{t, e})))));
        AppContext.initialized = false;
        assertEquals(SDKHasNotInitized, code(call(r -> SFQRCodeSignSDK.handleQrCode(Env.qr.qrCustom("x"), (t, e) -> r.set(new Object[]{t, e})))));
        // Restored so that the parseCustomQrCode calls below run initialized.
        AppContext.initialized = true;

        // A custom QR code hands back its payload unchanged.
        assertArrayEquals(new Object[]{"custom:data-42", null}, call(r -> SFQRCodeSignSDK.parseCustomQrCode(Env.qr.qrCustom("custom:data-42"), (d, e) -> r.set(new Object[]{d, e}))));
        Object[] notCustom = call(r -> SFQRCodeSignSDK.parseCustomQrCode(Env.qr.qrSign("anyone", "plain".getBytes()), (d, e) -> r.set(new Object[]{d, e})));
        // A non-custom code is refused, yet the callback still delivers a non-null first value.
        assertEquals(QRCODE_NOT_CUSTOM_TYPE, code(notCustom));
        assertNotNull(notCustom[0]);
        assertEquals(ErrorParametersInput, code(call(r -> SFQRCodeSignSDK.parseCustomQrCode("", (d, e) -> r.set(new Object[]{d, e})))));
    }

    @Test
    public void sealsAndHandSignature() throws Exception {
        // img is arbitrary bytes in Base64, and only its round trip is checked.
        String user = boundUser(Config.KeyMode.kSFKeyLocal), img = Base64.toBase64String(new byte[]{-119, 80, 78, 71, 1, -2, 63});
        // With no seals yet, the list comes back null rather than empty, and with no error.
        assertArrayEquals(new Object[]{null, null}, call(r -> SFQRCodeSignSDK.getSignSealList((l, e) -> r.set(new Object[]{l, e}))));
        assertArrayEquals(new Object[]{null}, call(r -> SFQRCodeSignSDK.makeSignSeal(user, "合同专用章", img, e -> r.set(new Object[]{e}))));
        Object[] list = call(r -> SFQRCodeSignSDK.getSignSealList((l, e) -> r.set(new Object[]{l, e})));
        assertEquals(0, code(list));
        List<?> seals = (List<?>) list[0];
        assertEquals(1, seals.size());
        SealData seal = (SealData) seals.get(0);
        assertEquals("合同专用章", seal.sealedContent); // sent and read back as UTF-8
        assertEquals(img, seal.sealSignature);
        // The seal's sealIv field comes back as the user who made it.
        assertEquals(user, seal.sealIv);
        // A user who was never activated or bound cannot make a seal.
        assertEquals(11000403, code(call(r -> SFQRCodeSignSDK.makeSignSeal("user-" + UUID.randomUUID(), "seal-2", img, e -> r.set(new Object[]{e})))));
        String longName = "合同专用章".repeat(100_000); // a reply of 1.5 MB, read in several pieces
        assertArrayEquals(new Object[]{null}, call(r -> SFQRCodeSignSDK.makeSignSeal(user, longName, img, e -> r.set(new Object[]{e}))));
        // Seals come back in creation order, so the long one is the second.
        assertEquals(longName, ((SealData) ((List<?>) call(r -> SFQRCodeSignSDK.getSignSealList((l, e) -> r.set(new Object[]{l, e})))[0]).get(1)).sealedContent);

        // Before any upload there is no hand-written signature, and the call fails.
        assertEquals(11000404, code(call(r -> SFQRCodeSignSDK.getHandSignImg((s, e) -> r.set(new Object[]{s, e})))));
        assertArrayEquals(new Object[]{null}, call(r -> SFQRCodeSignSDK.uploadHandSignImage(img, e -> r.set(new Object[]{e}))));
        // After the upload, the same Base64 string is returned.
        assertArrayEquals(new Object[]{img, null}, call(r -> SFQRCodeSignSDK.getHandSignImg((s, e) -> r.set(new Object[]{s, e}))));
        // A null image is rejected as bad input.
        assertEquals(ErrorParametersInput, code(call(r -> SFQRCodeSignSDK.uploadHandSignImage(null, e -> r.set(new Object[]{e})))));
    }
}
