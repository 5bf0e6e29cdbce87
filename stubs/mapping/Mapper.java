// Stand-in for Firebase messaging: a continuation that maps a key to a task.
package mapping;

public interface Mapper {
    Object apply(Object key);
}
