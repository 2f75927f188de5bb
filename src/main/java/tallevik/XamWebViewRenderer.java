/*
 * Second web view renderer over the same crc643f46942d9dd1fff9 base class, registered under its
 * own managed type name. The static block binds the class once at load. Every constructor forwards
 * its arguments to the matching superclass constructor and then activates the managed peer with an
 * assembly-qualified type list that matches those arguments.
 */
package tallevik;

public class XamWebViewRenderer
	extends crc643f46942d9dd1fff9.WebViewRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// An empty method list registers no native overrides, so only the superclass behaviour and
		// the reference-tracking hooks apply.
		__md_methods = 
			"";
		// Binds this Java class to its managed counterpart
		mono.android.Runtime.register ("FlyApp.Droid.Renderer.XamWebViewRenderer, FlyApp.Android", XamWebViewRenderer.class, __md_methods);
	}


	public XamWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The comparison is false for subclasses, so a subclass instance does not get a peer of
		// this managed type from this constructor.
		if (getClass () == XamWebViewRenderer.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Renderer.XamWebViewRenderer, FlyApp.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public XamWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == XamWebViewRenderer.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Renderer.XamWebViewRenderer, FlyApp.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public XamWebViewRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == XamWebViewRenderer.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Renderer.XamWebViewRenderer, FlyApp.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	/**
	 * Stays null until the first add; clearing empties the list but keeps the list object for
	 * later adds.
	 */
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
