/*
 * Immutable holder that bundles a location repository, its options and an Android Context; the
 * constructor only stores the three references.
 */
package transport.backend;

import android.content.Context;

public final class ClientContext {
    public final LocationRepository repository;
    public final LocationOptions options;
    public final Context context;

    public ClientContext(LocationRepository repository, LocationOptions options, Context context) {
        this.repository = repository;
        this.options = options;
        this.context = context;
    }
}
