// Stand-in for mono.android.TypeManager of the Mono for Android (Xamarin.Android) runtime. The real
// Activate() creates the managed object behind a Java peer that Java code constructed; no managed
// code is here, so this one only records each activation.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TypeManager {

    /** One call of Activate, as the peer's constructor made it. */
    public static final class Activation {
        public final String typeName;
        public final String signature;
        public final Object instance;
        public final Object[] args;

        Activation(String typeName, String signature, Object instance, Object[] args) {
            this.typeName = typeName;
            this.signature = signature;
            this.instance = instance;
            this.args = args;
        }
    }

    /** Every activation, in order. */
    public static final List<Activation> activated = Collections.synchronizedList(new ArrayList<Activation>());

    private TypeManager() {
    }

    /**
     * @param typeName  managed type ("Namespace.Type, Assembly")
     * @param signature managed constructor parameter types, ':'-separated ("" for none)
     */
    public static void Activate(String typeName, String signature, Object instance, Object[] args) {
        activated.add(new Activation(typeName, signature, instance, args));
    }
}
