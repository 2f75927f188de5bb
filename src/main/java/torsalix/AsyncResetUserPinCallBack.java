/*
 * Bridges the SDK's single-exception result callback to a managed class: onResult hands the
 * possibly null CertApiException to a native method that the static block registers with the Mono
 * runtime.
 */
package torsalix;

public class AsyncResetUserPinCallBack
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
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncResetUserPinCallBack, FlyApp.Android", AsyncResetUserPinCallBack.class, __md_methods);
	}


	/**
	 * When a subclass is being built the class check is false, and no activation happens in this
	 * constructor.
	 */
	public AsyncResetUserPinCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncResetUserPinCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncResetUserPinCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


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
	 * The null check covers a clear that comes before any add.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
