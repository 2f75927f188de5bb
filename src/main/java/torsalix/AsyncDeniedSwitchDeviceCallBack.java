/*
 * Routes a CertApiException-only callback into managed code. Class loading binds n_onResult
 * through the Mono runtime, the constructor activates the managed peer, and every onResult call is
 * forwarded to the native method.
 */
package torsalix;

public class AsyncDeniedSwitchDeviceCallBack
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
		// Registration runs once per class load, before the first constructor call.
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncDeniedSwitchDeviceCallBack, FlyApp.Android", AsyncDeniedSwitchDeviceCallBack.class, __md_methods);
	}


	public AsyncDeniedSwitchDeviceCallBack ()
	{
		super ();
		// Activation is limited to direct instances, so subclasses are left to handle it
		// themselves.
		if (getClass () == AsyncDeniedSwitchDeviceCallBack.class) {
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncDeniedSwitchDeviceCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void onResult (cn.galsara.topesa.CertApiException p0)
	{
		n_onResult (p0);
	}

	private native void n_onResult (cn.galsara.topesa.CertApiException p0);

	private java.util.ArrayList refList;
	/**
	 * Each call appends to the list, so the same object added twice is held twice until the list
	 * is cleared.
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
