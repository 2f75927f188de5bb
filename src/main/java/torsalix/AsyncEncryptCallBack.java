/*
 * Links the encrypt callback's string result and CertApiException to a managed handler. The static
 * block registers n_onResult, the constructor brings up the managed peer, and onResult passes both
 * arguments through unchanged.
 */
package torsalix;

public class AsyncEncryptCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QREncryptCallBack
{
/** @hide */
	public static final String __md_methods;
	static {
		// The signature (String, CertApiException) returning void must match the native
		// declaration below, or the binding will not line up.
		__md_methods = 
			"n_onResult:(Ljava/lang/String;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_lang_String_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQREncryptCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncEncryptCallBack, FlyApp.Android", AsyncEncryptCallBack.class, __md_methods);
	}


	public AsyncEncryptCallBack ()
	{
		super ();
		if (getClass () == AsyncEncryptCallBack.class) {
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncEncryptCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void onResult (java.lang.String p0, cn.galsara.topesa.CertApiException p1)
	{
		// Performs no work of its own; the managed handler bound at registration receives the
		// values.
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
	 * Empties the list when one exists and does nothing on a fresh instance.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
