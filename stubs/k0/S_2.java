// Stand-in for androidx.core: WindowInsetsCompat (renamed): its implementation and system-bar insets.
package k0;

public class S_2 {
    public Impl a;

    public static class Impl {
        public Insets j() {
            return new Insets();
        }
    }

    public static class Insets {
        public int a, b, c, d;
    }
}
