/*
 * Receives the SDK's certificate-info result, a list plus a possibly null CertApiException, and
 * passes both untouched to a native method that the Mono runtime links to a managed class on load.
 */
package torsalix;

public class AsyncQRGetCertInfoCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRGetCertInfoCallBack
{
	public static final String __md_methods;
	static {
		// Each line names the native method, its JNI signature, the managed handler and the
		// invoker type, joined by colons; here one entry covers n_onResult.
		__md_methods = 
			"n_onResult:(Ljava/util/List;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_util_List_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRGetCertInfoCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncQRGetCertInfoCallBack, FlyApp.Android", AsyncQRGetCertInfoCallBack.class, __md_methods);
	}


	/**
	 * Only the exact class activates here, so when a subclass is being built the check is false
	 * and no activation happens in this constructor.
	 */
	public AsyncQRGetCertInfoCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncQRGetCertInfoCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncQRGetCertInfoCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void onResult (java.util.List p0, cn.galsara.topesa.CertApiException p1)
	{
		n_onResult (p0, p1);
	}

	private native void n_onResult (java.util.List p0, cn.galsara.topesa.CertApiException p1);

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
