/*
 * Delivers the SDK's certificate-list result, a list plus a possibly null CertApiException, to the
 * managed side by calling a native method that the Mono runtime registers on class load.
 */
package torsalix;

public class AsyncRecoveCertCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRGetCertListCallBack
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResult:(Ljava/util/List;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_util_List_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRGetCertListCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncRecoveCertCallBack, FlyApp.Android", AsyncRecoveCertCallBack.class, __md_methods);
	}


	public AsyncRecoveCertCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncRecoveCertCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncRecoveCertCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * No copy or check is made: the same list reference, null or empty included, reaches the
	 * native method.
	 */
	public void onResult (java.util.List p0, cn.galsara.topesa.CertApiException p1)
	{
		n_onResult (p0, p1);
	}

	private native void n_onResult (java.util.List p0, cn.galsara.topesa.CertApiException p1);

	/**
	 * References kept here stay reachable from Java until monodroidClearReferences runs;
	 * duplicates are stored again, as an ArrayList allows.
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
