/*
 * Function1 that takes a result map and answers the owning LivenessHolder's request on the UI
 * thread, tagged with the request id captured at construction.
 */
package app.plugin.tasks;

import android.app.Activity;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ResultForwarder implements Function1 {
    public final LivenessHolder owner;
    public final int id;

    public ResultForwarder(LivenessHolder livenessHolder, int i) {
        this.owner = livenessHolder;
        this.id = i;
    }

    @Override
    public final Object invoke(Object obj) {
        Map map = (Map) obj;
        Intrinsics.checkNotNullParameter(map, "value");
        LivenessHolder livenessHolder = this.owner;
        ((Activity) livenessHolder.lock).runOnUiThread(new DispatchTask(this.id, livenessHolder, map));
        return Unit.INSTANCE;
    }
}
