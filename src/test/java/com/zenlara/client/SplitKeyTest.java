/*
 * Runs the certificate jobs in split-key mode, where device and server each hold part of the key.
 * enrolled switches Env.ca to split mode, activates, binds a random user, enrolls, installs both
 * certificates and leaves the enrollment map in the static issued field. installEnc reads that
 * field, so it only works after enrolled has run. serverChangePin asks the cooperative server
 * through UserApi directly, so tests can check what the server holds for an account.
 */
package com.zenlara.client;

import cn.belmeria.XkeyManager;
import com.zenlara.app.Config;
import com.zenlara.enroll.UserApi;
import com.zenlara.enroll.callback.ResultCallback;
import com.zenlara.utils.PinUtil;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdktest.Env;
import stubs.tbc.CoopServerHalf;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.UUID;

import static cn.galsara.topesa.TCAErrCode.*;
import static com.zenlara.client.LocalKeyAccountTest.*;
import static com.zenlara.client.LocalKeyCertTest.assertSignatureOf;
import static com.zenlara.client.LocalKeyCertTest.csr;
import static com.zenlara.client.LocalKeyCertTest.serials;
import static com.zenlara.client.LocalKeyCertTest.verified;
import static org.junit.Assert.*;

/** CA SDK jobs in key mode 1: the private key split between the device and the cooperative server. */
@RunWith(RobolectricTestRunner.class)
public class SplitKeyTest {
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /**
     * Written by enrolled and read by installEnc. Being static, it keeps the map from the last
     * enrollment until the next one.
     */
    private static HashMap<String, String> issued;

    private static int activate() throws Exception {
        return common(cb -> SFTCA.active(Env.ccs.issueActivationCode(), cb));
    }

    private static int bind(String user, String pin) throws Exception {
        return common(cb -> SFTCA.bindingAccount(user, pin, ADMIN, cb));
    }

    /**
     * A random UUID keeps each account distinct, so binding never collides with a user created by
     * an earlier test.
     */
    private static String user() {
        return "user-" + UUID.randomUUID();
    }

    /** Activates, binds a new account, enrolls and installs its signing and encryption certificates. */
    private static SFCertificate[] enrolled() throws Exception {
        Env.ca(Config.KeyMode.kSFKeySplit, Config.PinMode.kSFInputPin);
        assertEquals(0, activate());
        assertEquals(0, bind(user(), PIN));
        Object[] r = call(c -> new SFCertStore().enrollCert(PIN, new SFUserInfo(), null, (m, e) -> put(c, m, e)));
        assertEquals(0, code(r));
        @SuppressWarnings("unchecked") HashMap<String, String> m = (HashMap<String, String>) r[0];
        issued = m;
        SFCertificate sign = SFCertStore.installCert(m.get("certSignBuf"));
        Object[] enc = installEnc(PIN);
        assertEquals(0, code(enc));
        return new SFCertificate[]{sign, (SFCertificate) enc[0]};
    }

    /**
     * Takes the PIN as a parameter so a wrong one can be tried against the same enrollment data.
     */
    private static Object[] installEnc(String pin) throws Exception {
        return call(c -> SFCertStore.installCert(issued.get("certSignBuf"), issued.get("certSignBufKmc"), issued.get("certKmcRep1"),
                pin, (cert, e) -> put(c, cert, e)));
    }

    /** The cooperative server's answer to a PIN change from hash to hash. */
    private static String serverChangePin(String user, String from, String to) throws Exception {
        // The ResultCallback stores {data, null} or {null, error} in r, the same shape call
        // returns, so index 0 is the server's JSON reply.
        return (String) call(r -> UserApi.changePin(user, from, to, new ResultCallback<String>() {
            public void onSuccess(String data) { r.set(new Object[]{data, null}); }
            public void onError(Throwable t) { r.set(new Object[]{null, t}); }
        }))[0];
    }

