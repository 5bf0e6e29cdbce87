package app.plugin.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.plugin.PluginHandler;

import com.caltetro.wedo.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import transport.backend.ErrorReporter;

/**
 * Serves the poster channel (PluginHandler kind 8): WeChat sharing and the gallery save. disposed
 * marks a poster job in progress; cancelled is set when the activity goes, after which no reply
 * is sent. The one share waiting for WeChat's answer is kept in the statics below.
 */
public final class WeChatShareHelper {
    /** The first eight bytes of every PNG file. */
    public static final byte[] pngSignature = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A};
    /** WeChat refuses a thumbnail over 32 KB. */
    static final int THUMB_LIMIT = 32 * 1024;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Result pendingResult;
    public static String pendingTransaction;
    public static Runnable timeoutTask;

    public final Activity activity;
    public final MethodChannel hostRegistry;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean cancelled;
    public volatile boolean disposed;

    public WeChatShareHelper(Activity activity, MethodChannel hostRegistry) {
        this.activity = activity;
        this.hostRegistry = hostRegistry;
        hostRegistry.setHandler(new PluginHandler(this, 8));
    }

    /** A registered WeChat API; the caller detaches it when done. */
    public IWXAPI getWeChatApi() throws ShareException {
        String appId = activity.getString(R.string.wechat_app_id);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        if (!api.isWXAppInstalled()) {
            api.detach();
            throw new ShareException("WECHAT_NOT_INSTALLED", "未安装微信，请安装后重试");
        }
        if (!api.registerApp(appId)) {
            api.detach();
            throw new ShareException("WECHAT_UNAVAILABLE", "微信暂不可用，请稍后重试");
        }
        return api;
    }

    /** A JPEG of the image, scaled down and recompressed until it fits WeChat's thumbnail limit. */
    public static byte[] compressThumbnail(byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            throw new IllegalArgumentException("海报图片无法读取");
        }
        int side = 240;
        while (true) {
            float scale = Math.min(1f, (float) side / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            for (int quality = 85; quality >= 40; quality -= 15) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= THUMB_LIMIT) {
                    return out.toByteArray();
                }
            }
            side /= 2;
        }
    }

    /**
     * Writes the PNG into Pictures/WeDo as name + time and has the media scanner add it; the
     * ScanCompletedListener replies. Runs on the executor.
     */
    public void saveToGallery(byte[] png, String name, Result result) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WeDo");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法保存到相册");
        }
        File file = new File(dir, name + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/png"},
                new ScanCompletedListener(this, result, file));
    }

    /**
     * "shareWebpage": sends a link card (url, title, description, optional thumbnail PNG) to the
     * friend or timeline scene; WeChat's answer, or the timeout, ends the call as for posters.
     */
    public void share(MethodCall call, Result result) throws ShareException {
        if (disposed || pendingResult != null) {
            result.error("POSTER_BUSY", "海报正在处理，请稍候", null);
            return;
        }
        String url = call.argument("url");
        String scene = call.argument("scene");
        if (url == null || !url.startsWith("https://")) {
            throw new IllegalArgumentException("分享链接无效");
        }
        if (!"friend".equals(scene) && !"timeline".equals(scene)) {
            throw new IllegalArgumentException("微信分享场景无效");
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = call.argument("title");
        message.description = call.argument("description");
        byte[] thumbnail = call.argument("thumbnail");
        if (thumbnail != null) {
            message.thumbData = compressThumbnail(thumbnail);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage_" + UUID.randomUUID();
        req.scene = "timeline".equals(scene) ? 1 : 0;
        req.message = message;
        IWXAPI api = getWeChatApi();
        try {
            if (!req.checkArgs()) {
                result.error("SHARE_ARGS_INVALID", "分享内容无效", null);
                return;
            }
            pendingResult = result;
            pendingTransaction = req.transaction;
            ShareTimeoutTask timeout = new ShareTimeoutTask(result, 1);
            mainHandler.postDelayed(timeout, 180000L);
            timeoutTask = timeout;
            if (!api.sendReq(req)) {
                ErrorReporter.failPending("WECHAT_SEND_FAILED", "无法打开微信分享，请检查微信应用配置");
            }
        } finally {
            api.detach();
        }
    }
}
