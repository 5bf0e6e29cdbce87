/*
 * Two process-wide mutable boolean switches that start out false.
 */
package app.crash.report;

public abstract class FeatureFlags {
    public static boolean flagOne = false;
    public static boolean flagTwo = false;
}
