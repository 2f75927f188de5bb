package com.zenlara.client;

import cn.galsara.topesa.CertApiException;
import cn.galsara.topesa.TCAErrCode;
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
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdktest.Env;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** CA SDK jobs in key mode 1: the private key split between the device and the cooperative server. */
@RunWith(RobolectricTestRunner.class)
public class SplitKeyTest {
    private static final String PIN = "123456", ADMIN = "admin-secret";
    private static final byte[] DATA = "split key data".getBytes(StandardCharsets.UTF_8);
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static HashMap<String, String> issued;

    /** Runs an SDK call whose callback stores {result, error}; gives them back once it has fired. */
    private static Object[] call(Consumer<AtomicReference<Object[]>> start) throws Exception {
        AtomicReference<Object[]> ref = new AtomicReference<>();
        start.accept(ref);
        return Env.await(ref);
    }

    private static Object[] done(CertApiException e) {
        return new Object[]{null, e};
    }

    /** The error code the callback gave (0 when none). */
    private static int code(Object[] r) {
        return r[1] == null ? 0 : ((CertApiException) r[1]).getErrCode();
    }

    private static Object[] activate() throws Exception {
        return call(r -> SFTCA.active(Env.ccs.issueActivationCode(), e -> r.set(done(e))));
    }

    private static Object[] bind(String user, String pin) throws Exception {
        return call(r -> SFTCA.bindingAccount(user, pin, ADMIN, e -> r.set(done(e))));
    }

    private static String user() {
        return "user-" + UUID.randomUUID();
    }

    /** Activates, binds a new account, enrolls and installs its signing and encryption certificates. */
    private static SFCertificate[] enrolled() throws Exception {
        Env.ca(Config.KeyMode.kSFKeySplit, Config.PinMode.kSFInputPin);
        assertNull(activate()[1]);
        assertNull(bind(user(), PIN)[1]);
        Object[] r = call(c -> {
            try {
                new SFCertStore().enrollCert(PIN, new SFUserInfo(), null, (m, e) -> c.set(new Object[]{m, e}));
            } catch (CertApiException e) {
                c.set(done(e));
            }
        });
        assertNull(r[1]);
        @SuppressWarnings("unchecked") HashMap<String, String> m = (HashMap<String, String>) r[0];
        issued = m;
        SFCertificate sign = SFCertStore.installCert(m.get("certSignBuf"));
        Object[] enc = installEnc(PIN);
        assertNull(enc[1]);
        return new SFCertificate[]{sign, (SFCertificate) enc[0]};
    }

    private static Object[] installEnc(String pin) throws Exception {
        return call(c -> SFCertStore.installCert(issued.get("certSignBuf"), issued.get("certSignBufKmc"), issued.get("certKmcRep1"),
                pin, (cert, e) -> c.set(new Object[]{cert, e})));
    }

    /** The cooperative server's answer to a PIN change from hash to hash. */
    private static String serverChangePin(String user, String from, String to) throws Exception {
        return (String) call(r -> UserApi.changePin(user, from, to, new ResultCallback<String>() {
            public void onSuccess(String data) { r.set(new Object[]{data, null}); }
            public void onError(Throwable t) { r.set(new Object[]{null, t}); }
        }))[0];
    }

