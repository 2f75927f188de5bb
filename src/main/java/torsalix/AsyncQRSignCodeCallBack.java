/*
 * Relays the SDK's sign-code result, a string and a possibly null CertApiException, to the managed
 * side through a native method registered with the Mono runtime when the class initialises.
 */
package torsalix;

public class AsyncQRSignCodeCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRSignCodeCallBack
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResult:(Ljava/lang/String;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_lang_String_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRSignCodeCallBackInvoker, topmsa\n" +
			"";
		// Runs once per class load, so the binding of n_onResult is in place before the first
		// constructor call.
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncQRSignCodeCallBack, FlyApp.Android", AsyncQRSignCodeCallBack.class, __md_methods);
	}


	public AsyncQRSignCodeCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncQRSignCodeCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncQRSignCodeCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void onResult (java.lang.String p0, cn.galsara.topesa.CertApiException p1)
	{
		n_onResult (p0, p1);
	}

	private native void n_onResult (java.lang.String p0, cn.galsara.topesa.CertApiException p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list without dropping it, releasing the held objects while the next add reuses
	 * the same list.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
