/*
 * Runs eID auth engine calls on background threads and reports their outcomes on the main thread.
 * openEid and checkEidStatus each start a thread that calls TeIDAuthEngine and posts a message
 * code to a main-looper handler. The handler passes the result to the listener currently held in
 * openListener or statusListener. Because listeners are stored in fields, a later call replaces
 * the listener that will receive an earlier call's result.
 */
package com.valnoto.idocr.eid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.eid.mobile.opensdk.authapi.ReqParams;
import cn.eid.mobile.opensdk.authapi.StringResult;
import cn.eid.mobile.opensdk.authapi.TeIDAuthEngine;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import com.valnoto.idocr.sdk.listener.OnGetEidStatusListener;

public class EidManager extends EidResultReporter {
    public EidOpenCallback openListener;
    public OnGetEidStatusListener statusListener;
    /**
     * The handler runs on the main looper, so every listener callback runs on the UI thread. Codes
     * 678 and 6789 go to statusListener as opened or failed, and a failure with a null obj gets a
     * default text. Codes 688 and 6889 go to openListener as success or failure.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 678:
                    if (statusListener != null) {
                        statusListener.isOpened();
                    }
                    break;
                case 6789:
                    if (statusListener != null) {
                        if (msg.obj == null) {
                            statusListener.onFailed("eID未开通");
                        } else {
                            statusListener.onFailed((String) msg.obj);
                        }
                    }
                    break;
                case 688:
                    if (openListener != null) {
                        openListener.onSuccess();
                    }
                    break;
                case 6889:
                    if (openListener != null) {
                        openListener.onFailed((String) msg.obj);
                    }
            }
        }
    };
    public static EidManager instance;


    public static EidManager getInstance() {
        if (instance == null) {
            synchronized (EidManager.class) {
                if (instance == null) {
                    instance = new EidManager();
                }
            }
        }
        return instance;
    }

    /**
     * 打开eid
     */
    public void openEid(EidOpenCallback openListener) {
        // A null listener makes the call do nothing, and no engine call starts.
        if (openListener == null) {
            return;
        }
        if (this.openListener == null || this.openListener != openListener) {
            this.openListener = openListener;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This uses SdkConfig.appContext, whereas checkEidStatus uses the context it
                    // is passed.
                    TeIDAuthEngine authEngine = TeIDAuthEngine.eID_GetInstance(SdkConfig.appContext);
                    //请求参数
                    ReqParams reqParams = new ReqParams();
                    //开通
                    long ret = authEngine.eID_Create(reqParams);
                    // Any code other than RC_00 counts as failure. The failure text is the
                    // engine's last error followed by the enum name in brackets.
                    if (TeIDResultCode.RC_00.getIndex() != ret) {
                        Message message = Message.obtain();
                        message.what = 6889;
                        message.obj = authEngine.eID_GetLastError() + "[" + TeIDResultCode.getEnum(ret) + "]";
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(688);
                    }
                } catch (Exception e) {
                    // Any exception from the engine is reported as the fixed failure text rather
                    // than the exception message.
                    Message message = Message.obtain();
                    message.what = 6889;
                    message.obj = "开通失败";
                    handler.sendMessage(message);
                    AppLog.log(e);
                }
            }
        }).start();

    }

    /**
     * 检查eid状态
     */
    public void checkEidStatus(final Context context, final boolean openImmediately, OnGetEidStatusListener listener) {
        if (listener == null) {
            return;
        }
        // This replaces any earlier status listener, so a status check still running reports to
        // this one.
        this.statusListener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                TeIDAuthEngine authEngine = TeIDAuthEngine.eID_GetInstance(context);
                Log.e("eidmanager_authEngine", authEngine.toString());
                //返回参数
                StringResult AppReqCode = new StringResult();
                Log.e("eidmanager_AppReqCode", AppReqCode.toString());
                //请求参数
                ReqParams reqParams = new ReqParams();

                long ret = authEngine.eID_GeteIDAppReqCode(reqParams, AppReqCode);
                Log.e("eidmanager_ret", "" + ret);
                // A successful request-code query is treated as eID already opened and reported as
                // 678.
                if (TeIDResultCode.RC_00.getIndex() != ret) {//失败

                    // With openImmediately set, a failed query starts opening on a further thread.
                    // The adapter turns the open result into 678 or 6789, so statusListener
                    // receives it. The adapter also becomes openListener.
                    if (openImmediately) {
                        openEid(new EidOpenCallback() {
                            @Override
                            public void onSuccess() {
                                handler.sendEmptyMessage(678);
                            }

                            @Override
                            public void onFailed(String msg) {
                                Message message = Message.obtain();
                                message.what = 6789;
                                message.obj = msg;
                                handler.sendMessage(message);
                            }
                        });
                    } else {
                        Message message = Message.obtain();
                        message.what = 6789;
                        // eID_GetLastError may leave obj null, and the handler then substitutes
                        // its default failure text.
                        message.obj = authEngine.eID_GetLastError();
                        handler.sendMessage(message);
                    }
                } else {
                    handler.sendEmptyMessage(678);
                }
            }
        }).start();
    }

}
