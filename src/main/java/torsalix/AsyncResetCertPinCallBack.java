/*
 * Forwards the SDK's common callback, which carries only a possibly null CertApiException, to a
 * native method bound by the Mono runtime to a managed class when this class loads.
 */
package torsalix;

public class AsyncResetCertPinCallBack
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
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncResetCertPinCallBack, FlyApp.Android", AsyncResetCertPinCallBack.class, __md_methods);
	}


	public AsyncResetCertPinCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncResetCertPinCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncResetCertPinCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Whatever exception reference arrives, null included, goes to the native method unchanged.
	 */
	public void onResult (cn.galsara.topesa.CertApiException p0)
	{
		n_onResult (p0);
	}

	private native void n_onResult (cn.galsara.topesa.CertApiException p0);

	private java.util.ArrayList refList;
	/**
	 * Creates the list on first use and appends without checking for duplicates.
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
