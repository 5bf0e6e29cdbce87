// Stand-in for a logging library's zoom state kind.
package reporting;

public enum ZoomState {
}
