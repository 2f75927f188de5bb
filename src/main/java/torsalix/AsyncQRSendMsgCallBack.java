/*
 * Forwards the SDK's send-message result, two strings and a possibly null CertApiException, to a
 * native method; the static block registers that method with the Mono runtime before any instance
 * exists.
 */
package torsalix;

public class AsyncQRSendMsgCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRSendMsgCallBack
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResult:(Ljava/lang/String;Ljava/lang/String;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_lang_String_Ljava_lang_String_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRSendMsgCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncQRSendMsgCallBack, FlyApp.Android", AsyncQRSendMsgCallBack.class, __md_methods);
	}


	public AsyncQRSendMsgCallBack ()
	{
		super ();
		// Creates the managed peer for this instance
		if (getClass () == AsyncQRSendMsgCallBack.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncQRSendMsgCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Adds no logic of its own: the argument order p0, p1, p2 matches the signature registered in
	 * __md_methods, which is how the managed handler receives them.
	 */
	public void onResult (java.lang.String p0, java.lang.String p1, cn.galsara.topesa.CertApiException p2)
	{
		n_onResult (p0, p1, p2);
	}

	private native void n_onResult (java.lang.String p0, java.lang.String p1, cn.galsara.topesa.CertApiException p2);

	private java.util.ArrayList refList;
	/**
	 * Keeps each passed object referenced from Java; because the list is made on the first call,
	 * clearing before any add does nothing.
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
