/*
 * Checks how the identity channel and the poster channel refuse bad or incomplete input, calling
 * them straight through the activity's DartExecutor and reading the code and message from Reply.
 * Each test builds its own channel object (LivenessHolder or WeChatShareHelper) on a plain channel
 * name over that executor, then sends argument maps made by identityArgs or by hand. The poster
 * test also waits for the helper's executor to finish so that the saved file can be checked on
 * disk.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Environment;
import app.plugin.tasks.LivenessHolder;
import app.plugin.tasks.WeChatShareHelper;
import com.caltetro.wedo.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The input checks of the identity channel (kind 3) and of the poster channel (kind 8). */
@RunWith(RobolectricTestRunner.class)
public class PluginHandlerTest {
    private MainActivity activity;
    private DartExecutor dart;

    /** The reply of a call: the value, or the error code and message. */
    private static final class Reply implements MethodChannel.Result {
        Object value;
        String code;
        String message;

        @Override public void success(Object result) { value = result; }
        @Override public void error(String errorCode, String errorMessage, Object details) { code = errorCode; message = errorMessage; }
        @Override public void notImplemented() { code = "notImplemented"; }
    }

    @Before
    public void start() {
        // create alone brings the activity to its created state, and the tests only need its
        // engine.
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    private Reply call(String channel, String method, Map<String, Object> args) {
        Reply reply = new Reply();
        // The looper is not idled here. The tests read replies given during the call, except the
        // first save, which is checked after the executor has ended.
        dart.call(channel, method, args, reply);
        return reply;
    }

    /**
     * Fills the six base keys and any extra keys with values like appId-1, so every value is a
     * non-blank string. consent is passed through as given, so a test can send a String instead of
     * a Boolean.
     */
    private static Map<String, Object> identityArgs(Object consent, String... extraKeys) {
        Map<String, Object> parameters = new HashMap<>();
        for (String key : Arrays.asList("appId", "orderNo", "userId", "version", "nonce", "sign")) {
            parameters.put(key, key + "-1");
        }
        for (String key : extraKeys) {
            parameters.put(key, key + "-1");
        }
        Map<String, Object> args = new HashMap<>();
        args.put("consent", consent);
        args.put("parameters", parameters);
        return args;
    }

    @Test
    public void identityRefusesWithoutConsentInputLicenceOrReader() {
        LivenessHolder livenessHolder = new LivenessHolder(activity, new MethodChannel(dart, "identity"));
        // The string true is not accepted as consent, even with complete parameters.
        assertEquals("IDENTITY_CONSENT", call("identity", "verify", identityArgs("true", "faceId", "optimalDomain")).code);
        // Without optimalDomain, verify answers IDENTITY_INPUT.
        assertEquals("IDENTITY_INPUT", call("identity", "verify", identityArgs(true, "faceId")).code);
        Map<String, Object> blank = identityArgs(true, "ocrCertId");
        ((Map<String, Object>) blank.get("parameters")).put("sign", " ");
        // A sign that is only a space counts as missing.
        assertEquals("IDENTITY_INPUT", call("identity", "readNfc", blank).code);
        Map<String, Object> tooLong = identityArgs(true, "ocrCertId");
        // A 4097-character value is refused even under a key outside the base set.
        char[] text = new char[4097];
        Arrays.fill(text, 'x');
        ((Map<String, Object>) tooLong.get("parameters")).put("note", new String(text));
        assertEquals("IDENTITY_INPUT", call("identity", "readNfc", tooLong).code);
        // Complete input: the empty licence makes face verification unavailable, and the test
        // device has no NFC reader.
        assertEquals("IDENTITY_UNAVAILABLE", call("identity", "verify", identityArgs(true, "faceId", "optimalDomain")).code);
        assertEquals("NFC_UNSUPPORTED", call("identity", "readNfc", identityArgs(true, "ocrCertId")).code);
        // A non-null listener on its own makes the next call answer IDENTITY_BUSY before the NFC
        // check.
        livenessHolder.listener = new Reply();
        assertEquals("IDENTITY_BUSY", call("identity", "readNfc", identityArgs(true, "ocrCertId")).code);
    }

    @Test
    public void posterMustBeAPngOfAtMostTenMebibytesAndItsNameIsCleaned() throws Exception {
        WeChatShareHelper helper = new WeChatShareHelper(activity, new MethodChannel(dart, "share"));
        Map<String, Object> args = new HashMap<>();
        // Neither missing bytes nor bytes that start with a GIF header pass as a poster.
        assertEquals("POSTER_FAILED", call("share", "savePoster", args).code);
        args.put("bytes", new byte[] {'G', 'I', 'F', '8', '9', 'a', 0, 0, 0});
        assertEquals("POSTER_FAILED", call("share", "savePoster", args).code);
        // copyOf pads the PNG signature with zeros to 10 * 1024 * 1024 + 1 = 10485761 bytes, one
        // byte past the ten mebibytes in the test name.
        byte[] big = Arrays.copyOf(WeChatShareHelper.pngSignature, 10 * 1024 * 1024 + 1);
        args.put("bytes", big);
        assertEquals("POSTER_FAILED", call("share", "savePoster", args).code);

        // Sharing needs WeChat, and then a friend or timeline scene.
        args.put("bytes", Arrays.copyOf(WeChatShareHelper.pngSignature, 64));
        // moments is neither friend nor timeline, so once the app is installed the call still
        // fails, with the scene message.
        args.put("scene", "moments");
        assertEquals("WECHAT_NOT_INSTALLED", call("share", "shareWechat", args).code);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package under that name in the shadow package manager is what makes the app
        // count as installed.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        Reply scene = call("share", "shareWechat", args);
        assertEquals("POSTER_FAILED", scene.code);
        assertEquals("\u5fae\u4fe1\u5206\u4eab\u573a\u666f\u65e0\u6548", scene.message);

        // The saved file name drops the spaces, colon, hash and exclamation mark and keeps
        // wallposter7 followed by digits.
        args.put("name", "wall poster: #7!");
        Reply saving = call("share", "savePoster", args);
        // The first save is still running on the helper's executor, so a second call made at once
        // is refused as POSTER_BUSY.
        assertEquals("POSTER_BUSY", call("share", "savePoster", args).code);
        // Shutting down and awaiting the executor ensures the first save has finished before the
        // directory is listed.
        helper.executor.shutdown();
        assertTrue(helper.executor.awaitTermination(5, TimeUnit.SECONDS));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WeDo").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("wallposter7\\d+\\.png"));
        // The first call got no error once its work was done.
        assertEquals(null, saving.code);
    }
}
