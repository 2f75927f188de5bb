/*
 * Forwards a raw List and a CertApiException from the certificate list callback to managed code.
 * On class load, n_onResult is registered with the Mono runtime, and on construction the managed
 * peer is activated. onResult then passes both arguments to the native method.
 */
package torsalix;

public class AsyncEnrollCertCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRGetCertListCallBack
{
/** @hide */
	public static final String __md_methods;
	static {
		// The entry uses the signature (java.util.List, CertApiException) returning void, naming
		// the certificate list invoker type.
		__md_methods = 
			"n_onResult:(Ljava/util/List;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_util_List_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRGetCertListCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncEnrollCertCallBack, FlyApp.Android", AsyncEnrollCertCallBack.class, __md_methods);
	}


	public AsyncEnrollCertCallBack ()
	{
		super ();
		if (getClass () == AsyncEnrollCertCallBack.class) {
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncEnrollCertCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The list is untyped and is passed on by reference, with nothing checked or copied here.
	 */
	public void onResult (java.util.List p0, cn.galsara.topesa.CertApiException p1)
	{
		n_onResult (p0, p1);
	}

	private native void n_onResult (java.util.List p0, cn.galsara.topesa.CertApiException p1);

	private java.util.ArrayList refList;
	/**
	 * The first call creates refList; later calls only append to it.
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
