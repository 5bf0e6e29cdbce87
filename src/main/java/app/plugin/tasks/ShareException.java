/*
 * Checked exception carrying a string error code alongside its message.
 */
package app.plugin.tasks;

public final class ShareException extends Exception {
    public final String code;

    public ShareException(String code, String message) {
        super(message);
        this.code = code;
    }
}
