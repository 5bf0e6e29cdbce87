/*
 * The lifecycle splits the work: onCreate builds the SDK helpers and native listeners,
 * onCreateView builds the views and the camera, the resume at status 0 starts the camera, and
 * onDestroy stops and releases it all. FaceVerifyStatus is built with this page as its listener
 * and reports each step to onStatusChanged. The helpers call back into the public fields and
 * static methods, so most state lives in those fields. Both error endings stop early when
 * sdkManager.s() is true and set status 9 before the result goes out. The upload runs from
 * startUpload to useBestImage, then to the encoding or to onUploadStep.
 */
package app.face;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetro.wedo.R;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting;
import com.tencent.cloud.huiyansdkface.facelight.config.FaceSdkConfig;
import com.tencent.cloud.huiyansdkface.facelight.net.FaceUploader;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.tencent.cloud.huiyansdkface.facelight.process.FrameCollector;
import com.tencent.cloud.huiyansdkface.facelight.process.FrameSampler;
import com.tencent.cloud.huiyansdkface.facelight.process.PreviewStartResult;
import com.tencent.cloud.huiyansdkface.facelight.process.WillProcess;
import com.tencent.cloud.huiyansdkface.facelight.process.a_2;
import com.tencent.cloud.huiyansdkface.facelight.process.b_2;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;
import com.tencent.cloud.huiyansdkface.facelight.ui.widget.ActionAnimView;
import com.tencent.cloud.huiyansdkface.facelight.ui.widget.PreviewMask;
import com.tencent.cloud.huiyansdkface.facelight.ui.widget.StatusIndicator;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.record.WeMediaManager;
import com.tencent.cloud.huiyansdkface.record.WeVideoEncoder;
import com.tencent.cloud.huiyansdkface.wecamera.WeCamera;
import com.tencent.cloud.nativeapi.face.YTFaceTracker;
import com.tencent.cloud.nativeapi.framework.common.YTImageData;
import com.tencent.cloud.nativeapi.pose.YTPoseDetectInterface;
import com.tencent.cloud.nativeapi.pose.data.YTActRefData;
import com.tencent.cloud.nativeapi.pose.jni.YTPoseDetectJNIInterface;
import com.tencent.cloud.nativeapi.reflect.YTAGReflectLiveCheckInterface;
import com.tencent.cloud.nativeapi.reflect.jni.YTAGReflectLiveCheckJNIInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The face-liveness page. It opens the front camera, feeds the preview frames to detection and
 * runs the steps of the verify status: 2 find a face, 3 prepare (the silent check of live types
 * "1" and "3"), 4 the live check (action for "2", reflect for "3"), 5 the will step when the
 * configuration asks for it, 6 encode and upload, 9 finished. It ends through the SDK's result
 * listener with a WbFaceVerifyResult made from the compare server's answer, or from the error or
 * the user's exit that ended it. It creates and registers every helper of app.face.
 */
public class FacePage extends Fragment implements FaceVerifyStatus.Listener {
    private static final String TAG = "FacePage";
    /** Delay between a held face and the start of the reflect check. */
    public static final long DETECT_DELAY_MS = 500L;
    /** Time the encode and upload may take before the upload goes on without the video. */
    public static final long UPLOAD_TIMEOUT_MS = 10000L;
    /**
     * appendLog halves the log once it exceeds 64 KiB (65,536 chars), so its size stays between
     * about 32 KiB and just over 64 KiB.
     */
    private static final int PAGE_LOG_LIMIT = 64 * 1024;
    /**
     * This field is static, so all pages share it and it outlives any one page. appendLog and
     * failToResultPage both synchronize on the builder itself before they touch it.
     */
    private static final StringBuilder pageLog = new StringBuilder();


