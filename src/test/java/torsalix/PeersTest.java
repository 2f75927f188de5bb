package torsalix;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.telnono.QR.sdk.main.SFQRCodeSignSDK;
import mono.android.Runtime;
import mono.android.TypeManager;
import tallevik.PayWebRenderer;
import tallevik.WebViewClient;
import tallevik.XamWebViewRenderer;
import zenrovex.ItemAdapter;

import static org.junit.Assert.*;

/** The hosting app's Java peers load, register and activate their managed types through the Mono stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeersTest {

    private static TypeManager.Activation activationOf(Object peer) {
        for (TypeManager.Activation a : TypeManager.activated) {
            if (a.instance == peer) return a;
        }
        throw new AssertionError("not activated: " + peer);
    }

    @Test
    public void callbackPeersRegisterActivateAndReceiveSdkResults() throws Exception {
        String[] names = new File("src/main/java/torsalix").list();
        assertEquals(24, names.length);
        for (String name : names) {
            Class<?> c = Class.forName("torsalix." + name.replace(".java", ""));
            Object peer = c.getConstructor().newInstance();
            assertTrue(Runtime.registered.containsValue(c));
            assertTrue(activationOf(peer).typeName.startsWith("FlyApp.Droid.Callback." + c.getSimpleName() + ","));
        }
        // The SDK hands its result to the peer, which passes it on to the managed side (not here).
        try {
            SFQRCodeSignSDK.sdkInit(Robolectric.buildActivity(Activity.class).get(), "", "", "", new AsyncIntiCallBack());
            fail();
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage().contains("n_onResult"));
        }
    }

    @Test
    public void webViewRenderersAndCarouselAdapterActivate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayWebRenderer pay = new PayWebRenderer(activity);
        XamWebViewRenderer xam = new XamWebViewRenderer(activity, null);
        WebViewClient client = new WebViewClient(activity);
        new WebView(activity).setWebViewClient(client);
        assertSame(activity, activationOf(pay).args[0]);
        assertEquals(2, activationOf(xam).args.length);
        assertSame(activity, activationOf(client).args[0]);

        ItemAdapter adapter = new ItemAdapter();
        new RecyclerView(activity).setAdapter(adapter);
        assertTrue(activationOf(adapter).typeName.startsWith("Com.Syncfusion.Carousel.ItemAdapter,"));
    }
}
