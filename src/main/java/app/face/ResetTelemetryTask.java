package app.face;

/**
 * Holds no state, so one instance can run any number of times.
 */
public final class ResetTelemetryTask implements Runnable
 {
@Override
public final void run()
 {
 // Detaches the camera error and log hooks.
 com.tencent.cloud.huiyansdkface.wecamera.error.b_2.a( null );
 com.tencent.cloud.huiyansdkface.wecamera.log.a_2.a( null );
 }
 }
