// Stand-in for Play services: Preconditions.
package guard;

public class Guard {
    public static void checkNotEmpty(String value, String message) {
    }
}
