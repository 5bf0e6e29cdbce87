/*
 * Packs many unrelated callbacks into one Runnable. caseId picks the branch that run() takes, and
 * owner holds the object that branch acts on, cast to the type that branch expects. A dispatcher
 * built with an owner of the wrong type therefore fails with ClassCastException when it runs.
 * Instances are posted to handlers or executors; the video-progress branch reposts itself. The
 * private helpers and drainQueue hold the longer branches, and branches 3 and 4 work together to
 * drain background messaging work and then hand control back to the service.
 */
package app.camera;

import jobs.BackgroundMessageTask;
import jobs.JobEngine;
import jobs.ScanIntent;
import jobs.ScanIntentTask;

import base.AppContext;
import base.ExecutorState;
import base.PendingCallback;
import base.SequentialExecutor;

import dispatch.DelayedMessage;
import dispatch.MainHandler;
import dispatch.MessageQueue;

import app.crash.report.NetworkChecker;
import app.crash.report.UploadFiles;
import app.crash.report.ScannerCamera;
import app.crash.report.ReportBuilder;
import app.crash.report.NpthLog;
import app.crash.report.ZoomReason;

import app.report.CrashLogger;

import upload.CrashUploader;

import logging.LogWriter;

import app.face.FacePage;
import app.face.CameraOpenCallback;
import app.face.WillStepCallback;
import app.face.FaceDetectCallback;

import locks.PendingQueue;
import locks.WakeLockHolder;

import power.WakeLockWrapper;

import crash.UncaughtHandler;

import util.ServiceHolder;

import sync.CrashSync;

import runner.TaskRunner;

import concurrent.CancelableTask;

import recycler.AnimatedHide;
import recycler.ItemAnimations;
import recycler.ItemGroups;

import reporter.CrashReporter;

import nativelib.NativeSync;

import session.SessionIds;

import holder.TaskHolder;

import capture.SessionController;

import common.ProtoUtils;

import pay.PayActivityHolder;

import video.VideoPlayerFragment;

