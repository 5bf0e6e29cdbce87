// Stand-in for Gson internals: reflection helpers.
package reflection;

import java.lang.reflect.Constructor;

import access.AccessHelper;

public final class ReflectionHelper {
    public static AccessHelper accessHelper;

    private ReflectionHelper() {
    }

    public static String describe(Constructor constructor) {
        return null;
    }
}
