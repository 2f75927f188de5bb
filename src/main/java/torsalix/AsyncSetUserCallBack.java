/*
 * Sends the SDK's common result, a single possibly null CertApiException, on to a managed class by
 * calling a native method that the static block registers with the Mono runtime.
 */
package torsalix;

public class AsyncSetUserCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRCommonCallBack
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResult:(Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRCommonCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncSetUserCallBack, FlyApp.Android", AsyncSetUserCallBack.class, __md_methods);
	}


	public AsyncSetUserCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncSetUserCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncSetUserCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Runs on whatever thread the SDK uses for the callback; the native call takes place on that
	 * same thread.
	 */
	public void onResult (cn.galsara.topesa.CertApiException p0)
	{
		n_onResult (p0);
	}

	private native void n_onResult (cn.galsara.topesa.CertApiException p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clears the held references but keeps the list for later adds.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
