// Stand-in for ML Kit's task failure.
package failure;

public class TaskFailedException extends Exception {
    public TaskFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
