// Stand-in for a Firebase deferred value.
package deferred;

public interface Deferred {
    void complete(Object value);
}
