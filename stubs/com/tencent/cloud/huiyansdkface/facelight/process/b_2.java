// Stand-in for the face SDK's manager of the running verification: its configuration, texts,
// order number, result listener and state flags. The face page calls it by short names, the SDK
// screens by the long ones.
package com.tencent.cloud.huiyansdkface.facelight.process;

import android.content.Context;
import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.config.FaceSdkConfig;
import com.tencent.cloud.huiyansdkface.facelight.config.KycStrings;

import java.util.Properties;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private FaceSdkConfig config = new FaceSdkConfig(null);
    private final KycStrings strings = new KycStrings();
    private WbCloudFaceVerifySdk.InputData inputData;
    private WbCloudFaceVerifySdk.FaceVerifyResultListener resultListener;
    private volatile boolean finished;
    private volatile boolean willRunning;
    private volatile boolean answering;
    private volatile boolean uploading;
    private int reflectStarts;
    private final StringBuilder reflectRecord = new StringBuilder();

    public static b_2 getInstance() {
        return INSTANCE;
    }

    /** Starts a verification with these parameters. */
    public synchronized void init(Bundle bundle) {
        config = new FaceSdkConfig(bundle);
        inputData = bundle == null ? null : (WbCloudFaceVerifySdk.InputData) bundle.getSerializable("inputData");
        resultListener = null;
        finished = willRunning = answering = uploading = false;
        reflectStarts = 0;
        reflectRecord.setLength(0);
    }

    public void setResultListener(WbCloudFaceVerifySdk.FaceVerifyResultListener listener) {
        resultListener = listener;
    }

    /** Tracks the code of the result returned. */
    public void a(Context context, String code, Properties properties) {
        KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_returnresult", code, properties);
    }

    public void b(boolean running) { willRunning = running; }

    public void c(boolean answer) { answering = answer; }

    public boolean v() { return answering; }

    public boolean t() { return uploading; }

    public void setUploading(boolean upload) { uploading = upload; }

    /** Counts a start of the reflect check. */
    public synchronized void c() { reflectStarts++; }

    /** Notes the time of a start of the reflect check. */
    public synchronized void d() { reflectRecord.append(System.currentTimeMillis()).append(';'); }

    public synchronized int k() { return reflectStarts; }

    public synchronized String j() { return reflectRecord.toString(); }

    public synchronized void E() { reflectStarts = 0; }

    public synchronized void D() { reflectRecord.setLength(0); }

    public void d(boolean done) { finished = done; }

    public boolean s() { return finished; }

    public WbCloudFaceVerifySdk.FaceVerifyResultListener p() { return resultListener; }

    public String i() { return inputData == null ? null : inputData.agreementNo; }

    public FaceSdkConfig f() { return config; }

    public KycStrings o() { return strings; }

    public FaceSdkConfig getSdkConfig() { return f(); }

    public FaceSdkConfig getVerifyParams() { return f(); }

    public WbCloudFaceVerifySdk getHttpClient() { return WbCloudFaceVerifySdk.getInstance(); }

    public void setFinished(boolean done) { d(done); }

    public WbCloudFaceVerifySdk.FaceVerifyResultListener getResultListener() { return p(); }

    public String getOrderNo() { return i(); }

    public void trackErrorEvent(Context context, String code, Properties properties) { a(context, code, properties); }
}
