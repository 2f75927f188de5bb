/*
 * Walks one user through the QR signing SDK: SMS activation, key binding, user selection,
 * enrollment, QR signing, raw signing, and a P7 encrypt and decrypt round trip. Every call goes
 * through step, which waits for the callback's values and stops at the first error, so later steps
 * can use values returned by earlier ones, such as the SMS uuid and the Base64 ciphertext.
 */
package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import cn.galsara.topesa.CertApiException;
import cn.telnono.QR.sdk.main.SFQRCodeSignSDK;
import com.zenlara.app.Config;
import sdktest.Env;

/**
 * README example: the QR-code signing SDK used as an app uses it, under Robolectric, against the two
 * stand-in servers, behind the licence check (Env sets what sdkInit leaves once the licence passes).
 * Run: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Each callback must store its values in r with the error last, which step relies on.
     */
    interface Call { void run(AtomicReference<Object[]> r); }

    /** Runs one SDK call, prints its results, and stops when the step reports an error (its last value). */
    static Object[] step(String name, Call call) throws Exception {
        AtomicReference<Object[]> r = new AtomicReference<>();
        call.run(r);
        Object[] out = Env.await(r);
        // The last element is always the error slot; a non-null one ends the run with its code in
        // hex.
        CertApiException error = (CertApiException) out[out.length - 1];
        if (error != null) throw new AssertionError(name + " failed: 0x" + Integer.toHexString(error.getErrCode()));
        // Prints the values without the error slot, cut to 80 characters with ... appended when
        // longer.
        String shown = Arrays.toString(Arrays.copyOf(out, out.length - 1));
        System.out.println(name + ": " + (shown.length() > 80 ? shown.substring(0, 80) + "..." : shown));
        return out;
    }

    @Test
    public void example() throws Exception {
        Env.qr(Config.KeyMode.kSFKeySplit);
        // nanoTime makes the user name new on each run.
        String user = "alice-" + System.nanoTime(), pin = "123456", admin = "admin-secret";
        Object[] sms = step("SMS code sent (phone, uuid)", r -> SFQRCodeSignSDK.sendMsgActiveCode(user, "device-1",
                (phone, uuid, e) -> r.set(new Object[]{phone, uuid, e})));
        // Uses the uuid at index 1 of the SMS step's result and the code Env.qr recorded for this
        // user.
        step("activated", r -> SFQRCodeSignSDK.messageActive(user, Env.qr.lastSmsCode(user), (String) sms[1],
                (u, e) -> r.set(new Object[]{u, e})));
        step("key bound", r -> SFQRCodeSignSDK.bindUser(user, admin, pin, e -> r.set(new Object[]{e})));
        step("user selected", r -> SFQRCodeSignSDK.setUser(user, e -> r.set(new Object[]{e})));
        Object[] certs = step("certificates (sign, enc)", r -> SFQRCodeSignSDK.enrollCertWithPin(user, pin, 365,
                (list, e) -> r.set(new Object[]{list, e})));
        String qr = Env.qr.qrSign(user, "contract #1".getBytes());
        step("QR code signed (P7)", r -> SFQRCodeSignSDK.signQRCode(qr, pin, (s, e) -> r.set(new Object[]{s, e})));
        step("msa_signRaw", r -> SFQRCodeSignSDK.msa_signRaw("hello".getBytes(), pin, "SM3",
                (s, e) -> r.set(new Object[]{s, e})));
        Object[] enc = step("msa_encryptP7", r -> SFQRCodeSignSDK.msa_encryptP7("secret".getBytes(), "SM4",
                (s, e) -> r.set(new Object[]{s, e})));
        // msa_encryptP7 returns Base64 text, decoded with flags 0 before it is passed to
        // msa_decryptP7.
        step("msa_decryptP7", r -> SFQRCodeSignSDK.msa_decryptP7(android.util.Base64.decode((String) enc[0], 0), pin,
                (s, e) -> r.set(new Object[]{s, e})));
    }
}
