/*
 * Runnable whose type picks one of four jobs, reading six untyped slots differently for each. Type
 * 0 writes a poster PNG into the cache directory, prunes old posters and turns the file into a
 * FileProvider Uri, then posts a type 1 task to the helper's handler. Type 1 builds and sends the
 * image share request through IWXAPI and arms a timeout. Type 2 and any other value delegate to
 * PluginRegistrar.applyEntry and MessageConsumer.a. Failures in types 0 and 1 are answered on the
 * Result, directly, through a posted CallbackTask or through ErrorReporter.
 */
package app.plugin.tasks;

import io.flutter.plugin.common.MethodChannel.Result;

import nodes.Node;

import app.crash.report.Closeables;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.volcengine.VolcApiEngine.runtime.AsyncHelper;
import com.volcengine.VolcApiEngine.runtime.MessageConsumer;
import com.volcengine.VolcApiEngine.runtime.Spec;

import mapping.NodeMap;
import registry.PluginRegistrar;
import kotlin.text.StringsKt;
import transport.backend.ErrorReporter;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public final class ShareTask implements Runnable {
    public final int type;

    public final Object api;
    public final Object owner;

    public final Object imageBytes;
    public final Object scene;
    public final Object uri;

    public final Object callback;
    /**
     * Type 1 constructor, created by type 0 once the poster has a content Uri; thumbnail becomes
     * the message's thumbData.
     */
    public ShareTask(WeChatShareHelper weChatShareHelper, IWXAPI iwxapi, Uri uri, Result callback, String scene, byte[] thumbnail) {
        type = 1;
        this.owner = weChatShareHelper;
        this.api = iwxapi;
        this.uri = uri;
        this.callback = callback;
        this.scene = scene;
        this.imageBytes = thumbnail;
    }
    @Override
    public void run() {
        String messageText;
        switch (this.type) {
            // Here the scene slot holds the gallery name and the uri slot holds the target scene
            // string, as the type 0 constructor stores them. A null IWXAPI means the image is only
            // saved to the gallery.
            case 0:
                IWXAPI iwxapi = (IWXAPI) this.api;
                WeChatShareHelper weChatShareHelper = (WeChatShareHelper) this.owner;
                Handler handler = weChatShareHelper.handler;
                byte[] imageData = (byte[]) this.imageBytes;
                String galleryName = (String) this.scene;
                Result methodResult = (Result) this.callback;
                String targetScene = (String) this.uri;
                try {
                    if (iwxapi == null) {
                        weChatShareHelper.saveToGallery(imageData, galleryName, methodResult);
                        return;
                    }
                    // The thumbnail is compressed before any file work, so a failure here also
                    // lands in the POSTER_FAILED handler.
                    byte[] compressThumbnail = WeChatShareHelper.compressThumbnail(imageData);
                    Context context = weChatShareHelper.activity;
                    File file = new File(context.getCacheDir(), "partner_posters");
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IllegalArgumentException("无法创建分享图片");
                    }
                    // Posters older than one day are removed before a new one is written.
                    long currentTimeMillis = System.currentTimeMillis() - 86400000;
                    // Only regular files named with the poster_ prefix and a lastModified earlier
                    // than now minus 86,400,000 ms (24 × 60 × 60 × 1000) are collected, then
                    // deleted after the scan. A null listing skips pruning.
                    File[] listFiles = file.listFiles();
                    if (listFiles != null) {
                        ArrayList arrayList = new ArrayList();
                        for (File file2 : listFiles) {
                            if (file2.isFile()) {
                                String name = file2.getName();
                                if (StringsKt.startsWith(name, "poster_", false) && file2.lastModified() < currentTimeMillis) {
                                    arrayList.add(file2);
                                }
                            }
                        }
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            ((File) it.next()).delete();
                        }
                    }
                    // A random UUID keeps each name unique, and the poster_ prefix is what lets
                    // the pruning pass find the file later.
                    File file3 = new File(file, "poster_" + UUID.randomUUID() + ".png");
                    FileOutputStream fileOutputStream = new FileOutputStream(file3);
                    // If write throws, the stream is closed with that failure kept as the primary
                    // exception and then rethrown. On success it is closed normally before the Uri
                    // is built.
                    try {
                        fileOutputStream.write(imageData);
                    } catch (Throwable th) {
                        Closeables.closeWithSuppressed(fileOutputStream, th);
                        throw th;
                    }
                    fileOutputStream.close();
                    // The authority is the package name plus .fileprovider. It must match a
                    // declared provider, or getUriForFile throws and the poster fails.
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file3);
                    handler.post(new ShareTask(weChatShareHelper, iwxapi, contentUri, methodResult, targetScene, compressThumbnail));
                    return;
                } catch (Exception exc) {
                    if (iwxapi != null) {
                        iwxapi.detach();
                    }
                    if (exc.getMessage() != null) {
                        messageText = exc.getMessage();
                    } else {
                        messageText = "海报处理失败";
                    }
                    handler.post(new CallbackTask(weChatShareHelper, methodResult, "POSTER_FAILED", messageText, 0));
                    return;
                }
            case 1:
                WeChatShareHelper shareHelper = (WeChatShareHelper) this.owner;
                IWXAPI wxApi = (IWXAPI) this.api;
                Uri uri = (Uri) this.uri;
                Result shareResult = (Result) this.callback;
                String sceneName = (String) this.scene;
                byte[] thumbData = (byte[]) this.imageBytes;
                byte[] signature = WeChatShareHelper.pngSignature;
                // A cancelled helper gets no reply at all; the API is only detached.
                if (shareHelper.cancelled) {
                    wxApi.detach();
                    return;
                }
                shareHelper.disposed = false;
                try {
                    // Grants WeChat read access so it can open the content Uri.
                    shareHelper.activity.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String transaction = "poster_" + UUID.randomUUID();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = transaction;
                    // Scene is 1 only when sceneName equals timeline; any other value, null
                    // included, gives 0.
                    req.scene = Intrinsics.areEqual(sceneName, "timeline") ? 1 : 0;
                    WXImageObject wXImageObject = new WXImageObject();
                    wXImageObject.imagePath = uri.toString();
                    WXMediaMessage wXMediaMessage = new WXMediaMessage(wXImageObject);
                    wXMediaMessage.thumbData = thumbData;
                    req.message = wXMediaMessage;
                    // When checkArgs returns false the Result gets SHARE_IMAGE_INVALID and no
                    // request is sent.
                    if (!req.checkArgs()) {
                        wxApi.detach();
                        shareResult.error("SHARE_IMAGE_INVALID", "微信无法读取海报，请先保存后分享", null);
                    } else {
                        // The Result and transaction go into static fields before sendReq.
                        // ShareTimeoutTask type 1 fires after 180,000 ms (3 minutes) and acts only
                        // if this Result is still the pending one.
                        WeChatShareHelper.pendingResult = shareResult;
                        WeChatShareHelper.pendingTransaction = transaction;
                        ShareTimeoutTask shareTimeoutTask = new ShareTimeoutTask(shareResult, 1);
                        WeChatShareHelper.mainHandler.postDelayed(shareTimeoutTask, 180000L);
                        WeChatShareHelper.timeoutTask = shareTimeoutTask;
                        // A false return from sendReq resolves the stored Result through
                        // ErrorReporter.failPending.
                        if (!wxApi.sendReq(req)) {
                            ErrorReporter.failPending("WECHAT_SEND_FAILED", "无法打开微信分享，请检查微信应用配置");
                        }
                    }
                    return;
                } catch (Exception unused) {
                    // If this Result was already stored as pending it is failed through
                    // ErrorReporter; otherwise it is answered directly.
                    if (WeChatShareHelper.pendingResult == shareResult) {
                        ErrorReporter.failPending("WECHAT_SEND_FAILED", "无法打开微信分享，请稍后重试");
                    } else {
                        shareResult.error("WECHAT_SEND_FAILED", "无法打开微信分享，请稍后重试", null);
                    }
                    return;
                } finally {
                    wxApi.detach();
                }
            // Types 2 and above forward all six slots, cast in order, to static helpers.
            case 2:
                ((PluginRegistrar) this.api).applyEntry((Node) this.owner, (Node) this.imageBytes, (NodeMap) this.scene, (NodeMap) this.uri, (Map.Entry) this.callback);
                return;
            default:
                MessageConsumer.a((MessageConsumer) this.api, (Object[]) this.owner, (Spec.CallParams) this.imageBytes,
                        (AsyncHelper.AsyncExecutionContext) this.scene, (Exception[]) this.uri, (CountDownLatch) this.callback);
                return;
        }
    }
    public ShareTask(IWXAPI iwxapi, WeChatShareHelper weChatShareHelper, byte[] imageData, String galleryName, Result methodResult, String targetScene) {
        type = 0;
        this.api = iwxapi;
        this.owner = weChatShareHelper;
        this.imageBytes = imageData;
        this.scene = galleryName;
        this.callback = methodResult;
        this.uri = targetScene;
    }
    public ShareTask(Object api, Object owner, Object imageBytes, Object scene, Object uri, Object callback, int i) {
        type = i;
        this.api = api;
        this.owner = owner;
        this.imageBytes = imageBytes;
        this.scene = scene;
        this.uri = uri;
        this.callback = callback;
    }
}