    private static X509CertificateHolder holder(SFCertificate cert) throws Exception {
        return new X509CertificateHolder(Base64.decode(cert.getBase64()));
    }

    private static Object[] decryptP7(byte[] p7, SFCertificate cert) throws Exception {
        return call(r -> new SFPkcs7(p7).decryptMessage(cert, PIN, (d, e) -> put(r, d, e)));
    }

    @Test
    public void activeAndBindingAccount() throws Exception {
        Env.ca(Config.KeyMode.kSFKeySplit, Config.PinMode.kSFInputPin);
        assertEquals(3, common(cb -> SFTCA.active("unknown-code", cb))); // the server refuses the code
        String user = user();
        assertEquals(2, bind(user, PIN)); // the server knows no device secret yet
        assertEquals(0, activate());
        assertEquals(0, bind(user, PIN));
        // A second bind of the same user gives ERR_ALREADY_HAVE_USER; an empty PIN gives
        // ERR_PARAMETER_INPUT.
        assertEquals(ERR_ALREADY_HAVE_USER, bind(user, PIN));
        assertEquals(ERR_PARAMETER_INPUT, bind(user(), ""));
        // the account is on the server: it accepts the account's PIN hash
        assertEquals("{\"retCode\":0}", serverChangePin(user, PinUtil.hash(PIN), PinUtil.hash(PIN)));
    }

    @Test
    public void genCsr() throws Exception {
        Env.ca(Config.KeyMode.kSFKeySplit, Config.PinMode.kSFInputPin);
        assertEquals(0, activate());
        // Activation alone is not enough: with no bound account, genCsr reports ERROR_GET_KEYPIN.
        assertEquals(ERROR_GET_KEYPIN, code(csr((s, cb) -> s.genCsr(PIN, cb))));
        assertEquals(0, bind(user(), PIN));
        assertEquals("CN=topca", verified(csr((s, cb) -> s.genCsr(PIN, cb))).getSubject().toString());
        assertEquals(ERR_VERIFY_TOP_PIN, code(csr((s, cb) -> s.genCsr("654321", cb))));
        // A 384-bit SM2 request is rejected with ERR_INVALID_KEYSPEC.
        assertEquals(ERR_INVALID_KEYSPEC, code(csr((s, cb) -> s.genCsr(PIN, "SM2", 384, cb))));
        // once verified, the PIN is not asked again
        assertEquals(0, common(cb -> SFTCA.verifyUserPin(PIN, cb)));
        // After verifyUserPin succeeds, genCsr with an empty PIN still produces a valid request.
        verified(csr((s, cb) -> s.genCsr("", cb)));
    }

    @Test
    public void keyHandshakeWhileAnotherManagerImports() throws Exception {
        XkeyManager xm = new XkeyManager();
        // One manager starts the handshake and the server half answers with genKey.
        String p2 = CoopServerHalf.genKey(xm.startP1())[0];
        // A second manager processes other bytes in between. The first must still build a handle
        // from the server's reply, so handshake state must not be shared between managers.
        new XkeyManager().process("0123456789abcdef0123456789abcdef".getBytes());
        assertNotNull(xm.createHandle(p2).getPublicKey());
    }