    /** The CSR of a GenCsrCallBack result, after checking that its signature verifies with its own key. */
    private static PKCS10CertificationRequest csr(Object[] r) throws Exception {
        assertNull(r[1]);
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.decode(((SFCsr) r[0]).getBase64()));
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(csr.getSubjectPublicKeyInfo())));
        return csr;
    }

    private static X509CertificateHolder holder(SFCertificate cert) throws Exception {
        return new X509CertificateHolder(Base64.decode(cert.getBase64()));
    }

    private static boolean sm2Verify(SFCertificate cert, byte[] data, byte[] sig) throws Exception {
        SM2Signer verifier = new SM2Signer();
        verifier.init(false, PublicKeyFactory.createKey(holder(cert).getSubjectPublicKeyInfo()));
        verifier.update(data, 0, data.length);
        return verifier.verifySignature(sig);
    }

    private static Object[] signRaw(SFCertificate cert, String pin) throws Exception {
        return call(r -> cert.signRaw(DATA, pin, (s, e) -> r.set(new Object[]{s, e})));
    }

    private static Object[] decryptP7(byte[] p7, SFCertificate cert) throws Exception {
        return call(r -> {
            try {
                new SFPkcs7(p7).decryptMessage(cert, PIN, (d, e) -> r.set(new Object[]{d, e}));
            } catch (CertApiException e) {
                r.set(done(e));
            }
        });
    }

    @Test
    public void activeAndBindingAccount() throws Exception {
        Env.ca(Config.KeyMode.kSFKeySplit, Config.PinMode.kSFInputPin);
        assertEquals(3, code(call(r -> SFTCA.active("unknown-code", e -> r.set(done(e)))))); // the server refuses the code
        String user = user();
        assertEquals(2, code(bind(user, PIN))); // the server knows no device secret yet
        assertNull(activate()[1]);
        assertNull(bind(user, PIN)[1]);
        assertEquals(TCAErrCode.ERR_ALREADY_HAVE_USER, code(bind(user, PIN)));
        assertEquals(TCAErrCode.ERR_PARAMETER_INPUT, code(bind(user(), "")));
        // the account is on the server: it accepts the account's PIN hash
        assertEquals("{\"retCode\":0}", serverChangePin(user, PinUtil.hash(PIN), PinUtil.hash(PIN)));
    }

    @Test
    public void genCsr() throws Exception {
        Env.ca(Config.KeyMode.kSFKeySplit, Config.PinMode.kSFInputPin);
        assertNull(activate()[1]);
        SFCertStore store = new SFCertStore();
        assertEquals(TCAErrCode.ERROR_GET_KEYPIN, code(call(r -> store.genCsr(PIN, (c, e) -> r.set(new Object[]{c, e})))));
        assertNull(bind(user(), PIN)[1]);
        assertEquals("CN=topca", csr(call(c -> store.genCsr(PIN, (x, e) -> c.set(new Object[]{x, e})))).getSubject().toString());
        assertEquals(TCAErrCode.ERR_VERIFY_TOP_PIN, code(call(c -> store.genCsr("654321", (x, e) -> c.set(new Object[]{x, e})))));
        assertEquals(TCAErrCode.ERR_INVALID_KEYSPEC, code(call(c -> store.genCsr(PIN, "SM2", 384, (x, e) -> c.set(new Object[]{x, e})))));
        // once verified, the PIN is not asked again
        assertNull(call(c -> SFTCA.verifyUserPin(PIN, e -> c.set(done(e))))[1]);
        csr(call(c -> store.genCsr("", (x, e) -> c.set(new Object[]{x, e}))));
    }

    @Test
    public void enrollInstallList() throws Exception {
        SFCertificate[] certs = enrolled();
        for (SFCertificate cert : certs)
            assertTrue(holder(cert).isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(Env.ca.caCert())));
        SFCertStore store = new SFCertStore();
        // a CSR for the signing certificate's key: the key the certificate was issued for
        assertEquals(holder(certs[0]).getSubjectPublicKeyInfo(),
                csr(call(c -> store.genCsrWithCert(certs[0], PIN, "", (x, e) -> c.set(new Object[]{x, e})))).getSubjectPublicKeyInfo());
        assertEquals(TCAErrCode.ERR_VERIFY_TOP_PIN, code(installEnc("654321")));
        SFCertSet listed = store.listCerts();
        Set<String> serials = new HashSet<>();
        for (int i = 0; i < listed.getSize(); i++)
            serials.add(listed.getCert(i).getSerialNumber());
        assertEquals(new HashSet<>(Arrays.asList(certs[0].getSerialNumber(), certs[1].getSerialNumber())), serials);
    }

    @Test
    public void signRawAndP7() throws Exception {
        SFCertificate sign = enrolled()[0];
        Object[] raw = signRaw(sign, PIN);
        assertNull(raw[1]);
        assertTrue(sm2Verify(sign, DATA, (byte[]) raw[0]));
        Object[] p7 = call(r -> sign.signP7(DATA, PIN, (s, e) -> r.set(new Object[]{s, e})));
        assertNull(p7[1]);
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(DATA), (byte[]) p7[0]);
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(holder(sign))));
        assertEquals(TCAErrCode.ERR_VERIFY_TOP_PIN, code(signRaw(sign, "654321")));
        assertEquals(TCAErrCode.ERR_CRT_NOT_BELONG_TO_USER, code(signRaw(new SFCertificate(Env.ca.caCert().getEncoded()), PIN)));
    }

    @Test
    public void decryptRawAndP7() throws Exception {
        SFCertificate[] certs = enrolled();
        SFCertificate enc = certs[1];
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(holder(enc).getSubjectPublicKeyInfo()), new SecureRandom()));
        byte[] cipher = engine.processBlock(DATA, 0, DATA.length);
        Object[] raw = call(r -> enc.decryptRaw(cipher, PIN, (d, e) -> r.set(new Object[]{d, e})));
        assertNull(raw[1]);
        assertArrayEquals(DATA, (byte[]) raw[0]);
        byte[] p7 = new SFCertificate(holder(enc).getEncoded()).encryptP7(DATA);
        Object[] msg = decryptP7(p7, enc);
        assertNull(msg[1]);
        assertArrayEquals(DATA, (byte[]) msg[0]);
        // a message for two recipients, the signing certificate's first
        EnvelopedData mine = EnvelopedData.getInstance(ContentInfo.getInstance(p7).getContent());
        EnvelopedData other = EnvelopedData.getInstance(ContentInfo.getInstance(certs[0].encryptP7(DATA)).getContent());
        byte[] both = new ContentInfo(CMSObjectIdentifiers.envelopedData, new EnvelopedData(null, new DLSet(new ASN1Encodable[]{
                other.getRecipientInfos().getObjectAt(0), mine.getRecipientInfos().getObjectAt(0)}),
                mine.getEncryptedContentInfo(), (ASN1Set) null)).getEncoded();
        assertArrayEquals(DATA, (byte[]) decryptP7(both, enc)[0]);
        assertEquals(TCAErrCode.ERR_NOFOUND_PRIKEY, code(decryptP7(p7, certs[0])));
        assertEquals(TCAErrCode.ERR_VERIFY_TOP_PIN, code(call(r -> enc.decryptRaw(cipher, "654321", (d, e) -> r.set(new Object[]{d, e})))));
    }

    @Test
    public void changeUserPin() throws Exception {
        SFCertificate sign = enrolled()[0];
        String next = "246810";
        assertNull(call(r -> SFTCA.changeUserPin(PIN, next, e -> r.set(done(e))))[1]);
        assertEquals("{\"retCode\":5}", serverChangePin(Config.cachedServerCert, PinUtil.hash(PIN), PinUtil.hash(PIN)));
        Object[] raw = signRaw(sign, next);
        assertNull(raw[1]);
        assertTrue(sm2Verify(sign, DATA, (byte[]) raw[0]));
        assertEquals(TCAErrCode.ERR_VERIFY_TOP_PIN, code(signRaw(sign, PIN)));
        assertEquals(TCAErrCode.ERR_VERIFY_TOP_PIN, code(call(r -> SFTCA.changeUserPin(PIN, next, e -> r.set(done(e))))));
    }
}
