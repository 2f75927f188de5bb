/*
 * Relays the single CertApiException of the common callback to a managed handler. Class loading
 * registers the method table with the Mono runtime, construction activates the managed peer, and
 * then onResult forwards to n_onResult.
 */
package torsalix;

public class AsyncAuthorizeSwitchDeviceCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRCommonCallBack
{
/** @hide */
	public static final String __md_methods;
	static {
		// One newline-terminated entry pairs n_onResult and its JNI signature, taking a
		// CertApiException and returning void, with the managed handler and invoker type that
		// receive it.
		__md_methods = 
			"n_onResult:(Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRCommonCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncAuthorizeSwitchDeviceCallBack, FlyApp.Android", AsyncAuthorizeSwitchDeviceCallBack.class, __md_methods);
	}


	public AsyncAuthorizeSwitchDeviceCallBack ()
	{
		super ();
		// The exact-class test limits activation to direct instances; a subclass instance does not
		// activate this managed type here.
		if (getClass () == AsyncAuthorizeSwitchDeviceCallBack.class) {
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncAuthorizeSwitchDeviceCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void onResult (cn.galsara.topesa.CertApiException p0)
	{
		n_onResult (p0);
	}

	private native void n_onResult (cn.galsara.topesa.CertApiException p0);

	private java.util.ArrayList refList;
	/**
	 * Objects held in refList stay reachable from this peer until monodroidClearReferences empties
	 * the list.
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
