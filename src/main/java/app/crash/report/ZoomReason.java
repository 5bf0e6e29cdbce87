package app.crash.report;

/**
 * Why a scanner camera's zoom changed; it is kept with the zoom and logged with the scan request.
 */
public enum ZoomReason {
    /** The auto-zoom went back to 1x after the camera was idle long enough. */
    SCANNER_AUTO_ZOOM_AUTO_RESET
}
