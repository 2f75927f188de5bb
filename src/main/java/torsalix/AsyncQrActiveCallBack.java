/*
 * Passes the SDK's activation result, a string and a possibly null CertApiException, unchanged to
 * a native method that the static block binds to a managed handler through the Mono runtime.
 */
package torsalix;

public class AsyncQrActiveCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QrActiveCallBack
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResult:(Ljava/lang/String;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_lang_String_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQrActiveCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncQrActiveCallBack, FlyApp.Android", AsyncQrActiveCallBack.class, __md_methods);
	}


	/**
	 * This is a no-argument constructor; the empty signature string and empty array given to
	 * Activate match it.
	 */
	public AsyncQrActiveCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncQrActiveCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncQrActiveCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void onResult (java.lang.String p0, cn.galsara.topesa.CertApiException p1)
	{
		n_onResult (p0, p1);
	}

	private native void n_onResult (java.lang.String p0, cn.galsara.topesa.CertApiException p1);

	/**
	 * Created lazily on the first add and never set back to null, so it only grows until it is
	 * cleared.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
