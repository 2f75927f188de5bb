/*
 * Hands results from the SDK's common callback to a managed class: onResult forwards its exception
 * argument, possibly null, straight to a native method that the Mono runtime binds when the class
 * loads.
 */
package torsalix;

public class AsyncMakeSignSealCallBack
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
		// This must run before any n_onResult call, since it binds the native method to the
		// managed handler named in __md_methods.
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncMakeSignSealCallBack, FlyApp.Android", AsyncMakeSignSealCallBack.class, __md_methods);
	}


	public AsyncMakeSignSealCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncMakeSignSealCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncMakeSignSealCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void onResult (cn.galsara.topesa.CertApiException p0)
	{
		n_onResult (p0);
	}

	private native void n_onResult (cn.galsara.topesa.CertApiException p0);

	/**
	 * Holds objects strongly so they stay reachable while the peer lives; the list is created on
	 * the first add and emptied but kept by clear.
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
