/*
 * Sends the common callback's CertApiException to a managed handler. The static initializer
 * registers the native binding, the constructor activates the peer only for exact instances, and
 * onResult relays its one argument to n_onResult.
 */
package torsalix;

public class AsyncChangeUserPinCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRCommonCallBack
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResult:(Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRCommonCallBackInvoker, topmsa\n" +
			"";
		// The type name string given here must match the managed type that the
		// TypeManager.Activate call below names.
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncChangeUserPinCallBack, FlyApp.Android", AsyncChangeUserPinCallBack.class, __md_methods);
	}


	public AsyncChangeUserPinCallBack ()
	{
		super ();
		if (getClass () == AsyncChangeUserPinCallBack.class) {
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncChangeUserPinCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void onResult (cn.galsara.topesa.CertApiException p0)
	{
		// Delegates directly to n_onResult, which runs the managed handler registered at class
		// load.
		n_onResult (p0);
	}

	private native void n_onResult (cn.galsara.topesa.CertApiException p0);

	private java.util.ArrayList refList;
	/**
	 * Added objects stay referenced by this instance until they are cleared.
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