import android.animation.ValueAnimator;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alipay.sdk.app.PayResultActivity;
import com.apm.lite.nativecrash.NativeImpl;
import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.record.WeMediaManager;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CallbackDispatcher implements Runnable {
    /**
     * Runs under the camera's lock so state, zoom task and zoom ratio are read together. It
     * returns early unless state is 2, the camera is not closed, and the zoom task exists and is
     * not cancelled.
     */
    private void resetZoomIfNeeded() {
        synchronized (((ScannerCamera) this.owner).lock) {
            if (((ScannerCamera) this.owner).state != 2 || ((ScannerCamera) this.owner).closed.get() || ((ScannerCamera) this.owner).zoomTask == null || ((ScannerCamera) this.owner).zoomTask.isCancelled()) {
                return;
            }
            // Resets only when zoomed in and idle for at least the threshold. With zoomRatio 2.0
            // and an idle time equal to resetThreshold the check passes, because the comparison is
            // >=; a zoomRatio of 1.0 never resets.
            if (((ScannerCamera) this.owner).zoomRatio > 1.0f && ((ScannerCamera) this.owner).getIdleTime() >= ((ScannerCamera) this.owner).options.resetThreshold) {
                ScannerCamera.LOG.debug("Reset zoom = 1");
                ((ScannerCamera) this.owner).setZoom(1.0f, ZoomReason.SCANNER_AUTO_ZOOM_AUTO_RESET, null);
            }
        }
    }

    /**
     * Force-releases a wake lock that is still held when its timeout fires; the whole check runs
     * under the wrapper's lock.
     */
    private void releaseWakeLockOnTimeout() {
        synchronized (((WakeLockWrapper) this.owner).lock) {
            if (((WakeLockWrapper) this.owner).isHeld()) {
                Log.e("WakeLock", String.valueOf(((WakeLockWrapper) this.owner).tag) + " ** IS FORCE-RELEASED ON TIMEOUT **");
                ((WakeLockWrapper) this.owner).forceRelease();
                // If the lock is still held after the forced release, count is set to 1 so that
                // the single release() that follows drops the last reference.
                if (((WakeLockWrapper) this.owner).isHeld()) {
                    ((WakeLockWrapper) this.owner).count = 1;
                    ((WakeLockWrapper) this.owner).release();
                }
            }
        }
    }

    /**
     * Flushes the pending queue while holding the wake-lock holder's lock, so no other code
     * synchronizing on that lock can run during the flush.
     */
    private void flushPending() {
        synchronized (((WakeLockHolder) this.owner).lock) {
            ((PendingQueue) ((WakeLockHolder) this.owner).pending).flush();
        }
    }

    /**
     * Takes the pending value and resets the slot to LiveData.NOT_SET in one step under mDataLock.
     * It then publishes the taken value with setValue after the lock is released, so observers run
     * without mDataLock held.
     */
    private void clearLiveValue() {
        Object previous;
        synchronized (((LiveData) this.owner).mDataLock) {
            previous = ((LiveData) this.owner).mPendingData;
            ((LiveData) this.owner).mPendingData = LiveData.NOT_SET;
        }
        ((LiveData) this.owner).setValue(previous);
    }

    /**
     * Selects branch 28 and leaves owner null; branch 28 passes owner on as a Context.
     */
    public CallbackDispatcher() {
        this.caseId = 28;
    }

    /**
     * Works through the SequentialExecutor's queue until it is empty. On the first pass under the
     * queue lock it exits at once if the executor is already RUNNING; otherwise it claims the
     * executor by setting RUNNING and incrementing workerRunCount. Each task is polled under the
     * lock but run outside it. An empty poll and the switch to IDLE happen under the same hold of
     * the lock. Example: queue [a, b] runs a, then b, then polls null and goes IDLE.
     */
    public void drainQueue() {
        boolean hasSetRunning = false;
        boolean interrupted = false;
        try {
            Runnable runnable;
            while (true) {
                synchronized (((SequentialExecutor) this.owner).queue) {
                    if (!hasSetRunning) {
                        if (((SequentialExecutor) this.owner).state == ExecutorState.RUNNING) {
                            break;
                        }
                        ((SequentialExecutor) this.owner).workerRunCount++;
                        ((SequentialExecutor) this.owner).state = ExecutorState.RUNNING;
                        hasSetRunning = true;
                    }
                    runnable = (Runnable) ((SequentialExecutor) this.owner).queue.poll();
                    if (runnable == null) {
                        ((SequentialExecutor) this.owner).state = ExecutorState.IDLE;
                        break;
                    }
                }
                // Clears the thread's interrupt flag before each task so one task's interrupt does
                // not carry into the next. Any interrupt seen is remembered and restored in the
                // finally block.
                interrupted |= Thread.interrupted();
                // A RuntimeException from one task is logged and the loop continues with the next
                // task. Errors are not caught here; they leave through branch 7.
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    LogWriter.log("SequentialExecutor", "Exception while executing runnable " + runnable, e);
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        // caseId is fixed at construction, so each instance always takes the same branch.
        switch (this.caseId) {
            case 0: {
                // Ends input to the encoder's codec; FrameTracker.maybeSchedule posts this branch.
                // A null codec means there is nothing to signal.
                MediaCodec codec = ((FrameTracker) this.owner).host.codec;
                if (codec != null) {
                    codec.signalEndOfInputStream();
                }
                return;
            }
            case 1:
                // Applies the deferred action; any Exception it throws is dropped and the branch
                // simply returns.
                try {
                    ((DeferredAction) this.owner).apply();
                    return;
                } catch (Exception e) {
                    return;
                }
            case 2:
                // Reinstalls the uncaught exception handler and posts recheckTask again after
                // 30000 ms (30 s), at most three times. recheckCount goes 0 to 1, 1 to 2 and 2 to
                // 3, after which the check stops.
                NpthLog.logInfo("Recheck uncaught exception handler.");
                if (((UncaughtHandler) this.owner).recheckCount < 3) {
                    ((UncaughtHandler) this.owner).recheckCount = ((UncaughtHandler) this.owner).recheckCount + 1;
                    ((UncaughtHandler) this.owner).install();
                    MainHandler.getInstance().postDelayed(((UncaughtHandler) this.owner).recheckTask, 30000);
                    return;
                }
                return;
            // Posted by branch 4 when no work is left. Here owner is that branch-4 dispatcher, and
            // its ServiceHolder owner leads to the messaging service whose c() is then called.
            case 3:
                ((io.flutter.plugins.firebase.messaging.a_2) ((ServiceHolder) ((CallbackDispatcher) this.owner).owner).third).c();
                return;
            case 4: {
                // Takes one work item per pass and blocks until that item is run or queued. The
                // loop ends only through the return after branch 3 is posted.
                while (true) {
                    io.flutter.plugins.firebase.messaging.a_2 service = (io.flutter.plugins.firebase.messaging.a_2) ((ServiceHolder) this.owner).third;
                    JobEngine jobEngine = service.M0;
                    ScanIntent work = null;
                    // Work is first dequeued from the job engine's JobParameters under the engine
                    // lock. A SecurityException from dequeueWork is logged and treated as no work.
                    if (jobEngine != null) {
                        JobWorkItem dequeueWork = null;
                        synchronized (jobEngine.lock) {
                            JobParameters params = jobEngine.params;
                            if (params != null) {
                                try {
                                    dequeueWork = params.dequeueWork();
                                } catch (SecurityException e) {
                                    Log.e("JobServiceEngineImpl", "Failed to run mParams.dequeueWork()!", e);
                                }
                            }
                        }
                        if (dequeueWork != null) {
                            // Gives the intent's extras the service's class loader before the
                            // intent is read.
                            dequeueWork.getIntent().setExtrasClassLoader(jobEngine.service.getClassLoader());
                            work = new ScanIntentTask(jobEngine, dequeueWork);
                        }
                    }
                    // Falls back to the service's own list Q0, taking the oldest item at index 0
                    // under that list's lock.
                    if (work == null) {
                        synchronized (service.Q0) {
                            if (service.Q0.size() > 0) {
                                work = (ScanIntent) service.Q0.remove(0);
                            }
                        }
                    }
                    // With no work from either source, posts branch 3 on the handler held in
                    // second, passing this dispatcher as its owner.
                    if (work == null) {
                        ((Handler) ((ServiceHolder) this.owner).second).post(new CallbackDispatcher(this, 3));
                        return;
                    }
                    Intent intent = work.getIntent();
                    Context context = (FlutterFirebaseMessagingBackgroundService) ((io.flutter.plugins.firebase.messaging.a_2) ((ServiceHolder) this.owner).third);
                    // A stored callback_handle of 0 means no background handler is registered, so
                    // the message is only logged and then completed.
                    if (AppContext.context.getSharedPreferences("io.flutter.firebase.messaging.callback", Context.MODE_PRIVATE)
                            .getLong("callback_handle", 0L) != 0L) {
                        List pendingIntents = FlutterFirebaseMessagingBackgroundService.T0;
                        boolean queued = false;
                        synchronized (pendingIntents) {
                            // While the service's started flag is false, the intent is added to
                            // the shared pending list under that list's lock instead of being run.
                            if (!((AtomicBoolean) FlutterFirebaseMessagingBackgroundService.U0.N0).get()) {
                                Log.i("FLTFireMsgService", "Service has not yet started, messages will be queued.");
                                pendingIntents.add(intent);
                                queued = true;
                            }
                        }
                        if (!queued) {
                            // Otherwise the message is run on the main looper while this thread
                            // waits on a latch of count 1. An interrupt during the wait is logged,
                            // and the item is completed anyway.
                            CountDownLatch latch = new CountDownLatch(1);
                            new Handler(context.getMainLooper()).post(new BackgroundMessageTask(intent, latch, 0));
                            try {
                                latch.await();
                            } catch (InterruptedException e) {
                                Log.i("FLTFireMsgService", "Exception waiting to execute Dart callback", e);
                            }
                        }
                    } else {
                        Log.w("FLTFireMsgService",
                                "A background message could not be handled in Dart as no onBackgroundMessage handler has been registered.");
                    }
                    // Every item taken is completed, whether it was run, queued or skipped.
                    work.complete();
                }
            }
            case 5:
                ((PayResultActivity) this.owner).finish();
                return;
            case 6:
                // getAndSet(null) lets only the first run see a callback, so the handler removal
                // happens once; later runs find null and do nothing.
                if (((PendingCallback) ((ServiceHolder) this.owner).third).callback.getAndSet(null) != null) {
                    ((Handler) ((ServiceHolder) this.owner).first).removeCallbacks((PendingCallback) ((ServiceHolder) this.owner).third);
                    return;
                }
                return;
            case 7:
                // An Error escaping drainQueue resets the executor to IDLE under the queue lock
                // before it is rethrown, so the state does not stay RUNNING after the worker has
                // gone.
                try {
                    drainQueue();
                    return;
                } catch (Error error) {
                    synchronized (((SequentialExecutor) this.owner).queue) {
                        ((SequentialExecutor) this.owner).state = ExecutorState.IDLE;
                        throw error;
                    }
                }
            case 8:
                ((PayActivityHolder) this.owner).activity.finish();
                return;
            case 9:
                ((View) this.owner).setEnabled(true);
                return;
            case 10: {
                // Here owner is the String value. It is stored on the object from f_2.d() and
                // written to the uploader's directory, with write failures ignored, before
                // CrashSync.sync() runs.
                String value = com.apm.lite.f_2.d().b = (String) this.owner;
                CrashUploader uploader = CrashUploader.getInstance();
                try {
                    UploadFiles.write((File) uploader.directory, value, false);
                } catch (Throwable th) {
                }
                CrashSync.sync();
                return;
            }
            case 11:
                // Front-of-queue messages are sent before the delayed ones. A send failure for one
                // message is ignored; like the delayed ones, each is removed before the handler
                // check, so when there is no handler it is discarded.
                while (!((MessageQueue) this.owner).frontMessages.isEmpty()) {
                    Message frontMessage = (Message) ((MessageQueue) this.owner).frontMessages.poll();
                    if (((MessageQueue) this.owner).handler != null) {
                        try {
                            ((MessageQueue) this.owner).handler.sendMessageAtFrontOfQueue(frontMessage);
                        } catch (Throwable th) {
                        }
                    }
                }
                // Each delayed message is sent at the absolute time kept in its DelayedMessage
                // holder.
                while (!((MessageQueue) this.owner).delayedMessages.isEmpty()) {
                    DelayedMessage messageAtTimeHolder = (DelayedMessage) ((MessageQueue) this.owner).delayedMessages.poll();
                    if (((MessageQueue) this.owner).handler != null) {
                        try {
                            ((MessageQueue) this.owner).handler.sendMessageAtTime(messageAtTimeHolder.message, messageAtTimeHolder.time);
                        } catch (Throwable th2) {
                        }
                    }
                }
                return;
            case 12:
                // Polls the player and calls onItemChanged when the current item index differs
                // from lastItemIndex. This same dispatcher then reposts itself after 200 ms in
                // state 2, after 500 ms in state 3 with playWhenReady set, and after 1000 ms in
                // state 3 otherwise. Any other state, or a null player, stops the polling.
                Handler handler = ((VideoPlayerFragment) this.owner).progressHandler;
                if (((VideoPlayerFragment) this.owner).player != null) {
                    if (((VideoPlayerFragment) this.owner).player.getCurrentItemIndex() != ((VideoPlayerFragment) this.owner).lastItemIndex) {
                        ((VideoPlayerFragment) this.owner).onItemChanged();
                    }
                    switch (((VideoPlayerFragment) this.owner).player.getPlaybackState()) {
                        case 2:
                            handler.postDelayed(this, 200);
                            break;
                        case 3:
                            if (((VideoPlayerFragment) this.owner).player.getPlayWhenReady()) {
                                handler.postDelayed(this, 500);
                            } else {
                                handler.postDelayed(this, 1000);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            case 13:
                ((CancelableTask) this.owner).cancel(true);
                return;
            case 14:
                ((TaskRunner) this.owner).listener = null;
                ((TaskRunner) this.owner).task = null;
                return;
            case 15:
                ((SessionController) this.owner).listener.notifyChanged();
                return;
            case 16:
                // Exceptions from cleaning old logs go to CrashLogger instead of escaping run.
                try {
                    CrashReporter.cleanOldLogs((CrashReporter) this.owner);
                    return;
                } catch (Exception e) {
                    CrashLogger.logThrowable(e);
                    return;
                }
            case 17:
                resetZoomIfNeeded();
                return;
            case 18:
                // Passes the frame returned by the preview object's b() to the media manager
                // singleton.
                WeMediaManager.getInstance().onPreviewFrame(((com.tencent.cloud.huiyansdkface.wecamera.preview.a_2) this.owner).b());
                return;
            case 19:
                int maxFrameNum;
                // When the config has a find-face step, status c(2) is set first; the preview and
                // tip layouts are then made visible.
                if (((CameraOpenCallback) this.owner).page.faceConfig.isFindFaceStep()) {
                    WLogger.i("T", "setCurrentStep(FaceVerifyStatus.Status.FINDFACE)");
                    ((CameraOpenCallback) this.owner).page.faceVerifyStatus.c(2);
                }
                ((CameraOpenCallback) this.owner).page.previewLayout.setVisibility(View.VISIBLE);
                ((CameraOpenCallback) this.owner).page.tipLayout.setVisibility(View.VISIBLE);
                WLogger.d("T", "initWbVideoRecord");
                ((CameraOpenCallback) this.owner).page.submitFrames = false;
                // A cap of 25 frames is the default. When video recording is off, submitFrames
                // stays false and the media manager is not initialised at all.
                maxFrameNum = 25;
                if (((CameraOpenCallback) this.owner).page.faceConfig.isRecordVideo()) {
                    WLogger.d("T", "record wbVideo");
                    ((CameraOpenCallback) this.owner).page.submitFrames = true;
                    long recordTime = ((CameraOpenCallback) this.owner).page.faceConfig.getRecordTime();
                    WLogger.i("T", "record time=" + recordTime);
                    // Any record time over 1000 marks the upload as a long video.
                    if (recordTime > 1000) {
                        WLogger.d("T", "upload longer wbVideo!");
                        ((CameraOpenCallback) this.owner).page.uploadLongVideo = true;
                    }
                    float seconds = recordTime / 1000.0f;
                    // The cap scales at 25 frames per second of record time. A recordTime of 2000
                    // gives 2.0 s and maxFrameNum 50; 1500 gives 37.5, truncated to 37.
                    maxFrameNum = (int) (25.0f * seconds);
                    WLogger.d("T", "num=" + seconds + ",maxFameNum=" + maxFrameNum);
                } else {
                    WLogger.i("T", "not record wbVideo");
                }
                if (((CameraOpenCallback) this.owner).page.submitFrames) {
                    WeMediaManager.getInstance().init(maxFrameNum);
                    return;
                }
                return;
            case 20:
                WLogger.d("T", "onDelayCalc");
                // Switches only from detect state 1 to 2; any other current state is logged and
                // left unchanged.
                if (((FaceDetectCallback) this.owner).facePage.detectState == 1) {
                    ((FaceDetectCallback) this.owner).facePage.setDetectState(2);
                    // The will step is started here only in reflect mode when the will SDK is not
                    // in use.
                    if (((FaceDetectCallback) this.owner).facePage.faceConfig.isReflectMode() && !WbFaceModeProviders.isUseWillSdk()) {
                        ((FaceDetectCallback) this.owner).facePage.startWill();
                    }
                    ((FaceDetectCallback) this.owner).facePage.startDetectDelay();
                    KycWaSDK.getInstance().trackCustomKVEvent(((FaceDetectCallback) this.owner).facePage.getActivity(), "facepage_reflect_delaycal", null, null);
                    return;
                }
                WLogger.w("T", "curLightState\uff1a" + ((FaceDetectCallback) this.owner).facePage.detectState + ",cant switch to STATE_DETECT_DELAY");
                return;
            case 21:
                // Shows the retry tip only while the page's activity exists and is not finishing,
                // with the delay taken from faceConfig.X().
                if (((WillStepCallback) this.owner).page.getActivity() != null && !((WillStepCallback) this.owner).page.getActivity().isFinishing()) {
                    FacePage facePage = ((WillStepCallback) this.owner).page;
                    long delay = facePage.faceConfig.X();
                    WLogger.d("T", "showWillRetryTip:" + delay);
                    facePage.showTip(delay, false, facePage.faceConfig.getRetryTip(), true);
                    return;
                }
                return;
            case 22:
                releaseWakeLockOnTimeout();
                return;
            case 23:
                flushPending();
                return;
            case 24:
                ValueAnimator valueAnimator = ((AnimatedHide) this.owner).animator;
                // State 2 sets state 3 and animates from the current animated value down to 0 over
                // 500 ms. Any state other than 1 or 2 leaves the animator alone.
                switch (((AnimatedHide) this.owner).animationState) {
                    case 1:
                        valueAnimator.cancel();
                        // 取消后继续执行隐藏动画
                    case 2:
                        ((AnimatedHide) this.owner).animationState = 3;
                        valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                        valueAnimator.setDuration(500);
                        valueAnimator.start();
                        return;
                    default:
                        return;
                }
            case 25: {
                ItemAnimations animations = ((RecyclerView) this.owner).p1;
                if (animations != null) {
                    ItemGroups groups = (ItemGroups) animations;
                    ArrayList removals = groups.pendingRemovals;
                    ArrayList additionsList = groups.additionsList;
                    ArrayList changesList = groups.changesList;
                    ArrayList movesList = groups.movesList;
                    boolean removalsEmpty = removals.isEmpty();
                    ArrayList moves = groups.pendingMoves;
                    boolean movesEmpty = moves.isEmpty();
                    ArrayList changes = groups.pendingChanges;
                    boolean changesEmpty = changes.isEmpty();
                    ArrayList additions = groups.pendingAdditions;
                    boolean additionsEmpty = additions.isEmpty();
                    // Nothing happens unless the RecyclerView has item animations in p1 and at
                    // least one of the four pending lists is non-empty.
                    if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        Iterator removalIterator = removals.iterator();
                        if (removalIterator.hasNext()) {
                            throw ProtoUtils.failCastNext(removalIterator);
                        }
                        removals.clear();
                        if (!movesEmpty) {
                            ArrayList list = new ArrayList<>();
                            list.addAll(moves);
                            movesList.add(list);
                            moves.clear();
                            if (!removalsEmpty) {
                                ProtoUtils.failCast(list.get(0));
                                throw null;
                            }
                            Iterator moveIterator = list.iterator();
                            if (moveIterator.hasNext()) {
                                ProtoUtils.failCast(moveIterator.next());
                                throw null;
                            }
                            list.clear();
                            movesList.remove(list);
                        }
                        if (!changesEmpty) {
                            ArrayList list = new ArrayList<>();
                            list.addAll(changes);
                            changesList.add(list);
                            changes.clear();
                            if (!removalsEmpty) {
                                ProtoUtils.failCast(list.get(0));
                                throw null;
                            }
                            if (list.size() > 0) {
                                ProtoUtils.failCast(list.get(0));
                                throw null;
                            }
                            list.clear();
                            changesList.remove(list);
                        }
                        if (!additionsEmpty) {
                            ArrayList list = new ArrayList<>();
                            list.addAll(additions);
                            additionsList.add(list);
                            additions.clear();
                            if (!removalsEmpty || !movesEmpty || !changesEmpty) {
                                Math.max(!movesEmpty ? groups.moveDuration : 0L, !changesEmpty ? groups.changeDuration : 0L);
                                list.get(0).getClass();
                                throw new ClassCastException();
                            }
                            Iterator additionIterator = list.iterator();
                            if (additionIterator.hasNext()) {
                                throw ProtoUtils.failCastNext(additionIterator);
                            }
                            list.clear();
                            additionsList.remove(list);
                        }
                    }
                }
                return;
            }
            case 26:
                ((StaggeredGridLayoutManager) this.owner).J();
                return;
            case 27:
                clearLiveValue();
                return;
            case 28:
                // A failure in native setup is ignored so that the report step still runs.
                try {
                    NativeSync.init();
                } catch (Throwable th5) {
                }
                try {
                    // With a network, a report built from the Context is handed on; without one,
                    // the native side is told the upload has ended. Any Throwable is logged, and
                    // the finally block always updates the uploader's session with the current
                    // session id.
                    if (NetworkChecker.isNetworkAvailable((Context) this.owner)) {
                        com.apm.lite.j.e.a().f(ReportBuilder.build((Context) this.owner));
                    } else {
                        NativeImpl.setUploadEnd();
                    }
                } catch (Throwable th52) {
                    NpthLog.logError(th52);
                } finally {
                    CrashUploader.getInstance().updateSession(com.apm.lite.f_2.b().l(), SessionIds.current());
                    if (MainHandler.getInstance().handler != null) {
                        ConcurrentHashMap sessions = com.apm.lite.e.b;
                    }
                }
                return;
            default:
                Object value = ((TaskHolder) this.owner).value;
                return;
        }
    }

    /**
     * Each branch casts owner without checking, so caseId must match the type stored in owner.
     */
    public CallbackDispatcher(Object owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }

    /**
     * Always stores 29 whatever caseId is passed, which sends run to the default branch.
     */
    public CallbackDispatcher(TaskHolder taskHolder, int caseId) {
        this.caseId = 29;
        this.owner = taskHolder;
    }

    /**
     * Selects the branch read by run; being final, it keeps one instance on the same action.
     */
    public final int caseId;
    /**
     * Target of the branch, held as Object and cast inside each branch; it is public and can be
     * reassigned.
     */
    public Object owner;
}
