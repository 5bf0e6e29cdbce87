/*
 * Closes a resource after a failure so that a close error cannot replace the original one, and
 * lets any other throwable escape unchecked.
 */
package app.crash.report;

import java.io.Closeable;
import kotlin.ExceptionsKt;

public abstract class Closeables {

    public static final void closeWithSuppressed(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                // With no earlier failure, a close error simply propagates to the caller.
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable suppressed) {
                    // The close error is attached to the earlier cause and not thrown; the cause
                    // itself is not rethrown here.
                    ExceptionsKt.addSuppressed(cause, suppressed);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The generic throws T lets a checked exception such as IOException escape without a throws
     * clause, because the cast is erased and never fails.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
