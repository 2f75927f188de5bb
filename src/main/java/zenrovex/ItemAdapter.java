/*
 * RecyclerView adapter whose list logic lives in managed code. Each of the four adapter callbacks,
 * item count, holder creation, binding and recycling, forwards straight to a native stub. The
 * static block binds those stubs to managed handlers by name. The RecyclerView drives the calls:
 * it reads getItemCount, creates holders through onCreateViewHolder, fills them with
 * onBindViewHolder and reports reuse through onViewRecycled.
 */
package zenrovex;

public class ItemAdapter
	extends android.support.v7.widget.RecyclerView.Adapter
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Four entries, one per adapter callback, each naming the native stub, its JNI signature
		// and the managed handler getter.
		__md_methods = 
			"n_getItemCount:()I:GetGetItemCountHandler\n" +
			"n_onBindViewHolder:(Landroid/support/v7/widget/RecyclerView$ViewHolder;I)V:GetOnBindViewHolder_Landroid_support_v7_widget_RecyclerView_ViewHolder_IHandler\n" +
			"n_onCreateViewHolder:(Landroid/view/ViewGroup;I)Landroid/support/v7/widget/RecyclerView$ViewHolder;:GetOnCreateViewHolder_Landroid_view_ViewGroup_IHandler\n" +
			"n_onViewRecycled:(Landroid/support/v7/widget/RecyclerView$ViewHolder;)V:GetOnViewRecycled_Landroid_support_v7_widget_RecyclerView_ViewHolder_Handler\n" +
			"";
		// Binds this Java class to its managed counterpart
		mono.android.Runtime.register ("Com.Syncfusion.Carousel.ItemAdapter, Syncfusion.SfCarousel.XForms.Android", ItemAdapter.class, __md_methods);
	}


	public ItemAdapter ()
	{
		super ();
		// With no constructor arguments, the type signature string is empty and the argument array
		// has no elements.
		if (getClass () == ItemAdapter.class)
			mono.android.TypeManager.Activate ("Com.Syncfusion.Carousel.ItemAdapter, Syncfusion.SfCarousel.XForms.Android", "", this, new java.lang.Object[] {  });
	}

	@Override
	public int getItemCount ()
	{
		return n_getItemCount ();
	}

	private native int n_getItemCount ();


	@Override
	public void onBindViewHolder (android.support.v7.widget.RecyclerView.ViewHolder holder, int position)
	{
		n_onBindViewHolder (holder, position);
	}

	private native void n_onBindViewHolder (android.support.v7.widget.RecyclerView.ViewHolder holder, int position);


	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder (android.view.ViewGroup parent, int viewType)
	{
		return n_onCreateViewHolder (parent, viewType);
	}

	private native android.support.v7.widget.RecyclerView.ViewHolder n_onCreateViewHolder (android.view.ViewGroup parent, int viewType);


	@Override
	public void onViewRecycled (android.support.v7.widget.RecyclerView.ViewHolder holder)
	{
		n_onViewRecycled (holder);
	}

	private native void n_onViewRecycled (android.support.v7.widget.RecyclerView.ViewHolder holder);

	/**
	 * Holds strong references to objects added by the runtime, so they stay alive while this
	 * adapter is reachable, until monodroidClearReferences is called.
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
