// Stand-in for Gson's allocator strategy that calls ObjectStreamClass.newInstance with a
// constructor id.
package syrano;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ObjectStreamClassAllocator extends ObjectAllocator {
    private final int constructorId;
    private final Method newInstance;

    public ObjectStreamClassAllocator(int constructorId, Method newInstance) {
        this.constructorId = constructorId;
        this.newInstance = newInstance;
    }

    @Override
    public Object allocateInstance(Class cls) throws IllegalAccessException, InvocationTargetException {
        return newInstance.invoke(null, cls, constructorId);
    }
}
