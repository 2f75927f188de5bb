/*
 * Tests SFTCA account and PIN calls in key mode 0 under Robolectric, in both PIN modes. Calls are
 * asynchronous: call() hands an AtomicReference to the code under test, its callback stores
 * {result..., error}, and Env.await returns what was stored. code() maps that trailing error to
 * its CertApiException code, or 0 when it is null. withPin chooses by Config.pinMode whether the
 * PIN goes in as an argument or is typed with type() into the dialog the call opens.
 * bindAndInstall is the setup most tests share, and sign() then proves which PIN is in force by
 * checking a real signature.
 */
package com.zenlara.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.GridView;

import com.topsppsdk.R;
import com.zenlara.app.Config;
import com.zenlara.app.ConfigKeys;
import com.zenlara.callback.CommonCallBack;
import com.zenlara.utils.CertPinHelper;
import com.zenlara.utils.DeviceIdUtil;
import com.zenlara.utils.EncryptedPrefs;
import com.zenlara.utils.StringCache;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import cn.galsara.topesa.CertApiException;
import sdktest.Env;

import static cn.galsara.topesa.TCAErrCode.*;
import static org.junit.Assert.*;

/** C1, C3-C5 in key mode 0: initialize, accounts and PINs, with the PIN given (input) or typed into the dialogs (pop-up, on the activity given to setCurrentContext). */
@RunWith(RobolectricTestRunner.class)
public class LocalKeyAccountTest {
    /**
     * ADMIN is the admin secret given to bindingAccount; only it can later reset the PIN.
     */
    static final String PIN = "123456", ADMIN = "admin-secret";
    static final byte[] DATA = "to be signed".getBytes();
    /**
     * The index is the digit: KEYS[7] is R.id.tv7, which type() presses for '7', and KEYS[0] is
     * R.id.tv.
     */
    private static final int[] KEYS = {R.id.tv, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9};

    interface Call {
        void run(AtomicReference<Object[]> r) throws Exception;
    }

    interface PinCall {
        void run(String pin, AtomicReference<Object[]> r) throws Exception;
    }

    /** Runs an SDK call whose callback stores {result..., error}; returns what it stored. */
    static Object[] call(Call c) throws Exception {
        AtomicReference<Object[]> r = new AtomicReference<>();
        c.run(r);
        return Env.await(r);
    }

    /** Runs a call that takes the PIN: as its argument in input mode, typed into the dialog in pop-up mode (null: none shown). */
    static Object[] withPin(String pin, PinCall c) throws Exception {
        // In pop-up mode the call gets a null PIN, and typing happens after run because the dialog
        // exists only once the call has opened it.
        boolean pop = Config.pinMode == Config.PinMode.kSFPopPin;
        return call(r -> {
            c.run(pop ? null : pin, r);
            if (pop && pin != null) type(pin);
        });
    }

    static void put(AtomicReference<Object[]> r, Object... values) {
        r.set(values);
    }

    /** A CommonCallBack call's error code, 0 for success. */
    static int common(Consumer<CommonCallBack> c) throws Exception {
        // CommonCallBack returns only an error, so the stored array is {error}.
        return code(call(r -> c.accept(e -> put(r, e))));
    }

    static int code(Object[] result) {
        // The error is always the last element, whatever the number of results before it; a
        // non-null value must be a CertApiException.
        Object e = result[result.length - 1];
        return e == null ? 0 : ((CertApiException) e).getErrCode();
    }