    /**
     * This comes from b_2.getInstance() in onCreate. It supplies the configuration through f() and
     * the order number through i(), and it carries the uploading flag that startUpload sets and
     * onVerifyResult clears.
     */
    public b_2 sdkManager;
    public FaceSdkConfig faceConfig;
    /**
     * f() is read as the current status (0 before the camera starts, 9 when finished), and c(n)
     * moves to status n. The no-argument c() is called wherever a step has nothing to do for this
     * live type. e(n) records the running check: 1 silent, 2 action, 3 reflect, -1 none.
     */
    public FaceVerifyStatus faceVerifyStatus;
    public a_2 detectProcess;
    public WillProcess willProcess;
    public FaceUploader willUploader;
    public PreviewStartResult previewStartResult;
    public FrameCollector frameCollector;
    public FrameSampler frameSampler;
    /**
     * A single-thread executor runs its jobs one at a time in the order they were submitted. It is
     * shut down in onDestroy.
     */
    public ExecutorService frameExecutor;
    public WeVideoEncoder videoEncoder;
    /**
     * The encoded video is held in memory here. finishEncoding writes it to recordedVideo only
     * when it is non-empty and kept.
     */
    public ByteArrayOutputStream videoOutputStream;
    public YTFaceTracker ytTracker;
    public WeCamera weCamera;
    /**
     * This starts as the front camera and is passed to WeCamera when onCreateView builds the
     * camera. onResume switches back when the running camera faces another way.
     */
    public com.tencent.cloud.huiyansdkface.wecamera.config.feature.a_2 cameraFacing =
            com.tencent.cloud.huiyansdkface.wecamera.config.feature.a_2.FRONT;
    public Camera openedCamera;

    public com.tencent.cloud.huiyansdkface.facelight.ui.widget.b_2 faceFrame;
    public PreviewMask previewMask;
    public ActionAnimView actionAnimView;
    public StatusIndicator statusIndicator;
    public Dialog exitDialog;
    public Dialog alertDialog;
    public com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2 networkErrorDialog;
    public CloudFaceCountDownTimer retryTipTimer;
    public CloudFaceCountDownTimer willNodTipTimer;
    public CloudFaceCountDownTimer actionTipTimer;
    public CloudFaceCountDownTimer countdownTimer;
    public CloudFaceCountDownTimer uploadTimer;

    public View backView;
    public Button actionButton;
    public TextView tipText;
    public TextView customerTipText;
    public View longTipLayout;
    public TextView longTipText;
    public View previewLayout;
    public View tipLayout;
    public View networkBadTipView;
    public View retryTipMask;
    public TextView retryTipView;
    public View willNodLayout;
    public TextView willNodText;
    public ImageView willNodImage;
    public TextView statusText;
    public ImageView lastPicView;

    public int previewWidth;
    public int previewHeight;
    public int cameraId;
    public int cameraOrientation;
    /**
     * This field is kept equal to the copy in faceVerifyStatus by setDetectState. The reflect step
     * sets it to 1 and resetFaceState sets it back to 0.
     */
    public int detectState;
    public int iFrameInterval = 1;
    /**
     * isVideoValid needs this to be above zero; a video file with no encoded frames is treated as
     * no video.
     */
    public int encodedFrameCount;
    public int answerCount;

    public boolean encodeHandled;
    public boolean lastPicShown;
    /** Whether preview frames go to the session recorder (the configuration's video recording). */
    public boolean submitFrames;
    public boolean uploadLongVideo;
    public boolean retried;
    public boolean showCustomerTip;
    /** Whether a retry is offered: a tap on the retry tip restarts at once. */
    public boolean retryEnabled;
    public boolean willStarted;

    /** The live checks of the live type, in order ("1,3" for silent then reflect). */
    public String liveTypes;
    /** The configuration's live type: "1" silent, "2" action, "3" silent then reflect. */
    public String liveCheckType;
    public String willVideoFlag = "0";
    public String willVideoPath;
    public String recordedVideoPath = "";
    public String ytFrameRate = "";
    public String willType;
    public String orderNo;
    public String venusVersion;
    public String faceNum;
    public String moveType;

    public File willVideo;
    public File recordedVideo;
    /**
     * useBestImage starts the encoding only when this is non-null, and continueVerify uploads it
     * as it stands.
     */
    public byte[][] videoFrames;
    public YTImageData bestImage;
    public WbFaceWillContent[] willContents;
    public String reflectColorData;
    public Context rotateContext;
    public Context appContext;

    /**
     * This is null after onDestroy, and playActionTip checks for that before it loads a sound.
     */
    private SoundPool soundPool;
    /**
     * playActionTip stores the id of the sound being loaded here, because the sound can only be
     * played once loading has completed.
     */
    private final SoundLoadListener soundLoadListener = new SoundLoadListener();
    private VideoErrorListener videoListener;
    /**
     * This handler posts the delayed reflect start and the camera switch. onDestroy removes every
     * pending callback, so none of them runs on a destroyed page.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Shows the exit dialog; its buttons stay or end the verification with the reason given. */
    public static void onExitRequested(FacePage page, String reason) {
        Activity activity = page.getActivity();
        // A detached or finishing page shows nothing, and a request while the exit dialog is
        // already up is ignored, so repeated taps don't stack dialogs.
        if (activity == null || activity.isFinishing() || (page.exitDialog != null && page.exitDialog.isShowing())) {
            return;
        }
        com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2 dialog =
                new com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2(activity)
                        .d("确定退出认证？").c("退出后本次认证将失败").b("退出").a("继续认证");
        dialog.a(new ExitDialogListener(page, reason));
        page.exitDialog = dialog;
        dialog.show();
    }

