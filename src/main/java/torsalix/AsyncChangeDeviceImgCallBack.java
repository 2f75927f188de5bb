/*
 * Hands a string, a byte array and a CertApiException from the device image callback to a managed
 * handler. The class registers its native method when loaded and activates its managed peer when
 * constructed. Each onResult call then forwards all three values to n_onResult.
 */
package torsalix;

public class AsyncChangeDeviceImgCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRChangeDeviceImgCallBack
{
/** @hide */
	public static final String __md_methods;
	static {
		// The single entry maps n_onResult with the signature (String, byte[], CertApiException)
		// to its handler; if onResult's parameters change, this signature must change too.
		__md_methods = 
			"n_onResult:(Ljava/lang/String;[BLcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_lang_String_arrayBLcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRChangeDeviceImgCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncChangeDeviceImgCallBack, FlyApp.Android", AsyncChangeDeviceImgCallBack.class, __md_methods);
	}


	public AsyncChangeDeviceImgCallBack ()
	{
		super ();
		if (getClass () == AsyncChangeDeviceImgCallBack.class) {
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncChangeDeviceImgCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * All three arguments, including the array reference, are passed on exactly as received, with
	 * no checks.
	 */
	public void onResult (java.lang.String p0, byte[] p1, cn.galsara.topesa.CertApiException p2)
	{
		n_onResult (p0, p1, p2);
	}

	private native void n_onResult (java.lang.String p0, byte[] p1, cn.galsara.topesa.CertApiException p2);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Calling this before any add does nothing, because the list is still null.
		if (refList != null)
			refList.clear ();
	}
}
