// Stand-in for Gson's last allocator strategy, used when the runtime offers none.
package syrano;

public final class DefaultObjectAllocator extends ObjectAllocator {
    @Override
    public Object allocateInstance(Class cls) {
        throw new UnsupportedOperationException("Cannot allocate " + cls);
    }
}
