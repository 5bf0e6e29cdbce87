// Stand-in for the Alipay security SDK's factory of config data tasks.
package executor;

import android.content.Context;

import request.RequestContext;

public final class DataTaskFactory {
    public final Context context;
    public final RequestContext request;
    public final int kind;

    public DataTaskFactory(Context context, RequestContext request, int kind) {
        this.context = context;
        this.request = request;
        this.kind = kind;
    }
}
