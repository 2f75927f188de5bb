/*
 * Exercises the local-key certificate API under Robolectric with an input PIN. Before each test,
 * fresh clears the string cache and reconfigures the CA environment; each test then binds an
 * account, generates CSRs, has Env.ca issue certificates from them, installs them into SFCertStore
 * and checks signing, encryption and PKCS#7 output with Bouncy Castle. Asynchronous SDK calls go
 * through call and put, so each result is an Object array: the callback's value is at index 0 and
 * its status is read with code. SplitKeyTest also imports csr, verified, serials and
 * assertSignatureOf, so changing them affects both classes.
 */
package com.zenlara.client;

import com.zenlara.app.Config;
import com.zenlara.callback.GenCsrCallBack;
import com.zenlara.keystore.UserKeyDao;
import com.zenlara.utils.StringCache;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import cn.galsara.topesa.CertApiException;
import sdktest.Env;

import static cn.galsara.topesa.TCAErrCode.*;
import static com.zenlara.client.LocalKeyAccountTest.*;
import static org.junit.Assert.*;

/** C6-C13 in key mode 0 (input PIN): keys and CSRs, certificates, signing, encryption, PKCS#7 and certificate sets. */
@RunWith(RobolectricTestRunner.class)
public class LocalKeyCertTest {
    /**
     * One Bouncy Castle provider instance is shared by every verifier built here and handed to
     * each builder through setProvider.
     */
    private static final Provider BC = new BouncyCastleProvider();

    /**
     * Runs a CSR call on a new SFCertStore and adapts its callback. The lambda given to call
     * receives the result holder r, and the GenCsrCallBack stores the CSR and error through put,
     * so index 0 of the returned array holds the SFCsr that verified reads.
     */
    static Object[] csr(BiConsumer<SFCertStore, GenCsrCallBack> call) throws Exception {
        SFCertStore store = new SFCertStore();
        return call(r -> call.accept(store, (c, e) -> put(r, c, e)));
    }

