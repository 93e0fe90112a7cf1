// Stand-in for the icepick 3.x runtime (not served): finds the generated <Class>$$Icepick injector by reflection.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Icepick {
    private static final Injector.Object<?> NONE = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<?>> INJECTORS = new HashMap<>();

    public static <T> void saveInstanceState(T target, Bundle state) {
        injector(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (state != null) injector(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> Injector.Object<T> injector(Class<?> cls) {
        Injector.Object<?> injector = INJECTORS.get(cls);
        if (injector == null) {
            String name = cls.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                injector = NONE;
            } else {
                try {
                    injector = (Injector.Object<?>) Class.forName(name + "$$Icepick", true, cls.getClassLoader()).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    injector = injector(cls.getSuperclass());
                }
            }
            INJECTORS.put(cls, injector);
        }
        return (Injector.Object<T>) injector;
    }
}
