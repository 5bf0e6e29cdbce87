// Stand-in for Gson internals: the accessibility helper.
package access;

public class AccessHelper {
}
