/*
 * Connects the decrypt callback, which delivers a string and a CertApiException, to managed code.
 * The Mono runtime registers n_onResult when the class loads, and construction activates the
 * managed peer. onResult forwards both values unchanged.
 */
package torsalix;

public class AsyncDecryptCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRDencryptCallBack
{
/** @hide */
	public static final String __md_methods;
	static {
		// One entry ties n_onResult with the signature (String, CertApiException) returning void
		// to its handler and invoker.
		__md_methods = 
			"n_onResult:(Ljava/lang/String;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_lang_String_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRDencryptCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncDecryptCallBack, FlyApp.Android", AsyncDecryptCallBack.class, __md_methods);
	}


	public AsyncDecryptCallBack ()
	{
		super ();
		if (getClass () == AsyncDecryptCallBack.class) {
			// Activation takes an empty signature and an empty argument array, matching this
			// class's no-argument constructor.
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncDecryptCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void onResult (java.lang.String p0, cn.galsara.topesa.CertApiException p1)
	{
		n_onResult (p0, p1);
	}

	private native void n_onResult (java.lang.String p0, cn.galsara.topesa.CertApiException p1);

	private java.util.ArrayList refList;
	/**
	 * Adds obj to refList, creating the list on the first call; this is one of the two
	 * reference-tracking methods that IGCUserPeer requires.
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
