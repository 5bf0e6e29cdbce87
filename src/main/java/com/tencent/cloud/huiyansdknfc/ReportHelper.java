/*
 * Starts the analytics service through KycWaReporter, using a collection URL chosen by the env
 * flag (true selects the test URL) and an optional local server override. It returns the start
 * result, which is false when starting threw.
 */
package com.tencent.cloud.huiyansdknfc;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.analytics.WBSimpleStartParam;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.net.URI;

public class ReportHelper {

    public static boolean initWaService(Context context, boolean env, boolean openLog, String iMSAppVersion, String subAppId, String unionId) {
        WLogger.d(TAG, "initWa");
        String url;
        if (env) {
            url = WE_NEW_URL_TEST;
        } else {
            url = WE_NEW_URL;
        }
        // A local server in the settings stands for the analytics host; the path stays.
        String localServer = WbCloudNfcConfig.getInstance().getLocalServer();
        // With a local server set, only the path of the chosen URL is kept, so a local server that
        // ends in a slash would produce a doubled slash.
        if (!TextUtils.isEmpty(localServer)) {
            url = localServer + URI.create(url).getPath();
        }
        WLogger.d(TAG, "initWa url:" + url);
        WBSimpleStartParam.Builder builder = new WBSimpleStartParam.Builder(WE_NEW_ID, iMSAppVersion, url);
        // An empty subAppId is replaced by a fixed id, whereas an empty unionId is simply not set.
        builder.setSubAppId(TextUtils.isEmpty(subAppId) ? "nfc-invalid-app-id" : subAppId);
        if (!TextUtils.isEmpty(unionId)) {
            builder.setUnionId(unionId);
        }
        WBSimpleStartParam startParam = builder
                .setAppVersion("v2.1.0")
                .setEnableWAService(true)
                .setLogEnable(openLog)
                .build();
        return KycWaReporter.getInstance().startStat(context, startParam);
    }

    private static final String TAG = "ReportHelper";

    private static final String WE_NEW_ID = "YOUR_WA_APP_ID";

    private static final String WE_NEW_URL = "https://kycwa.tencentcloudapi.com/rcrm-codcs/mob-data-collect";

    private static final String WE_NEW_URL_TEST = "https://kycwa-test.tencentcloudapi.com/rcrm-codcs/mob-data-collect";

}
