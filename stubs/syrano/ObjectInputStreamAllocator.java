// Stand-in for Gson's allocator strategy that calls ObjectInputStream.newInstance.
package syrano;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ObjectInputStreamAllocator extends ObjectAllocator {
    private final Method newInstance;

    public ObjectInputStreamAllocator(Method newInstance) {
        this.newInstance = newInstance;
    }

    @Override
    public Object allocateInstance(Class cls) throws IllegalAccessException, InvocationTargetException {
        return newInstance.invoke(null, cls, Object.class);
    }
}