    /** The CSR's signature verifies with its own key; returns the request. */
    static PKCS10CertificationRequest verified(Object[] result) throws Exception {
        // The code is checked first so that a failed generation shows up as a code mismatch rather
        // than as a cast or decode failure on result[0].
        assertEquals(0, code(result));
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(((SFCsr) result[0]).getBase64()));
        // The request is verified with the public key it carries itself. This proves the holder of
        // the matching private key signed it, not who that holder is.
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(request.getSubjectPublicKeyInfo())));
        return request;
    }

    /**
     * Has the test CA issue a certificate from the DER-encoded request, then installs it through
     * the one-argument installCert, which takes Base64.
     */
    private static SFCertificate install(PKCS10CertificationRequest request) throws Exception {
        return SFCertStore.installCert(Base64.toBase64String(Env.ca.issue(request.getEncoded()).getEncoded()));
    }

    /** Installs the escrowed encryption certificate for the signing certificate (both forms of installCert). */
    private static Object[] installEnc(SFCertificate sign, String pin) throws Exception {
        // issueEncryption is given the signing certificate. It returns the encryption certificate
        // at index 0 and a String at index 1, and that String is passed to installCert with the
        // PIN.
        Object[] enc = Env.ca.issueEncryption(x509(sign.getBin()));
        return call(r -> SFCertStore.installCert(sign.getBase64(), Base64.toBase64String(((X509Certificate) enc[0]).getEncoded()),
                (String) enc[1], pin, (c, e) -> put(r, c, e)));
    }

    /**
     * Collects serial numbers into a set, so comparisons ignore order and duplicates; an empty
     * certificate set gives an empty set.
     */
    static Set<String> serials(SFCertSet set) throws Exception {
        Set<String> serials = new HashSet<>();
        for (int i = 0; i < set.getSize(); i++) serials.add(set.getCert(i).getSerialNumber());
        return serials;
    }

    /**
     * Varargs form for certificates already in hand, so expected and actual serials can be
     * compared directly with assertEquals.
     */
    static Set<String> serials(SFCertificate... certs) {
        Set<String> serials = new HashSet<>();
        for (SFCertificate cert : certs) serials.add(cert.getSerialNumber());
        return serials;
    }

    /** content null: the SignedData carries its content; else it is detached (no content inside) and signs content. */
    static void assertSignatureOf(SFCertificate signer, byte[] p7, byte[] content) throws Exception {
        // Checks the encoding against the mode: when content is given, the SignedData must carry
        // none; when content is null, it must carry some.
        assertEquals(content != null, new CMSSignedData(p7).getSignedContent() == null);
        // A detached signature can only be checked once the content is supplied as
        // CMSProcessableByteArray; otherwise the embedded content is used.
        CMSSignedData signed = content == null ? new CMSSignedData(p7) : new CMSSignedData(new CMSProcessableByteArray(content), p7);
        // Only the first signer is verified; any further signers go unchecked.
        SignerInformation info = signed.getSignerInfos().getSigners().iterator().next();
        // The signature must verify with the public key of the signer's own certificate, parsed
        // from its DER bytes.
        assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(x509(signer.getBin()))));
    }

    /**
     * Runs before every test, so the account and cached values from an earlier test do not carry
     * over.
     */
    @Before
    public void fresh() throws Exception {
        StringCache.clear();
        Env.ca(Config.KeyMode.kSFKeyLocal, Config.PinMode.kSFInputPin);
    }

    @Test
    public void genCsrMakesStoredKeysInEachForm() throws Exception {
        assertEquals(ERROR_GET_KEYPIN, code(csr((s, cb) -> s.genCsr(PIN, cb)))); // no account
        assertEquals(0, common(cb -> SFTCA.bindingAccount("alice", PIN, ADMIN, cb)));
        // Once an account exists, both an empty PIN and a wrong one give ERR_VERIFY_TOP_PIN
        // instead of ERROR_GET_KEYPIN.
        assertEquals(ERR_VERIFY_TOP_PIN, code(csr((s, cb) -> s.genCsr("", cb))));
        assertEquals(ERR_VERIFY_TOP_PIN, code(csr((s, cb) -> s.genCsr("654321", cb))));

        // The three overloads are the default, RSA 2048, and SM2 256 with an explicit subject;
        // each one stores a new key for the account.
        PKCS10CertificationRequest sm2 = verified(csr((s, cb) -> s.genCsr(PIN, cb)));
        PKCS10CertificationRequest rsa = verified(csr((s, cb) -> s.genCsr(PIN, "RSA", 2048, cb)));
        Object[] named = csr((s, cb) -> s.genCsr(PIN, "SM2", 256, "CN=alice,O=test", cb));
        verified(named);
        assertEquals(3, new UserKeyDao(Config.context).findUsersByUserId("alice").size()); // the bound row takes the first key
        // The default overload puts CN=topca in the subject, not the account name.
        assertEquals("CN=topca", sm2.getSubject().toString());
        // Re-parsing the named CSR's Base64 through the byte constructor checks that the subject
        // and the encoding round-trip unchanged.
        SFCsr parsed = new SFCsr(Base64.decode(((SFCsr) named[0]).getBase64()));
        assertEquals("CN=alice,O=test", parsed.getSubject());
        assertEquals(((SFCsr) named[0]).getBase64(), parsed.getBase64());
        assertThrows(CertApiException.class, () -> new SFCsr("not a request"));

        // each key is the stored key: its certificate installs and signs
        SFCertificate rsaCert = install(rsa);
        // The certificates are installed in reverse order of generation, so each one must find its
        // own stored key rather than the most recent one.
        SFCertificate sm2Cert = install(sm2);
        // listCerts returns exactly the two installed certificates, compared by serial.
        assertEquals(serials(rsaCert, sm2Cert), serials(new SFCertStore().listCerts()));
        assertEquals(2048, rsaCert.getPublicKeySize());
        // signRaw without an algorithm on the RSA key is checked against SHA1withRSA. The signP7
        // below uses a different digest.
        assertVerifies("SHA1withRSA", rsaCert, (byte[]) call(r -> rsaCert.signRaw(DATA, PIN, (s, e) -> put(r, s, e)))[0]);
        byte[] p7 = (byte[]) call(r -> rsaCert.signP7(DATA, PIN, (s, e) -> put(r, s, e)))[0];
        assertEquals("2.16.840.1.101.3.4.2.1", new CMSSignedData(p7).getSignerInfos().iterator().next().getDigestAlgOID()); // SHA-256
        assertSignatureOf(rsaCert, p7, DATA);
        // sign comes from LocalKeyAccountTest and returns the code of a signing attempt; 0 shows
        // the SM2 certificate reaches its key.
        assertEquals(0, sign(sm2Cert, PIN));

        // genCsrWithCert checks the PIN before reusing the key behind an installed certificate.
        assertEquals(ERR_VERIFY_TOP_PIN, code(csr((s, cb) -> s.genCsrWithCert(sm2Cert, "654321", "", cb))));
        PKCS10CertificationRequest again = verified(csr((s, cb) -> s.genCsrWithCert(sm2Cert, PIN, "", cb)));
        // The new request carries the same SubjectPublicKeyInfo as the first SM2 request, so no
        // new key was made.
        assertEquals(sm2.getSubjectPublicKeyInfo(), again.getSubjectPublicKeyInfo());
    }

    @Test
    public void enrollInstallAndListCertificates() throws Exception {
        assertEquals(0, common(cb -> SFTCA.bindingAccount("bob", PIN, ADMIN, cb)));
        // Enrollment needs both a bound account and activation with a code issued by Env.ccs.
        assertEquals(0, common(cb -> SFTCA.active(Env.ccs.issueActivationCode(), cb)));
        SFUserInfo info = new SFUserInfo();
        info.name = "Bob";
        assertEquals(ERR_VERIFY_TOP_PIN, code(call(r -> new SFCertStore().enrollCert("654321", info, null, (m, e) -> put(r, m, e)))));
        Object[] enrolled = call(r -> new SFCertStore().enrollCert(PIN, info, null, (m, e) -> put(r, m, e)));
        assertEquals(0, code(enrolled));
        // The enrollment result is a map of Base64 strings. certSignBuf is the signing
        // certificate; certSignBufKmc and certKmcRep1 feed the five-argument installCert.
        HashMap<?, ?> certs = (HashMap<?, ?>) enrolled[0];
        X509Certificate issued = x509(Base64.decode((String) certs.get("certSignBuf")));
        // Verifying with the CA's public key proves Env.ca issued the certificate.
        issued.verify(Env.ca.caCert().getPublicKey(), BC);

        SFCertificate sign = SFCertStore.installCert((String) certs.get("certSignBuf"));
        // An empty string throws CertApiException directly instead of reporting through a
        // callback.
        assertThrows(CertApiException.class, () -> SFCertStore.installCert(""));
        Object[] wrongPin = call(r -> SFCertStore.installCert(sign.getBase64(), (String) certs.get("certSignBufKmc"),
                (String) certs.get("certKmcRep1"), "654321", (c, e) -> put(r, c, e)));
        assertEquals(ERR_VERIFY_TOP_PIN, code(wrongPin));
        Object[] enc = call(r -> SFCertStore.installCert(sign.getBase64(), (String) certs.get("certSignBufKmc"),
                (String) certs.get("certKmcRep1"), PIN, (c, e) -> put(r, c, e)));
        assertEquals(0, code(enc));
        SFCertificate encCert = (SFCertificate) enc[0];
        assertEquals(serials(sign, encCert), serials(new SFCertStore().listCerts()));
        // the escrowed key is the encryption certificate's
        byte[] plain = (byte[]) call(r -> encCert.decryptRaw(encCert.encryptRaw(DATA), PIN, (d, e) -> put(r, d, e)))[0];
        assertArrayEquals(DATA, plain);
        assertEquals(0, sign(sign, PIN));

        // Binding another account makes it the one later store calls act on.
        assertEquals(0, common(cb -> SFTCA.bindingAccount("carol", PIN, ADMIN, cb)));
        assertEquals(0, new SFCertStore().listCerts().getSize()); // carol has none
    }

    @Test
    public void certificateFieldsAndVerification() throws Exception {
        // bindAndInstall yields an SM2 signing certificate. Its accessors are checked against the
        // same certificate parsed by the JDK.
        SFCertificate cert = bindAndInstall("dave", PIN);
        X509Certificate x = x509(cert.getBin());
        assertEquals(x, x509(new SFCertificate(cert.getBin()).getBin()));
        assertEquals("CN=topca", cert.getSubject());
        assertEquals("CN=Test CA,O=stubs", cert.getIssuer());
        // The serial string is the lower-case hex of the two's-complement BigInteger bytes, so a
        // serial of 128 gives 0080, keeping the leading zero byte.
        assertEquals(Hex.toHexString(x.getSerialNumber().toByteArray()), cert.getSerialNumber());
        assertEquals(x.getNotBefore(), cert.getNotBefore());
        assertEquals(x.getNotAfter(), cert.getNotAfter());
        assertEquals("SM2", cert.getPublicKeyAlg());
        assertEquals(256, cert.getPublicKeySize());
        assertTrue(cert.getSignAlg().equalsIgnoreCase("SM3withSM2"));
        assertArrayEquals(new String[]{"digitalSignature"}, cert.getKeyUsage());
        assertEquals(0, cert.getExtededKeyUsage().length);
        // With no CRL distribution point, the result is an empty string, not null.
        assertEquals("", cert.getCrlUrl());
        assertThrows(CertApiException.class, () -> new SFCertificate("not a certificate"));

        assertTrue(cert.verify());
        // One second past notAfter, the dated verify fails.
        assertFalse(cert.verify(new Date(x.getNotAfter().getTime() + 1000)));
        // The signature made with SM3 is accepted by verifyRaw both with and without the algorithm
        // named, and it is rejected for other data.
        byte[] sig = (byte[]) call(r -> cert.signRaw(DATA, PIN, "SM3", (s, e) -> put(r, s, e)))[0];
        assertTrue(cert.verifyRaw(DATA, sig));
        assertTrue(cert.verifyRaw(DATA, sig, "SM3"));
        assertFalse(cert.verifyRaw("other data".getBytes(), sig));
    }

    @Test
    public void signEncryptAndReadPkcs7() throws Exception {
        SFCertificate sign = bindAndInstall("erin", PIN);
        // The encryption certificate paired with sign is installed with the same PIN.
        SFCertificate enc = (SFCertificate) installEnc(sign, PIN)[0];

        Object[] attached = call(r -> sign.signP7(DATA, PIN, false, "SM3", (s, e) -> put(r, s, e))); // not detached: content inside
        assertEquals(0, code(attached));
        assertSignatureOf(sign, (byte[]) attached[0], null);
        // SFPkcs7 parses the attached message; its content, its certificate set and verify() all
        // lead back to the signer.
        SFPkcs7 p7 = new SFPkcs7((byte[]) attached[0]);
        assertArrayEquals(DATA, p7.contentMessage());
        assertEquals(serials(sign), serials(p7.getCerts()));
        assertEquals(sign.getSerialNumber(), p7.verify().getSerialNumber());
        // In this overload, true makes the signature detached, so verify must be given DATA again.
        byte[] detached = (byte[]) call(r -> sign.signP7(DATA, PIN, true, (s, e) -> put(r, s, e)))[0];
        assertSignatureOf(sign, detached, DATA);
        assertEquals(sign.getSerialNumber(), new SFPkcs7(Base64.toBase64String(detached)).verify(DATA).getSerialNumber());
        // Verifying a detached signature against other content throws instead of returning a
        // certificate.
        assertThrows(CertApiException.class, () -> new SFPkcs7(detached).verify("other data".getBytes()));
        assertEquals(ERR_VERIFY_TOP_PIN, code(call(r -> sign.signP7(DATA, "654321", (s, e) -> put(r, s, e)))));

        // encryptRaw takes no PIN and no callback; only decryption asks for the PIN.
        byte[] cipher = enc.encryptRaw(DATA);
        assertEquals(ERR_VERIFY_TOP_PIN, code(call(r -> enc.decryptRaw(cipher, "654321", (d, e) -> put(r, d, e)))));
        assertArrayEquals(DATA, (byte[]) call(r -> enc.decryptRaw(cipher, PIN, (d, e) -> put(r, d, e)))[0]);
        // The enveloped message names the encryption certificate as its recipient, which
        // getEncCert returns.
        SFPkcs7 envelope = new SFPkcs7(enc.encryptP7(DATA));
        assertEquals(enc.getSerialNumber(), envelope.getEncCert().getSerialNumber());
        assertEquals(ERR_VERIFY_TOP_PIN, code(call(r -> envelope.decryptMessage(enc, "654321", (d, e) -> put(r, d, e)))));
        assertArrayEquals(DATA, (byte[]) call(r -> envelope.decryptMessage(enc, PIN, (d, e) -> put(r, d, e)))[0]);
        assertThrows(CertApiException.class, () -> new SFPkcs7("not a message"));
    }

    @Test
    public void certSetFilters() throws Exception {
        SFCertificate sign = bindAndInstall("frank", PIN);
        SFCertificate enc = (SFCertificate) installEnc(sign, PIN)[0];
        SFCertificate ca = new SFCertificate(Env.ca.caCert().getEncoded());
        // The first constructor argument is null and the certificates are given as Base64. Order
        // is kept, so index 1 is the encryption certificate.
        SFCertSet set = new SFCertSet(null, new String[]{sign.getBase64(), enc.getBase64(), ca.getBase64()});
        assertEquals(3, set.getSize());
        assertEquals(enc.getSerialNumber(), set.getCert(1).getSerialNumber());
        // Both user certificates have subject CN=topca; the CA certificate's subject differs.
        assertEquals(serials(sign, enc), serials(set.bySubject("CN=topca")));
        // The CA certificate matches the issuer filter too, because its issuer is its own name.
        assertEquals(serials(sign, enc, ca), serials(set.byIssuer("CN=Test CA,O=stubs")));
        assertEquals(serials(sign, enc, ca), serials(set.byValidity()));
        // Date 0 is the epoch, earlier than every notBefore, so nothing is valid then.
        assertEquals(0, set.byValidity(new Date(0)).getSize());
        // The int form takes a Bouncy Castle KeyUsage bit mask; keyEncipherment plus
        // dataEncipherment selects only enc.
        assertEquals(serials(enc), serials(set.byKeyUsage(KeyUsage.keyEncipherment | KeyUsage.dataEncipherment)));
        // The String form with keyCertSign and digitalSignature selects only the CA. sign is left
        // out because it carries digitalSignature alone.
        assertEquals(serials(ca), serials(set.byKeyUsage(new String[]{"keyCertSign", "digitalSignature"})));
        // forSign returns sign and the CA; forEncrypt returns enc alone.
        assertEquals(serials(sign, ca), serials(set.forSign()));
        assertEquals(serials(enc), serials(set.forEncrypt()));
        assertEquals(serials(sign), serials(set.bySerialnumber(sign.getSerialNumber())));
        assertEquals(0, set.bySubject("CN=nobody").getSize());
    }
}
