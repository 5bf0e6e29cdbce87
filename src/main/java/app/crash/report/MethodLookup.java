/*
 * Uses reflection to find a declared method named get, public or not, whose parameters accept the
 * given arguments. When a class has no such method, the search moves up the superclass chain.
 */
package app.crash.report;

import java.lang.reflect.Method;

public abstract class MethodLookup {
    public static Method findGetMethod(Class<?> klass, Object[] args) {
        Method fallback = null;
        for (Method m : klass.getDeclaredMethods()) {
            if (m.getName().equals("get")) {
                Class<?>[] params = m.getParameterTypes();
                // A get with no parameters matches only an empty argument array.
                if (params != null && params.length != 0) {
                    if (params.length != args.length) continue;
                    boolean match = true;
                    for (int i = 0; i < params.length; i++) {
                        Object arg = args[i];
                        // A null argument matches any parameter type. A primitive parameter never
                        // matches a boxed argument, because int.class is not assignable from
                        // Integer.
                        if (arg != null && !params[i].isAssignableFrom(arg.getClass())) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        fallback = m;
                        // The first match in getDeclaredMethods order wins, and the JDK does not
                        // guarantee that order.
                        break;
                    }
                } else if (args.length == 0) {
                    fallback = m;
                    break;
                }
            }
        }
        if (fallback != null) {
            return fallback;
        }

        // Only superclasses are searched, not interfaces; past Object the parent is null and the
        // result is null.
        Class<?> parent = klass.getSuperclass();
        if (parent != null) {
            return findGetMethod(parent, args);
        }
        return fallback;
    }
}
