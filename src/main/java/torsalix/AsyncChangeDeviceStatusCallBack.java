/*
 * Carries a string and a CertApiException from the device status callback into managed code. Class
 * loading registers n_onResult with the Mono runtime, and the constructor activates the managed
 * counterpart. onResult then forwards both values to that native method.
 */
package torsalix;

public class AsyncChangeDeviceStatusCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRChangeDeviceStatusCallBack
{
/** @hide */
	public static final String __md_methods;
	static {
		// Lists one native method with the signature (String, CertApiException) returning void,
		// bound to the handler name that follows it.
		__md_methods = 
			"n_onResult:(Ljava/lang/String;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_lang_String_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRChangeDeviceStatusCallBackInvoker, topmsa\n" +
			"";
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncChangeDeviceStatusCallBack, FlyApp.Android", AsyncChangeDeviceStatusCallBack.class, __md_methods);
	}


	public AsyncChangeDeviceStatusCallBack ()
	{
		super ();
		// A subclass instance fails this exact-class check and skips activation here.
		if (getClass () == AsyncChangeDeviceStatusCallBack.class) {
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncChangeDeviceStatusCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void onResult (java.lang.String p0, cn.galsara.topesa.CertApiException p1)
	{
		n_onResult (p0, p1);
	}

	private native void n_onResult (java.lang.String p0, cn.galsara.topesa.CertApiException p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazy creation means an instance that never gains a reference allocates no list.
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
