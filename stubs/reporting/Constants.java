// Stand-in for a logging library's constant read while a report is built.
package reporting;

public final class Constants {
    public static int value;

    private Constants() {}
}
