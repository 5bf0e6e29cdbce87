package app.plugin.tasks;

import android.app.Activity;

import functions.Function1;
import lang.Unit;
import support.Checks;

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
        Checks.checkParameter(map, "value");
        FrameBuffer frameBuffer = this.owner;
        ((Activity) frameBuffer.lock).runOnUiThread(new DispatchTask(this.id, frameBuffer, map));
        return Unit.INSTANCE;
    }
}
