/*
 * Forwards a CertApiException-only callback result into managed code. The static block binds
 * n_onResult through the Mono runtime, the constructor starts the managed peer, and onResult
 * delegates to the native method with its argument unchanged.
 */
package torsalix;

public class AsyncBindUserCallBack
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
		// Registration happens at class load, ahead of any construction, under the managed type
		// name given here.
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncBindUserCallBack, FlyApp.Android", AsyncBindUserCallBack.class, __md_methods);
	}


	public AsyncBindUserCallBack ()
	{
		super ();
		if (getClass () == AsyncBindUserCallBack.class) {
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncBindUserCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void onResult (cn.galsara.topesa.CertApiException p0)
	{
		// The argument is passed through without inspection, so a null exception reaches the
		// managed handler as null.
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

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it allocated; a later add reuses it.
		if (refList != null)
			refList.clear ();
	}
}
