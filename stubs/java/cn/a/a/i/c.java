/* Stand-in for the outside crypto library's collection store; it is BouncyCastle's util.CollectionStore. */
package cn.a.a.i;

import org.bouncycastle.util.CollectionStore;

import java.util.Collection;

public class c<T> extends CollectionStore<T> {
    public c(Collection<T> items) {
        super(items);
    }
}
