/*
 * Android web view renderer, extending WebViewRenderer from package crc643f46942d9dd1fff9, whose
 * instances are paired with a managed .NET object of the type named in its strings. The static
 * block registers the class once when it is loaded. Each constructor builds the Java superclass
 * first and then asks the runtime to create the managed peer.
 */
package tallevik;

public class PayWebRenderer
	extends crc643f46942d9dd1fff9.WebViewRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The list is empty, so no method in this class is routed to managed code through a native
		// stub.
		__md_methods = 
			"";
		// Binds this Java class to its managed counterpart
		mono.android.Runtime.register ("FlyApp.Droid.Renderer.PayWebRenderer, FlyApp.Android", PayWebRenderer.class, __md_methods);
	}


	public PayWebRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The peer is activated only when this exact class is instantiated; for subclass instances
		// this step is skipped here.
		if (getClass () == PayWebRenderer.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Renderer.PayWebRenderer, FlyApp.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public PayWebRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == PayWebRenderer.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Renderer.PayWebRenderer, FlyApp.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public PayWebRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == PayWebRenderer.class)
			mono.android.TypeManager.Activate ("FlyApp.Droid.Renderer.PayWebRenderer, FlyApp.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	/**
	 * Created on the first add and holding strong Java references, so each added object stays
	 * reachable until the list is cleared.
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
