// Stand-in for a camera library's shared default values.
package common;

public final class Constants {
    public static final Constants DEFAULT = new Constants();

    private Constants() {}
}
