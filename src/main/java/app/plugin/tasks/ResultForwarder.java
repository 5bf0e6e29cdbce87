package app.plugin.tasks;

import android.app.Activity;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ResultForwarder implements Function1 {
    public final FrameBuffer owner;
    public final int id;

    public ResultForwarder(FrameBuffer frameBuffer, int i) {
        this.owner = frameBuffer;
        this.id = i;
    }

    @Override
    public final Object invoke(Object obj) {
        Map map = (Map) obj;
        Intrinsics.checkNotNullParameter(map, "value");
        FrameBuffer frameBuffer = this.owner;
        ((Activity) frameBuffer.lock).runOnUiThread(new DispatchTask(this.id, frameBuffer, map));
        return Unit.INSTANCE;
    }
}