    /**
     * The end of the encoding, on time or by the upload countdown (timedOut): the end-of-encoding
     * step runs on the UI thread.
     */
    public static void onUploadStep(FacePage page, boolean timedOut) {
        // Only an on-time finish cancels the upload countdown. When timedOut is true, the
        // countdown has already run out and is the caller.
        if (!timedOut && page.uploadTimer != null) {
            page.uploadTimer.cancel();
            page.uploadTimer = null;
        }
        ThreadOperate.runOnUiThread(new EncodeFinishTask(page, timedOut, 0));
    }

    /** Plays an action tip sound; the load listener plays it once loaded. */
    public static void playActionTip(FacePage page, int rawRes) {
        if (page.soundPool == null || page.getActivity() == null) {
            return;
        }
        // SoundPool.load returns an id at once, but the sound can't be played until its
        // load-complete callback fires. That is why playing is left to the listener.
        page.soundLoadListener.soundId = page.soundPool.load(page.getActivity(), rawRes, 1);
    }

    public static void setRetryEnabled(FacePage page, boolean enabled) {
        page.retryEnabled = enabled;
    }

    /** The upload's (or the will video's) answer: the result follows the face frame's last move. */
    public static void onVerifyResult(FacePage page, boolean ok, FaceWillResult result, WbFaceInnerError error) {
        // An answer means the upload is over, so the flag set in startUpload is cleared first. The
        // face frame then animates to 100, and FaceWillFinishCallback receives ok, result and
        // error after that animation.
        page.sdkManager.setUploading(false);
        page.faceFrame.a().a(100, new FaceWillFinishCallback(page, ok, result, error));
    }

    /** The best image of the recorded check (taken on a worker thread). */
    public static void handleBestImage(FacePage page, YTActRefData data, String source) {
        // The best frame from the recording is used when it exists; otherwise the detect process's
        // i() frame takes its place.
        page.useBestImage(data.best != null ? data.best : page.detectProcess.i(), source);
    }

    /** No frames were recorded: the last face frame stands in as the best image. */
    public static void uploadBackup(FacePage page, YTImageData backup, String source) {
        page.useBestImage(backup, source);
    }

