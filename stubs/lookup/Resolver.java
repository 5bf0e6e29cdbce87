// Stand-in for Firebase messaging: looks up a pending request.
package lookup;

public interface Resolver {
    Object resolve(Object key);
}
