/*
 * Implements the same activation callback interface as the string-result peers and forwards each
 * result, a string and a possibly null CertApiException, to a native method bound to its own
 * managed class.
 */
package torsalix;

public class AsyncQrCodeRecgCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QrActiveCallBack
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResult:(Ljava/lang/String;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_lang_String_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQrActiveCallBackInvoker, topmsa\n" +
			"";
		// Binds n_onResult to the handler and invoker named in __md_methods; the invoker is shared
		// with other peers of this interface, while the managed type name is this class's own.
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncQrCodeRecgCallBack, FlyApp.Android", AsyncQrCodeRecgCallBack.class, __md_methods);
	}


	public AsyncQrCodeRecgCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncQrCodeRecgCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncQrCodeRecgCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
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

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
