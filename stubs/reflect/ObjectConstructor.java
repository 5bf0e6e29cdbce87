// Stand-in for Gson internals: an object constructor.
package reflect;

public interface ObjectConstructor {
    Object construct();
}
