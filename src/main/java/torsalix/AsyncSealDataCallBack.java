/*
 * Passes the SDK's seal-data result, an ArrayList plus a possibly null CertApiException, to a
 * native method registered for a managed class, so the managed code receives both values
 * unchanged.
 */
package torsalix;

public class AsyncSealDataCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.SealDataCallBack
{
	public static final String __md_methods;
	static {
		// Unlike the list-based peers, the signature here uses java/util/ArrayList, matching the
		// concrete parameter type of onResult.
		__md_methods = 
			"n_onResult:(Ljava/util/ArrayList;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_util_ArrayList_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.ISealDataCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncSealDataCallBack, FlyApp.Android", AsyncSealDataCallBack.class, __md_methods);
	}


	public AsyncSealDataCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncSealDataCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncSealDataCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void onResult (java.util.ArrayList p0, cn.galsara.topesa.CertApiException p1)
	{
		n_onResult (p0, p1);
	}

	private native void n_onResult (java.util.ArrayList p0, cn.galsara.topesa.CertApiException p1);

	/**
	 * Keeps objects handed over by the runtime referenced from this peer until the next clear.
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
