/*
 * Android WebViewClient whose URL-loading decision is made in managed code.
 * shouldOverrideUrlLoading forwards to a native method that the runtime binds through the
 * registration string in the static block. The constructors create the managed peer, and refList
 * keeps added objects reachable.
 */
package tallevik;

public class WebViewClient
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// One newline-terminated entry per bound method: the native name, a JNI signature taking a
		// WebView and a String and returning boolean, and the managed handler getter.
		__md_methods = 
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Ljava/lang/String;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"";
		// Binds this Java class to its managed counterpart
		mono.android.Runtime.register ("FlyApp.Droid.Renderer.WebViewClient, FlyApp.Android", WebViewClient.class, __md_methods);
	}


	public WebViewClient ()
	{
		super ();
		if (getClass () == WebViewClient.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Renderer.WebViewClient, FlyApp.Android", "", this, new java.lang.Object[] {  });
	}


	public WebViewClient (android.content.Context context)
	{
		super ();
		// The context is passed only to the managed constructor, because the Java superclass
		// constructor called here takes no arguments.
		if (getClass () == WebViewClient.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Renderer.WebViewClient, FlyApp.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	@Override
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url)
	{
		return n_shouldOverrideUrlLoading (view, url);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
