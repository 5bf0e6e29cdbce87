// Stand-in for the Alipay security SDK's factory of cached config tasks.
package executor;

import android.content.Context;

public final class CachedTaskFactory {
    public final Context context;
    public final int kind;

    public CachedTaskFactory(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
