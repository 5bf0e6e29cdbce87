// Stand-in for Gson's allocator strategy that calls Unsafe.allocateInstance.
package syrano;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class UnsafeObjectAllocator extends ObjectAllocator {
    private final Object unsafe;
    private final Method allocate;

    public UnsafeObjectAllocator(Object unsafe, Method allocate) {
        this.unsafe = unsafe;
        this.allocate = allocate;
    }

    @Override
    public Object allocateInstance(Class cls) throws IllegalAccessException, InvocationTargetException {
        return allocate.invoke(unsafe, cls);
    }
}