    /** The page log: a bounded copy of the native libraries' lines, attached to failures. */
    public static void appendLog(String tag, String msg) {
        synchronized (pageLog) {
            // Worked example: a log of 65,537 chars is over the limit, so its first 32,768 chars
            // are deleted before the new line is appended, which leaves 32,769 plus the new line.
            if (pageLog.length() > PAGE_LOG_LIMIT) {
                pageLog.delete(0, pageLog.length() / 2);
            }
            pageLog.append(tag).append(": ").append(msg).append('\n');
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // The application context outlives the activity. It is used for the cache directory, the
        // native pose starts and the upload.
        appContext = activity.getApplicationContext();
        rotateContext = activity;
        sdkManager = b_2.getInstance();
        faceConfig = sdkManager.f();
        orderNo = sdkManager.i();
        liveCheckType = faceConfig.getLiveType();
        // Live type "3" runs the silent check in the prepare step and the reflect check in the
        // live step, which gives "1,3". Types "1" and "2" are kept as they are.
        liveTypes = "3".equals(liveCheckType) ? "1,3" : liveCheckType;
        // The customer tip is offered only when the configuration's j() text is non-empty;
        // updateTipLayout reads this flag.
        showCustomerTip = !faceConfig.j().isEmpty();
        faceVerifyStatus = new FaceVerifyStatus(this);
        ytTracker = new YTFaceTracker();
        // These logger and listener setters are static, so each new page replaces whatever the
        // previous page set. Of these, onDestroy clears only the reflect listener.
        YTFaceTracker.setLoggerListener(new FaceTrackerLoggerListener());
        YTPoseDetectJNIInterface.setLoggerListener(new PoseLogListener());
        YTAGReflectLiveCheckJNIInterface.setLoggerListener(new ReflectLoggerListener());
        YTAGReflectLiveCheckInterface.setReflectListener(new ReflectListener(this));
        videoListener = new VideoErrorListener(this);
        // The same VideoErrorListener is registered through wecamera.error.b_2.a and is also
        // handed to the detect process below.
        com.tencent.cloud.huiyansdkface.wecamera.error.b_2.a(videoListener);
        detectProcess = new a_2(faceVerifyStatus, ytTracker, new FaceDetectCallback(this, 0),
                new FaceDetectCallback(this, 1), new FaceStatusForwarder(), new RecordFinishHandler(this), videoListener);
        // A null will process means there is no will step: status 5 moves straight on, and
        // continueAfterEncode goes directly to continueVerify.
        willProcess = faceConfig.isWillMode() ? new WillProcess() : null;
        willUploader = new FaceUploader();
        previewStartResult = new PreviewStartResult();
        frameCollector = new FrameCollector();
        frameSampler = new FrameSampler();
        frameExecutor = Executors.newSingleThreadExecutor();
        videoEncoder = new WeVideoEncoder();
        videoOutputStream = new ByteArrayOutputStream();
        // With maxStreams set to 1, only one tip sound plays at a time.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        soundPool.setOnLoadCompleteListener(soundLoadListener);
        // Any media state left over from an earlier session is released before this page records;
        // onDestroy releases it again.
        WeMediaManager.getInstance().release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wbcf_face_page, container, false);
        Context context = root.getContext();
        previewLayout = root.findViewById(R.id.wbcf_preview_layout);
        lastPicView = root.findViewById(R.id.wbcf_last_pic);
        tipLayout = root.findViewById(R.id.wbcf_tip_layout);
        statusText = root.findViewById(R.id.wbcf_status_text);
        tipText = root.findViewById(R.id.wbcf_tip_text);
        customerTipText = root.findViewById(R.id.wbcf_customer_tip);
        longTipLayout = root.findViewById(R.id.wbcf_long_tip_layout);
        longTipText = root.findViewById(R.id.wbcf_long_tip_text);
        networkBadTipView = root.findViewById(R.id.wbcf_network_bad_tip);
        retryTipMask = root.findViewById(R.id.wbcf_retry_tip_mask);
        retryTipView = root.findViewById(R.id.wbcf_retry_tip);
        willNodLayout = root.findViewById(R.id.wbcf_will_nod_layout);
        willNodText = root.findViewById(R.id.wbcf_will_nod_text);
        willNodImage = root.findViewById(R.id.wbcf_will_nod_image);
        backView = root.findViewById(R.id.wbcf_back);
        actionButton = root.findViewById(R.id.wbcf_action_button);
        // The layout's preview view must be a FrameLayout, or this cast throws ClassCastException.
        FrameLayout preview = (FrameLayout) previewLayout;
        previewMask = new PreviewMask(context);
        previewMask.setVisibility(View.GONE);
        faceFrame = new com.tencent.cloud.huiyansdkface.facelight.ui.widget.b_2(context);
        actionAnimView = new ActionAnimView(context);
        actionAnimView.setVisibility(View.GONE);
        statusIndicator = new StatusIndicator(context);
        // A FrameLayout draws later children on top. So the face frame sits above the mask, the
        // action animation above both, and the 24x24 status indicator on top of everything.
        preview.addView(previewMask);
        preview.addView(faceFrame);
        preview.addView(actionAnimView);
        preview.addView(statusIndicator, new FrameLayout.LayoutParams(24, 24));
        // A view's key listener only receives keys while that view has focus, which is why
        // onResume requests focus for this root.
        root.setOnKeyListener(new BackKeyListener(this));
        backView.setOnClickListener(v -> onExitRequested(this, "左上角返回键：用户验证中取消"));
        actionButton.setOnClickListener(new VerifyClickListener(this));
        retryTipMask.setOnClickListener(v -> {
            // A tap ends the retry tip early: cancel stops the countdown, and onFinish then runs
            // its end action at once, just as if the time had run out. Taps do nothing until
            // showTip has enabled retry.
            if (retryEnabled && retryTipTimer != null) {
                retryTipTimer.cancel();
                retryTipTimer.onFinish();
            }
        });
        // The camera is only built here; onResume starts it.
        weCamera = new WeCamera(getActivity(), cameraFacing, new CameraOpenCallback(this), new PreviewFormatSetter(),
                new PreviewFrameCallback(this));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().requestFocus();
        // Status 0 only occurs before the first start, so the camera is started once and the
        // status moves to 1. A later resume leaves the running camera alone.
        if (faceVerifyStatus.f() == 0) {
            faceVerifyStatus.c(1);
            weCamera.start();
        } else if (weCamera.facing() != com.tencent.cloud.huiyansdkface.wecamera.config.feature.a_2.FRONT) {
            // Back on the page with the back camera chosen: the check runs on the front one.
            mainHandler.post(new FrontCameraSwitchTask(this));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the page before the result (for example with Home) ends the verification as a
        // user cancel. A configuration change such as a rotation is exempt because the activity
        // comes back.
        if (faceVerifyStatus.f() < 9 && getActivity() != null && !getActivity().isChangingConfigurations()) {
            finishWithError("WBFaceErrorDomainNativeProcess", "41000", "用户取消", "Home键：用户验证中取消");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers and pending posts are stopped before anything is released, so no delayed task or
        // countdown runs against the objects released below.
        cancelTimers();
        mainHandler.removeCallbacksAndMessages(null);
        if (weCamera != null) {
            weCamera.stop();
        }
        // An encoding that is still running is ended before the page goes away.
        if (videoEncoder.isEncodingStarted()) {
            new EncodeFinishTask(this, false, 1).run();
        }
        new VerifyTask(this, 3).run();
        new ResetTelemetryTask().run();
        // The reflect listener is static, so it is cleared here; otherwise it would keep pointing
        // at this destroyed page.
        YTAGReflectLiveCheckInterface.prepareForRestart();
        YTAGReflectLiveCheckInterface.setReflectListener(null);
        if (willProcess != null) {
            willProcess.stop();
        }
        frameExecutor.shutdown();
        soundPool.release();
        // The pool is set to null so that playActionTip sees it is gone.
        soundPool = null;
        // A dialog left showing would keep the finishing activity's window, so each dialog that
        // exists is dismissed.
        for (Dialog dialog : new Dialog[] {exitDialog, alertDialog, networkErrorDialog}) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        WeMediaManager.getInstance().release();
    }

    /** The steps of the verification, run as the status reaches them. */
    @Override
    public void onStatusChanged(int status) {
        WLogger.d(TAG, "status " + status + " liveCheck " + faceVerifyStatus.e());
        ThreadOperate.runOnUiThread(new ViewUpdateTask(this, statusColor(status), 0));
        ThreadOperate.runOnUiThread(new ViewUpdateTask(this, statusColor(status), 1));
        switch (status) {
            case 2:
                // Every return to finding a face drops whatever the previous try left behind.
                resetFaceState();
                tipText.setText("请正对手机屏幕");
                return;
            case 3:
                // The action type has no silent prepare check, so this step is passed at once.
                if ("2".equals(liveCheckType)) {
                    faceVerifyStatus.c();
                    return;
                }
                faceVerifyStatus.e(1);
                tipText.setText("请保持不动");
                // The silent check starts pose detection with an empty action list, so no movement
                // is asked of the user.
                YTPoseDetectInterface.start(appContext, RotateSetting.getRotate(), detectProcess.b(), new int[0],
                        new SilentPoseDetectCallback());
                return;
            case 4:
                // "2" runs the action check, and "3" shows the flashing mask and sets detect state
                // 1 for the reflect check. "1" and any other type have no live check here, so the
                // status moves on.
                if ("2".equals(liveCheckType)) {
                    startActionCheck();
                } else if ("3".equals(liveCheckType)) {
                    faceVerifyStatus.e(3);
                    tipText.setText("请保持不动，屏幕将会闪烁");
                    previewMask.setVisibility(View.VISIBLE);
                    setDetectState(1);
                } else {
                    faceVerifyStatus.c();
                }
                return;
            case 5:
                // The action tip and its animation stop on every path out of the live check,
                // whether or not a will step follows.
                cancelActionTip();
                if (willProcess == null) {
                    faceVerifyStatus.c();
                    return;
                }
                tipText.setText("意愿确认");
                // startWill does nothing if the will process already started in this try, so
                // beginAnswer may reach a process that is already running.
                startWill();
                willProcess.beginAnswer();
                return;
            case 6:
                startUpload();
                return;
            case 9:
                // At the end every timer is cancelled, so none of them fires after the result.
                cancelTimers();
                return;
            default:
        }
    }

    private static int statusColor(int status) {
        // Worked example: 2 gives black, 3 to 5 give blue, 6 gives green, and 9 or above gives
        // gray. Statuses 7 and 8 would fall in the blue range.
        return status >= 9 ? Color.GRAY : status == 6 ? Color.GREEN : status >= 3 ? Color.BLUE : Color.BLACK;
    }

    private void startActionCheck() {
        faceVerifyStatus.e(2);
        String actions = faceConfig.getActions();
        // Only the first character is read, clamped to 0..2. Worked example: "1,2" gives 1 (shake
        // the head), "" gives 0 (open the mouth), "7" gives 2 (blink), and "-" (value -3) gives 0.
        int action = actions.isEmpty() ? 0 : Math.max(0, Math.min(2, actions.charAt(0) - '0'));
        tipText.setText(action == 0 ? "请张张嘴" : action == 1 ? "请摇摇头" : "请眨眨眼");
        actionAnimView.setVisibility(View.VISIBLE);
        actionTipTimer = new ActionTipTimer(this, action).start();
        // The chosen action is passed as the one action the pose detector must see.
        YTPoseDetectInterface.start(appContext, RotateSetting.getRotate(), detectProcess.b(), new int[] {action},
                new PoseDetectCallback());
    }

    private void cancelActionTip() {
        if (actionTipTimer != null) {
            actionTipTimer.cancel();
            actionTipTimer = null;
        }
        actionAnimView.setVisibility(View.GONE);
    }

    private void cancelTimers() {
        cancelActionTip();
        for (CloudFaceCountDownTimer timer : new CloudFaceCountDownTimer[] {retryTipTimer, willNodTipTimer, countdownTimer, uploadTimer}) {
            if (timer != null) {
                timer.cancel();
            }
        }
        // The fields are nulled after cancelling so that null checks, such as the one in
        // startCountdown, create fresh timers later.
        retryTipTimer = willNodTipTimer = countdownTimer = uploadTimer = null;
    }

    /** Starts the will process once per try, when the configuration has a will step. */
    public void startWill() {
        // willStarted is cleared again by resetFaceState and resumeFaceCheck, which allows one
        // start per try.
        if (willProcess == null || willStarted) {
            return;
        }
        willStarted = true;
        // The b flag set here is cleared again by resetFaceState.
        sdkManager.b(true);
        // The preview size is passed on as it stands, and it is still 0 by 0 if no size has been
        // recorded yet.
        WbFaceModeProviders.faceMode().setFrameSize(previewWidth, previewHeight);
        // retried is passed so the will process knows whether this is a repeated try.
        willProcess.a(retried, getWillParam(), new WillStepCallback(this));
    }

    public WillProcess.WillParam getWillParam() {
        WillProcess.WillParam param = new WillProcess.WillParam();
        param.orderNo = sdkManager.i();
        param.nodTip = faceConfig.c0();
        param.nodImage = R.drawable.wbcf_will_nod;
        param.processCallback = new WillProcessCallback(this, 1);
        param.encodeCallback = new FaceDetectCallback(this, 1);
        // The will video goes into the app's cache directory.
        param.videoDir = appContext.getCacheDir();
        return param;
    }

    /** The will step ended: the face check view comes back before the upload. */
    public void resumeFaceCheck() {
        willStarted = false;
        willNodLayout.setVisibility(View.GONE);
        hideTips();
        faceFrame.d();
    }

    /** The reflect check starts after a short delay with the face held. */
    public void startDetectDelay() {
        // The task is posted on mainHandler, so onDestroy's removeCallbacksAndMessages cancels it
        // if the page goes away during the 500 ms wait.
        mainHandler.postDelayed(new VerifyTask(this, 2), DETECT_DELAY_MS);
    }

    /** Counts down to showing the back button. */
    public void startCountdown() {
        // Only one countdown runs at a time; cancelTimers nulls the field, which lets a later call
        // start a new one.
        if (countdownTimer == null) {
            countdownTimer = new ActionTipTimer(this, 3).start();
        }
    }

    public void setDetectState(int state) {
        detectState = state;
        // The page's field and faceVerifyStatus's copy are always set together here.
        faceVerifyStatus.setDetectState(state);
    }

    public void setCameraFacing(com.tencent.cloud.huiyansdkface.wecamera.config.feature.a_2 facing) {
        cameraFacing = facing;
    }

    /** Before the camera switches, the checks of the running try are dropped. */
    public void prepareSwitch() {
        resetFaceState();
        hideTips();
    }

    /** Drops the running check (and will step): the page is back to looking for a face. */
    public void resetFaceState() {
        cancelActionTip();
        // The will step is stopped along with its nod tip timer and the SDK's two flags, so a new
        // try starts with none of them set.
        if (willProcess != null) {
            willProcess.stop();
        }
        willStarted = false;
        if (willNodTipTimer != null) {
            willNodTipTimer.cancel();
            willNodTipTimer = null;
        }
        sdkManager.b(false);
        sdkManager.c(false);
        setDetectState(0);
        // e(-1) records that no live check is running.
        faceVerifyStatus.e(-1);
        YTPoseDetectJNIInterface.reset();
        // Both native detectors are reset, so the next try begins with no earlier pose or reflect
        // state.
        YTAGReflectLiveCheckInterface.prepareForRestart();
        previewMask.a();
        previewMask.setVisibility(View.GONE);
        // Clearing the flag lets the blurred last frame be shown again on the next try.
        lastPicShown = false;
        lastPicView.setVisibility(View.GONE);
        faceFrame.d();
    }

    public void hideTips() {
        if (retryTipTimer != null) {
            retryTipTimer.cancel();
            retryTipTimer = null;
        }
        retryTipView.setVisibility(View.GONE);
        retryTipMask.setVisibility(View.GONE);
        networkBadTipView.setVisibility(View.GONE);
        willNodLayout.setVisibility(View.GONE);
        customerTipText.setVisibility(View.GONE);
    }

    /** Mode 0 shows the long (customer) tip under the short one; any other mode hides it. */
    public void updateTipLayout(int mode) {
        longTipText.setText(faceConfig.j());
        // Worked example: mode 0 with a non-empty j() text shows the layout; mode 0 with an empty
        // text, or any other mode, hides it.
        longTipLayout.setVisibility(mode == 0 && showCustomerTip ? View.VISIBLE : View.GONE);
    }

    public void setProgress(int progress) {
        // Only the progress is moved; unlike onVerifyResult, no callback runs when the animation
        // ends.
        faceFrame.a().a(progress, null);
    }

    /**
     * Shows a tip for delay ms, over a mask when masked; with retry, a tap on it (or its end)
     * restarts the face check.
     */
    public void showTip(long delay, boolean masked, String tip, boolean retry) {
        // The old timer is cancelled so that its end action can't fire over the new tip; the field
        // is replaced below.
        if (retryTipTimer != null) {
            retryTipTimer.cancel();
        }
        retryTipView.setText(tip);
        retryTipView.setVisibility(View.VISIBLE);
        retryTipMask.setVisibility(masked ? View.VISIBLE : View.GONE);
        // A tip without retry leaves retryEnabled as it was; only the true case is set here.
        if (retry) {
            setRetryEnabled(this, true);
        }
        retryTipTimer = new RetryTipTimer(this, delay, delay, false, retry).start();
    }

    public void reportPreviewResult(PreviewStartResult result) {
        Properties properties = new Properties();
        properties.setProperty("msg", String.valueOf(result.message));
        KycWaSDK.getInstance().trackCustomKVEvent(getActivity(), "facepage_preview_result", String.valueOf(result.code), properties);
        // Without the find-face step the preview goes straight to the prepare step.
        if (!faceConfig.isFindFaceStep() && faceVerifyStatus.f() < 2) {
            faceVerifyStatus.c(3);
        }
    }

    public int getColor(int colorRes) {
        // android.app.Fragment.getResources throws IllegalStateException when the fragment is not
        // attached.
        return getResources().getColor(colorRes, null);
    }

    private void startUpload() {
        // This flag is cleared in onVerifyResult when the answer comes back.
        sdkManager.setUploading(true);
        cancelActionTip();
        tipText.setText("正在上传");
        // The countdown runs 10,000 ms in 1,000 ms ticks, so it ticks ten times before it ends.
        uploadTimer = new ActionTipTimer(this, UPLOAD_TIMEOUT_MS, 1000L, 4).start();
        detectProcess.deliverVideoFrames();
    }

    private void useBestImage(YTImageData image, String source) {
        ThreadOperate.runOnUiThread(() -> {
            // The work is posted to the UI thread. A best image that arrives after the status has
            // left 6 (because the page failed or was reset) is dropped.
            if (faceVerifyStatus.f() != 6) {
                return;
            }
            WLogger.d(TAG, "best image from " + source);
            bestImage = image;
            // Encoding starts only with recording on, frames present and no encoding already
            // running. In every other case the flow goes straight to the end-of-encoding step.
            if (submitFrames && videoFrames != null && !videoEncoder.isEncodingStarted()) {
                // A rotation setting of 5 or more swaps width and height; for example, a 640x480
                // preview gives a 480x640 encoder.
                boolean swap = RotateSetting.getRotate() >= 5;
                // The file name is built from the order number, so each order has its own file in
                // the cache directory.
                recordedVideo = new File(appContext.getCacheDir(), "wbcf_video_" + orderNo + ".h264");
                new EncoderStartTask(this, swap ? previewHeight : previewWidth, swap ? previewWidth : previewHeight,
                        1000000, 25).run();
                new VerifyTask(this, 4).run();
            } else {
                onUploadStep(this, false);
            }
        });
    }

    /** A video counts when at least one frame was encoded into it. */
    public boolean isVideoValid(File video) {
        // The count of encoded frames decides, not whether the file exists: a non-null file with
        // zero frames does not count.
        return video != null && encodedFrameCount > 0;
    }

    /** Ends the session video: kept (written to its file) or dropped. */
    public void finishEncoding(boolean keep) {
        if (videoEncoder.isEncodingStarted()) {
            new EncodeFinishTask(this, keep, 1).run();
        }
        // Worked example: keep is true but the buffer is empty, so recordedVideo is set to null
        // and nothing is written.
        if (!keep || recordedVideo == null || videoOutputStream.size() == 0) {
            recordedVideo = null;
            return;
        }
        try (FileOutputStream out = new FileOutputStream(recordedVideo)) {
            videoOutputStream.writeTo(out);
            recordedVideoPath = recordedVideo.getAbsolutePath();
        } catch (IOException e) {
            WLogger.e(TAG, "write video failed " + e);
            // After a failed write recordedVideo is null, the same as after a drop, and
            // recordedVideoPath keeps whatever value it had before.
            recordedVideo = null;
        }
    }

    /** After the encoding: the will video is checked first when there was a will step. */
    public void continueAfterEncode() {
        if (willProcess != null) {
            new VerifyTask(this, 0).run();
        } else {
            continueVerify();
        }
    }

    /** Uploads the session for the compare server's verdict. */
    public void continueVerify() {
        // The answer comes back through a kind-1 WillProcessCallback, the same kind that
        // getWillParam gives to the will process.
        willUploader.upload(appContext, orderNo, videoFrames, previewWidth, previewHeight, bestImage, reflectColorData,
                willVideoPath, new WillProcessCallback(this, 1));
    }

    public void onFaceError(int code, String message) {
        WLogger.e(TAG, "face error " + code + ": " + message);
        // Worked example: code -10 gets the video description, and every other code gets the
        // camera one; the message becomes the reason.
        failToResultPage(new WbFaceInnerError("WBFaceErrorDomainNativeProcess", String.valueOf(code),
                code == -10 ? "视频异常" : "相机异常", message));
    }

    /** The error dialog's quit button: the verification ends with that error. */
    public void retryAfterError(WbFaceInnerError error) {
        // The dialog's error is passed on unchanged as domain, code, desc and reason, ending the
        // verification.
        finishWithError(error.domain, error.code, error.desc, error.reason);
    }

    /** Ends with a failed result after the face frame's move. */
    public void failToResultPage(WbFaceInnerError error) {
        // While sdkManager.s() is true the call has no effect.
        if (sdkManager.s()) {
            return;
        }
        // Status 9 is set before the result goes out, so onStop's check for a status below 9
        // cannot send a second cancel.
        faceVerifyStatus.c(9);
        Properties properties = new Properties();
        // A snapshot is taken under the lock because appendLog can run at the same time.
        synchronized (pageLog) {
            properties.setProperty("log", pageLog.toString());
        }
        // The error code and the page log go to sdkManager.a before the failed result is shown.
        sdkManager.a(appContext, error.code, properties);
        // The failed result is delivered on the UI thread, whereas finishWithError delivers its
        // result on the calling thread.
        ThreadOperate.runOnUiThread(new FailResultTask(this, errorResult(error.domain, error.code, error.desc, error.reason)));
    }

    /** Ends at once with a failed result (the user's exit or quit). */
    public void finishWithError(String domain, String code, String desc, String reason) {
        if (sdkManager.s()) {
            return;
        }
        faceVerifyStatus.c(9);
        // The result is sent right away on the calling thread, with no face-frame animation first.
        new SilentVerifyTask(this, errorResult(domain, code, desc, reason)).run();
    }

    private WbFaceVerifyResult errorResult(String domain, String code, String desc, String reason) {
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setIsSuccess(false);
        // The order number is read fresh from the SDK rather than from the orderNo field.
        result.setOrderNo(sdkManager.i());
        WbFaceError error = new WbFaceError();
        error.setDomain(domain);
        error.setCode(code);
        error.setDesc(desc);
        error.setReason(reason);
        result.setError(error);
        return result;
    }

    /** Closes the page (and its host) once the result is out. */
    public void exitVerify() {
        // Forcing status 9 means the onStop that follows finish() does not report a user cancel.
        if (faceVerifyStatus.f() != 9) {
            faceVerifyStatus.c(9);
        }
        Activity activity = getActivity();
        // finish() is skipped for a detached or already finishing activity.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
