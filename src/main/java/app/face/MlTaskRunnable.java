/*
 * Packs two unrelated jobs into one Runnable, chosen by which constructor was used. Mode 0 takes a
 * WillStepCallback and four strings: it copies the order and motion details onto the callback's
 * FacePage, stops the will flow, resumes face checking and sets status 6. Mode 1 runs a Callable
 * after lazily loading a detector resource. It checks the cancel signal before loading, before the
 * call and after it, then hands the outcome to the ResultSink or reports the cancellation to the
 * NativeSync.
 */
package app.face;

import app.plugin.CancelSignal;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;
import detector.DetectorResource;
import failure.TaskFailedException;
import resource.LazyResource;
import sync.NativeSync;
import task.ResultSink;
import task.TaskState;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MlTaskRunnable implements Runnable
 {
 /**
  * 0 or 1; it decides how target and the four generic fields are cast in run().
  */
 public final int mode;
 /**
  * Holds the WillStepCallback in mode 0 but the ResultSink in mode 1.
  */
 public final Object target;
 public final Object first;
 public final Object second;
 public final Object third;
 public final Object fourth;

public MlTaskRunnable( WillStepCallback callback, String orderNo, String venusVersion, String faceNum, String moveType )
 {
    mode = 0;
    target = callback;
    first = orderNo;
    second = venusVersion;
    third = faceNum;
    fourth = moveType;
 }

public MlTaskRunnable( LazyResource resource, CancelSignal cancelSignal, NativeSync nativeSync, Callable callable, ResultSink resultSink )
 {
    mode = 1;
    first = resource;
    second = cancelSignal;
    third = nativeSync;
    fourth = callable;
    target = resultSink;
 }

 @Override
 public final void run()
    {
    switch( mode )
        {
        case 0:
            WillStepCallback callback = (WillStepCallback)target;
            FacePage page = callback.page;
            page.orderNo = (String)first;
            page.venusVersion = (String)second;
            page.faceNum = (String)third;
            page.moveType = (String)fourth;
            WbFaceModeProviders.faceMode().stopWill( page.getChildFragmentManager() );
            page.sdkManager.b( false );
            page.sdkManager.c( false );
            page.resumeFaceCheck();
            // 6 is the same status value that EncodeFinishTask mode 0 requires from f() before it
            // finishes a recording.
            page.faceVerifyStatus.c( 6 );
            return;
        default:
            LazyResource resource = (LazyResource)first;
            CancelSignal cancelSignal = (CancelSignal)second;
            NativeSync nativeSync = (NativeSync)third;
            Callable callable = (Callable)fourth;
            ResultSink resultSink = (ResultSink)target;
            Object object;
            // A task canceled before it starts never loads the resource and never calls the
            // Callable.
            if( ((TaskState)cancelSignal.task).isCanceled() )
                {
                nativeSync.onCanceled();
                return;
                }
            try
                {
                try
                    {
                    // Loads the resource once before the first task runs.
                    if( !((AtomicBoolean)resource.loaded).get() )
                        {
                        // The created instance is stored under the resource's own lock, and loaded
                        // is set true only after create() has returned, so a factory that throws
                        // leaves loaded false and the next task tries again.
                        DetectorResource detectorResource = (DetectorResource)resource;
                        synchronized( detectorResource )
                            {
                            detectorResource.instance = detectorResource.factory.create();
                            }
                        ((AtomicBoolean)resource.loaded).set( true );
                        }
                    // A cancellation that arrived during loading skips the Callable.
                    if( ((TaskState)cancelSignal.task).isCanceled() )
                        {
                        nativeSync.onCanceled();
                        return;
                        }
                    object = callable.call();
                    }
                catch( RuntimeException e )
                    {
                    // Only RuntimeExceptions from loading or from the Callable are wrapped in
                    // TaskFailedException; checked exceptions from call() reach the outer catch
                    // unwrapped.
                    throw new TaskFailedException( "Internal error has occurred when executing ML Kit tasks", e );
                    }
                // A result that arrives after cancellation is dropped instead of being set.
                if( ((TaskState)cancelSignal.task).isCanceled() )
                    {
                    nativeSync.onCanceled();
                    return;
                    }
                resultSink.setResult( object );
                }
            catch( Exception e2 )
                {
                // Cancellation also wins over errors: a canceled task reports onCanceled even when
                // the failure came first. This catch also covers an exception thrown by setResult
                // itself.
                if( ((TaskState)cancelSignal.task).isCanceled() )
                    nativeSync.onCanceled();
                else
                    resultSink.setError( e2 );
                }
            return;
        }
    }
 }