    @Test
    public void enrollInstallList() throws Exception {
        SFCertificate[] certs = enrolled();
        // Each installed certificate's signature is checked against the CA certificate.
        for (SFCertificate cert : certs)
            assertTrue(holder(cert).isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(Env.ca.caCert())));
        // a CSR for the signing certificate's key: the key the certificate was issued for
        assertEquals(holder(certs[0]).getSubjectPublicKeyInfo(),
                verified(csr((s, cb) -> s.genCsrWithCert(certs[0], PIN, "", cb))).getSubjectPublicKeyInfo());
        // The encryption install is rejected with a wrong PIN even though enrolled already
        // installed it with the right one.
        assertEquals(ERR_VERIFY_TOP_PIN, code(installEnc("654321")));
        assertEquals(serials(certs), serials(new SFCertStore().listCerts()));
    }

    @Test
    public void signRawAndP7() throws Exception {
        SFCertificate sign = enrolled()[0];
        assertEquals(0, sign(sign, PIN));
        Object[] p7 = call(r -> sign.signP7(DATA, PIN, true, (s, e) -> put(r, s, e)));
        assertEquals(0, code(p7));
        assertSignatureOf(sign, (byte[]) p7[0], DATA);
        assertSignatureOf(sign, (byte[]) call(r -> sign.signP7(DATA, PIN, false, (s, e) -> put(r, s, e)))[0], null);
        assertEquals(ERR_VERIFY_TOP_PIN, sign(sign, "654321"));
        // The CA's own certificate has no key belonging to this user, which gives
        // ERR_CRT_NOT_BELONG_TO_USER.
        assertEquals(ERR_CRT_NOT_BELONG_TO_USER, sign(new SFCertificate(Env.ca.caCert().getEncoded()), PIN));
    }

    @Test
    public void decryptRawAndP7() throws Exception {
        SFCertificate[] certs = enrolled();
        SFCertificate enc = certs[1];
        // The ciphertext is made outside the SDK with Bouncy Castle SM2 in C1C3C2 order from the
        // certificate's public key, so decryptRaw is tested against an independent encryption.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(holder(enc).getSubjectPublicKeyInfo()), new SecureRandom()));
        byte[] cipher = engine.processBlock(DATA, 0, DATA.length);
        Object[] raw = call(r -> enc.decryptRaw(cipher, PIN, (d, e) -> put(r, d, e)));
        assertEquals(0, code(raw));
        assertArrayEquals(DATA, (byte[]) raw[0]);
        byte[] p7 = enc.encryptP7(DATA);
        Object[] msg = decryptP7(p7, enc);
        assertEquals(0, code(msg));
        assertArrayEquals(DATA, (byte[]) msg[0]);
        // a message for two recipients, the signing certificate's first
        EnvelopedData mine = EnvelopedData.getInstance(ContentInfo.getInstance(p7).getContent());
        EnvelopedData other = EnvelopedData.getInstance(ContentInfo.getInstance(certs[0].encryptP7(DATA)).getContent());
        // The message keeps only mine's encrypted content and key, so decryption must pass over
        // the first recipient, which cannot open it, and use the second.
        byte[] both = new ContentInfo(CMSObjectIdentifiers.envelopedData, new EnvelopedData(null, new DLSet(new ASN1Encodable[]{
                other.getRecipientInfos().getObjectAt(0), mine.getRecipientInfos().getObjectAt(0)}),
                mine.getEncryptedContentInfo(), (ASN1Set) null)).getEncoded();
        assertArrayEquals(DATA, (byte[]) decryptP7(both, enc)[0]);
        // The signing certificate has no key for enc's envelope, which is reported as
        // ERR_NOFOUND_PRIKEY.
        assertEquals(ERR_NOFOUND_PRIKEY, code(decryptP7(p7, certs[0])));
        assertEquals(ERR_VERIFY_TOP_PIN, code(call(r -> enc.decryptRaw(cipher, "654321", (d, e) -> put(r, d, e)))));
    }

    @Test
    public void changeUserPin() throws Exception {
        SFCertificate sign = enrolled()[0];
        String next = "246810";
        // After the change, the server no longer answers retCode 0 to the old hash. The new PIN
        // signs, and the old one fails for both signing and a second change.
        assertEquals(0, common(cb -> SFTCA.changeUserPin(PIN, next, cb)));
        assertEquals("{\"retCode\":5}", serverChangePin(Config.currentUserId, PinUtil.hash(PIN), PinUtil.hash(PIN)));
        assertEquals(0, sign(sign, next));
        assertEquals(ERR_VERIFY_TOP_PIN, sign(sign, PIN));
        assertEquals(ERR_VERIFY_TOP_PIN, common(cb -> SFTCA.changeUserPin(PIN, next, cb)));
    }
}
