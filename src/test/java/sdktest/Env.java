package sdktest;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.security.Security;
import java.util.concurrent.atomic.AtomicReference;

import cn.b.c.d.y;
import cn.galsara.topesa.TCA;
import cn.telnono.QR.sdk.util.AppContext;
import cn.telnono.QR.sdk.util.EncryptedPrefs;
import cn.telnono.QR.sdk.util.SdkPrefs;
import com.zenlara.app.Config;
import com.zenlara.client.SFTCA;
import com.zenlara.utils.DeviceIdUtil;
import stubs.server.CcsServer;
import stubs.server.QrServer;
import stubs.server.TestCa;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test environment: the two stand-in servers (started once per JVM, since both ApiUrls classes read
 * their base URL once), and the state that SFTCA.initialize and sdkInit leave once the licence passes.
 * No licence string is made: tests begin behind the licence check.
 */
public final class Env {
    public static TestCa ca;
    public static CcsServer ccs;
    public static QrServer qr;

    private static synchronized void servers() {
        if (ccs == null) {
            ca = new TestCa();
            ccs = new CcsServer(ca);
            ccs.start();
            qr = new QrServer(ca, ccs);
            qr.start();
        }
    }

    /** What SFTCA.initialize leaves after its licence passes, and the cooperative server's address. */
    public static Context ca(Config.KeyMode keyMode, Config.PinMode pinMode) throws Exception {
        servers();
        Context context = RuntimeEnvironment.getApplication();
        Config.setAppContext(context);
        Config.deviceId = DeviceIdUtil.getOrCreateId();
        Config.cachedPinKey = context.getPackageName();
        Config.currentUserId = null;
        Config.keyMode = keyMode;
        Config.pinMode = pinMode;
        Security.addProvider(y.a_3);
        TCA.config("{\"license\":\"\"}", context);
        SFTCA.cooperateConfig(ccs.baseUrl(), "");
        return context;
    }

    /** What sdkInit leaves after its licence passes (key mode 1 also takes the ccsInit answer, as above). */
    public static Context qr(Config.KeyMode keyMode) throws Exception {
        Context context = ca(keyMode, Config.PinMode.kSFInputPin);
        AppContext.setContext(context);
        // the SDK keeps its prefs in a static field, past the fresh app of each test: empty them as a new app has them
        EncryptedPrefs.getPrefs(context).edit().clear().commit();
        SdkPrefs.setServerUrl(qr.baseUrl());
        SdkPrefs.setServerCert(qr.qrSignerCertBase64());
        AppContext.serverCert = qr.qrSignerCertBase64();
        AppContext.initialized = true;
        return context;
    }

    /** Runs the main looper until a callback has put a value into the reference (30 s at most). */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (ref.get() == null) throw new AssertionError("no callback");
        return ref.get();
    }
}
