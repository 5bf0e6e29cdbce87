/*
 * Picks, once at class-load time, the first of three reflective allocation hooks that this runtime
 * exposes, falls back to DefaultObjectAllocator, and shares the choice through INSTANCE. Callers
 * only use allocateInstance on that single instance, and each subclass wraps the handle found
 * below.
 */
package syrano;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ObjectAllocator
 {
public static final ObjectAllocator INSTANCE;

// Picks the first instantiation strategy that this runtime supports.
static {
    ObjectAllocator objectAllocator;
    try {
        // First choice is sun.misc.Unsafe: its theUnsafe singleton is read through a private
        // field, and its allocateInstance(Class) method is kept for the subclass; any exception
        // moves on to the next choice.
        Class cls = Class.forName("sun.misc.Unsafe");
        Field declaredField = cls.getDeclaredField("theUnsafe");
        declaredField.setAccessible(true);
        Object obj = declaredField.get(null);
        Method method = cls.getMethod("allocateInstance", Class.class);
        objectAllocator = new UnsafeObjectAllocator(obj, method);
    } catch (Exception unused) {
        try {
            // Second choice uses ObjectStreamClass's hidden getConstructorId and
            // newInstance(Class, int); the id is looked up once, for Object.class, and stored with
            // the newInstance method.
            Method declaredMethod = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
            declaredMethod.setAccessible(true);
            int intValue = ((Integer) declaredMethod.invoke(null, Object.class)).intValue();
            Method declaredMethod2 = ObjectStreamClass.class.getDeclaredMethod("newInstance", Class.class, Integer.TYPE);
            declaredMethod2.setAccessible(true);
            objectAllocator = new ObjectStreamClassAllocator(intValue, declaredMethod2);
        } catch (Exception unused2) {
            try {
                // Third choice is ObjectInputStream's private newInstance(Class, Class), made
                // accessible before it is stored.
                Method declaredMethod3 = ObjectInputStream.class.getDeclaredMethod("newInstance", Class.class, Class.class);
                declaredMethod3.setAccessible(true);
                objectAllocator = new ObjectInputStreamAllocator(declaredMethod3);
            } catch (Exception unused3) {
                // If all three lookups throw, DefaultObjectAllocator is used, and the earlier
                // exceptions are discarded without being logged.
                objectAllocator = new DefaultObjectAllocator();
            }
        }
    }
    // Assigned exactly once, so every caller shares the strategy found during class
    // initialization.
    INSTANCE = objectAllocator;
}

/**
 * Declared to throw IllegalAccessException and InvocationTargetException, so callers have to
 * handle both whichever strategy was chosen.
 */
public abstract Object allocateInstance(Class cls) throws IllegalAccessException, InvocationTargetException;
 }