    static X509Certificate x509(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider()).generateCertificate(new ByteArrayInputStream(der));
    }

    /** Binds the account, makes an SM2 key and CSR with the PIN, has the test CA issue it and installs it. */
    static SFCertificate bindAndInstall(String user, String pin) throws Exception {
        // Binding selects the account, so the CSR that follows is made under that account's PIN;
        // the CA issues from the CSR's decoded DER, and installCert takes the certificate as
        // Base64.
        assertEquals(0, code(withPin(pin, (p, r) -> SFTCA.bindingAccount(user, p, ADMIN, e -> put(r, e)))));
        Object[] csr = withPin(pin, (p, r) -> new SFCertStore().genCsr(p, (c, e) -> put(r, c, e)));
        assertEquals(0, code(csr));
        X509Certificate cert = Env.ca.issue(Base64.decode(((SFCsr) csr[0]).getBase64()));
        return SFCertStore.installCert(Base64.toBase64String(cert.getEncoded()));
    }

    /** signRaw with the PIN (see withPin); a signature is checked with BouncyCastle. */
    static int sign(SFCertificate cert, String pin) throws Exception {
        // The signature is checked only when the call succeeded; otherwise just the code is
        // returned.
        Object[] r = withPin(pin, (p, ref) -> cert.signRaw(DATA, p, (s, e) -> put(ref, s, e)));
        if (code(r) == 0) assertVerifies("SM3withSM2", cert, (byte[]) r[0]);
        return code(r);
    }

    static void assertVerifies(String alg, SFCertificate cert, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance(alg, new BouncyCastleProvider());
        verifier.initVerify(x509(cert.getBin()).getPublicKey());
        verifier.update(DATA);
        assertTrue(verifier.verify(signature));
    }

    /** Types the PIN on the latest PayPasswordDialog's keys and confirms. */
    static void type(String pin) {
        // The latest dialog must be showing, and pin must be digits only, since each char is used
        // as an index into KEYS.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (char c : pin.toCharArray()) {
            dialog.findViewById(KEYS[c - '0']).performClick();
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Before
    public void fresh() {
        // Gives each test a cleared StringCache.
        StringCache.clear();
    }

    @Test
    public void initializeRefusesWhatItCannotDecode() throws Exception {
        Context context = Env.ca(Config.KeyMode.kSFKeyLocal, Config.PinMode.kSFInputPin);
        // An empty config or a null context is a parameter error; configs that decode but lack
        // settings return -1, and the key mode stays 0.
        assertEquals(ERR_PARAMETER_INPUT, SFTCA.initialize(context, ""));
        assertEquals(ERR_PARAMETER_INPUT, SFTCA.initialize(null, "e30="));
        assertEquals(-1, SFTCA.initialize(context, "e30=")); // an empty config
        assertEquals(-1, SFTCA.initialize(context, "eyJrZXlNb2RlIjoiMSJ9")); // {"keyMode":"1"}: no pinType
        assertEquals(0, SFTCA.getKeyMode());
    }

    @Test
    public void deviceIdAndActivationKeyShareOneRecord() throws Exception {
        Config.setAppContext(RuntimeEnvironment.getApplication());
        // Saving the key before the device id exists must not break either: after setup both read
        // back, and activation overwrites the key with the encrypted-prefs value while the id
        // stays the same.
        assertTrue(DeviceIdUtil.saveDevSKey("key")); // a key stored before the device id
        Env.ca(Config.KeyMode.kSFKeyLocal, Config.PinMode.kSFInputPin);
        assertEquals(Config.deviceId, DeviceIdUtil.getOrCreateId());
        assertEquals("key", DeviceIdUtil.readDevSKey());
        assertEquals(0, common(cb -> SFTCA.active(Env.ccs.issueActivationCode(), cb)));
        assertEquals(EncryptedPrefs.getEncrypted(Config.context, ConfigKeys.deviceSkeyKey), DeviceIdUtil.readDevSKey());
        assertEquals(Config.deviceId, DeviceIdUtil.getOrCreateId());
    }

    @Test
    public void bindSelectAndResetAccounts() throws Exception {
        Env.ca(Config.KeyMode.kSFKeyLocal, Config.PinMode.kSFInputPin);
        // An empty user or PIN is refused, and selecting a user who was never bound gives
        // ERROR_USER_NOT_EXIST.
        assertEquals(ERR_PARAMETER_INPUT, common(cb -> SFTCA.bindingAccount("", PIN, ADMIN, cb)));
        assertEquals(ERR_PARAMETER_INPUT, common(cb -> SFTCA.bindingAccount("alice", "", ADMIN, cb)));
        assertEquals(ERROR_USER_NOT_EXIST, SFTCA.selectAccount("alice"));
        SFCertificate alice = bindAndInstall("alice", PIN);
        assertEquals(ERR_ALREADY_HAVE_USER, common(cb -> SFTCA.bindingAccount("alice", PIN, ADMIN, cb)));
        // Binding bob also selects bob.
        assertEquals(0, common(cb -> SFTCA.bindingAccount("bob", "654321", ADMIN, cb)));
        // bob is now selected: alice's certificate is not his
        assertEquals(ERR_CRT_NOT_BELONG_TO_USER, sign(alice, PIN));
        assertEquals(ERR_PARAMETER_INPUT, SFTCA.selectAccount(""));
        // Selecting alice again restores her certificate, and only her PIN signs.
        assertEquals(0, SFTCA.selectAccount("alice"));
        assertEquals(ERR_VERIFY_TOP_PIN, sign(alice, "654321"));
        assertEquals(0, sign(alice, PIN));

        assertEquals(ERR_PARAMETER_INPUT, common(cb -> SFTCA.resetUser("", cb)));
        // A reset removes alice, so a second reset, a select and a signature with her certificate
        // all fail.
        assertEquals(0, common(cb -> SFTCA.resetUser("alice", cb)));
        assertEquals(ERROR_USER_NOT_EXIST, common(cb -> SFTCA.resetUser("alice", cb)));
        assertEquals(ERROR_USER_NOT_EXIST, SFTCA.selectAccount("alice"));
        assertEquals(ERR_CRT_NOT_BELONG_TO_USER, sign(alice, PIN));
        assertEquals(0, SFTCA.selectAccount("bob"));
    }

    @Test
    public void changeResetAndVerifyPinWithInputPin() throws Exception {
        Env.ca(Config.KeyMode.kSFKeyLocal, Config.PinMode.kSFInputPin);
        // With no account yet, verifying fails on the PIN and an admin reset returns -1.
        assertEquals(ERR_VERIFY_TOP_PIN, common(cb -> SFTCA.verifyUserPin(PIN, cb))); // no account
        assertEquals(-1, common(cb -> SFTCA.resetUserPinWithAdminPin(ADMIN, PIN, cb)));
        SFCertificate cert = bindAndInstall("carol", PIN);
        assertEquals(ERR_PARAMETER_INPUT, common(cb -> SFTCA.changeUserPin(PIN, "", cb)));
        assertEquals(ERR_VERIFY_TOP_PIN, common(cb -> SFTCA.changeUserPin("999999", "654321", cb)));
        assertEquals(0, common(cb -> SFTCA.changeUserPin(PIN, "654321", cb)));
        assertEquals(ERR_VERIFY_TOP_PIN, sign(cert, PIN));
        assertEquals(0, sign(cert, "654321"));

        assertEquals(ERR_PARAMETER_INPUT, common(cb -> SFTCA.resetUserPinWithAdminPin(ADMIN, "", cb)));
        // A wrong admin secret is only checked to fail, with any non-zero code.
        assertNotEquals(0, common(cb -> SFTCA.resetUserPinWithAdminPin("wrong-secret", "111111", cb)));
        assertEquals(0, common(cb -> SFTCA.resetUserPinWithAdminPin(ADMIN, "111111", cb)));
        assertEquals(ERR_VERIFY_TOP_PIN, sign(cert, "654321"));
        assertEquals(0, sign(cert, "111111"));

        assertEquals(ERR_PARAMETER_INPUT, common(cb -> SFTCA.verifyUserPin("", cb)));
        assertEquals(ERR_VERIFY_TOP_PIN, common(cb -> SFTCA.verifyUserPin("654321", cb)));
        assertEquals(0, common(cb -> SFTCA.verifyUserPin("111111", cb)));
        assertEquals(0, sign(cert, "")); // the verified PIN is kept for the session
        // With a null context and an empty old PIN, the helper reports the cached verified PIN as
        // the old one, next to the new PIN given.
        Object[] cached = call(r -> CertPinHelper.authenticateWithCallback(null, "", "222222", (ok, o, n) -> put(r, ok, o, n)));
        assertArrayEquals(new Object[]{true, "111111", "222222"}, cached);
    }

    @Test
    public void popUpDialogBindsSignsAndVerifiesPin() throws Exception {
        Env.ca(Config.KeyMode.kSFKeyLocal, Config.PinMode.kSFPopPin);
        SFTCA.setCurrentContext(Robolectric.buildActivity(Activity.class).setup().get());
        // In pop-up mode, confirming with no digits typed is a parameter error.
        assertEquals(ERR_PARAMETER_INPUT, code(withPin("", (p, r) -> SFTCA.bindingAccount("dave", p, ADMIN, e -> put(r, e)))));
        SFCertificate cert = bindAndInstall("dave", PIN);
        // After the signature in bindAndInstall, the PIN dialog must have closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Pressing return closes the dialog without a PIN, and the signature fails on PIN
        // verification.
        assertEquals(ERR_VERIFY_TOP_PIN, code(call(r -> {
            cert.signRaw(DATA, null, (s, e) -> put(r, s, e));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_return).performClick(); // closed: no PIN
        })));
        assertEquals(ERR_VERIFY_TOP_PIN, sign(cert, "123457"));
        assertEquals(0, sign(cert, PIN));
        // The PIN comes from the dialog, not from the argument; five typed digits fail.
        assertEquals(ERR_VERIFY_TOP_PIN, code(withPin("12345", (p, r) -> SFTCA.verifyUserPin("dave", e -> put(r, e)))));
        assertEquals(0, code(withPin(PIN, (p, r) -> SFTCA.verifyUserPin("dave", e -> put(r, e)))));
        assertEquals(0, sign(cert, null)); // no dialog: the verified PIN is used
    }

    @Test
    public void popUpKeypadChangesPinAndDialogResetsIt() throws Exception {
        Env.ca(Config.KeyMode.kSFKeyLocal, Config.PinMode.kSFPopPin);
        SFTCA.setCurrentContext(Robolectric.buildActivity(Activity.class).setup().get());
        SFCertificate cert = bindAndInstall("erin", PIN);

        // The "-" arguments are not the PINs: the keypad decides, and closing it with return fails
        // the change.
        assertEquals(ERR_VERIFY_TOP_PIN, code(call(r -> {
            SFTCA.changeUserPin("-", "-", e -> put(r, e));
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_return).performClick();
        })));
        AtomicReference<Object[]> changed = new AtomicReference<>();
        SFTCA.changeUserPin("-", "-", e -> put(changed, e));
        Dialog keypad = ShadowDialog.getLatestDialog();
        GridView grid = keypad.findViewById(R.id.gv);
        // Grid positions: '1' to '9' are 0 to 8 and '0' is 10, so "123456" presses 0 to 5; 9
        // confirms and 11 deletes.
        for (char c : PIN.toCharArray()) grid.performItemClick(null, c == '0' ? 10 : c - '1', 0);
        // Focusing the new-PIN field makes the following digits go into the new PIN.
        keypad.findViewById(R.id.new_pin).requestFocus();
        for (char c : "654329".toCharArray()) grid.performItemClick(null, c == '0' ? 10 : c - '1', 0);
        grid.performItemClick(null, 11, 0); // delete the last digit
        // "654329" with its last digit deleted and 1 added gives "654321", which the later
        // signature check confirms.
        grid.performItemClick(null, 0, 0); // 1
        grid.performItemClick(null, 9, 0); // confirm
        // The change callback was stored in its own reference, because the keypad was driven
        // outside call().
        assertEquals(0, code(Env.await(changed)));
        assertFalse(keypad.isShowing());
        assertEquals(ERR_VERIFY_TOP_PIN, sign(cert, PIN));
        assertEquals(0, sign(cert, "654321"));

        // The "-" is not the new PIN: "111111" is typed into the dialog, and signing proves it
        // took effect.
        assertEquals(0, code(withPin("111111", (p, r) -> SFTCA.resetUserPinWithAdminPin(ADMIN, "-", e -> put(r, e)))));
        assertEquals(ERR_VERIFY_TOP_PIN, sign(cert, "654321"));
        assertEquals(0, sign(cert, "111111"));
    }
}
