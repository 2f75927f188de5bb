/*
 * Forwards the one CertApiException from the common callback to managed code. Registration at
 * class load binds n_onResult, construction activates the managed peer, and onResult delegates its
 * argument unchanged.
 */
package torsalix;

public class AsyncIntiCallBack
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
		// This call supplies the managed type name and the method table built just above it.
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncIntiCallBack, FlyApp.Android", AsyncIntiCallBack.class, __md_methods);
	}


	public AsyncIntiCallBack ()
	{
		super ();
		if (getClass () == AsyncIntiCallBack.class) {
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncIntiCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void onResult (cn.galsara.topesa.CertApiException p0)
	{
		// No null or state checks are made before the native call.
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
		// The list stays allocated after clearing, so later adds go into the same list.
		if (refList != null)
			refList.clear ();
	}
}
