/*
 * Passes a string result and a CertApiException from the authentication callback to managed code.
 * Loading the class registers its method table with the Mono runtime, and the constructor
 * activates the managed peer. After that, every onResult call goes through the native n_onResult.
 */
package torsalix;

public class AsyncAuthenUserCallBack
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		cn.telnono.QR.sdk.callback.QRAuthenUserCallBack
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResult:(Ljava/lang/String;Lcn/galsara/topesa/CertApiException;)V:GetOnResult_Ljava_lang_String_Lcn_galsara_topesa_CertApiException_Handler:CN.Top.QR.Sdk.Callback.IQRAuthenUserCallBackInvoker, topmsa\n" +
			"";
		// Runs once when the class loads, so the binding exists before any onResult call can reach
		// n_onResult.
		mono.android.Runtime.register ("FlyApp.Droid.Callback.AsyncAuthenUserCallBack, FlyApp.Android", AsyncAuthenUserCallBack.class, __md_methods);
	}


	public AsyncAuthenUserCallBack ()
	{
		super ();
		// Only an instance of exactly this class is activated here, with an empty constructor
		// signature and no arguments; a subclass instance skips this call.
		if (getClass () == AsyncAuthenUserCallBack.class) {
			mono.android.TypeManager.Activate ("FlyApp.Droid.Callback.AsyncAuthenUserCallBack, FlyApp.Android", "", this, new java.lang.Object[] {  });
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
		// The list is created on first use; duplicates and nulls are kept, since ArrayList accepts
		// both.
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
