// Stand-in for mono.android.IGCUserPeer of the Mono for Android (Xamarin.Android) runtime: the
// interface every Java peer of a managed object implements so that the managed side can keep Java
// objects reachable. Only the two members the peers in torsalix, tallevik and zenrovex implement.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
