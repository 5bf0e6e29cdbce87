// Stand-in for a camera library's use-case mode.
package common;

public enum PreviewMode {
    PREVIEW
}
