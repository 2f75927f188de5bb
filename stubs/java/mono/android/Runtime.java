// Stand-in for mono.android.Runtime of the Mono for Android (Xamarin.Android) runtime. The real
// register() binds a Java peer class to its managed type and native methods; no managed code is
// here, so this one only records what each peer's static initialiser registers.
package mono.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Runtime {
    /** Managed type name ("Namespace.Type, Assembly") -> the Java peer class registered for it. */
    public static final Map<String, Class<?>> registered = Collections.synchronizedMap(new LinkedHashMap<String, Class<?>>());
    /** Java peer class -> its __md_methods list (native name, JNI signature, handler per line). */
    public static final Map<Class<?>, String> methods = Collections.synchronizedMap(new LinkedHashMap<Class<?>, String>());

    private Runtime() {
    }

    public static void register(String managedType, Class<?> javaClass, String nativeMethods) {
        registered.put(managedType, javaClass);
        methods.put(javaClass, nativeMethods);
    }
}
