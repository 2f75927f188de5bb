/*
 * Relays the SDK's common result callback, a single possibly null CertApiException, to a native
 * method that the Mono runtime binds to a managed class once the class initialises.
 */
package torsalix;

public class AsyncSetPasswordCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRCommonCallBack
{
	public static final String __md_methods;
	static {
		// There is one colon-separated entry per method: native name, JNI signature, handler name
		// and invoker type, ending in a newline.
		__md_methods = 
			"n_onResult:(Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRCommonCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncSetPasswordCallBack, FlyApp.Android", AsyncSetPasswordCallBack.class, __md_methods);
	}


	public AsyncSetPasswordCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncSetPasswordCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncSetPasswordCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void onResult (cn.galsara.topesa.CertApiException p0)
	{
		n_onResult (p0);
	}

	private native void n_onResult (cn.galsara.topesa.CertApiException p0);

	private java.util.ArrayList refList;
	/**
	 * The list is created only when the first object arrives.
	 */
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
