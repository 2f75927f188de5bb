/*
 * Relays the QR code callback's string and CertApiException to a managed handler. The class
 * registers n_onResult with the Mono runtime when it loads, activates the managed peer on
 * construction, and forwards both onResult arguments unchanged.
 */
package torsalix;

public class AsyncHandleQrCodeCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRHandleQrCodeCallBack
{
/** @hide */
	public static final String __md_methods;
	static {
		// The single entry binds n_onResult with the signature (String, CertApiException)
		// returning void to the handler and invoker named after it.
		__md_methods = 
			"n_onResult:(Ljava/lang/String;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_lang_String_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRHandleQrCodeCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncHandleQrCodeCallBack, FlyApp.Android", AsyncHandleQrCodeCallBack.class, __md_methods);
	}


	public AsyncHandleQrCodeCallBack ()
	{
		super ();
		// Only a direct instance runs activation here; subclass instances skip this call.
		if (getClass () == AsyncHandleQrCodeCallBack.class) {
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncHandleQrCodeCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void onResult (java.lang.String p0, cn.galsara.topesa.CertApiException p1)
	{
		n_onResult (p0, p1);
	}

	private native void n_onResult (java.lang.String p0, cn.galsara.topesa.CertApiException p1);

	private java.util.ArrayList refList;
	/**
	 * Objects kept here stay reachable from this peer, and ArrayList allows repeated entries.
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
