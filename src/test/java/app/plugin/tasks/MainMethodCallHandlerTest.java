/*
 * Drives MainActivity's method channels through the Flutter engine's Dart executor, as Dart code
 * would, with Robolectric shadows recording the package manager, the download manager and any
 * activities started. Each test builds a fresh activity. call() sends one message on
 * "com.caltetro.wedo/<channel>" and pumps the main looper until a reply arrives. Update APKs are
 * built on the fly by aapt in a temporary folder, so those tests need aapt and framework-res on
 * the host. The pay test changes the PayTask outcome through its setOutcome method.
 */
package app.plugin.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.window.WindowOnBackInvokedDispatcher;
import com.alipay.sdk.app.PayTask;
import com.caltetro.wedo.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;

/** The android_ui, lifecycle, app_update and alipay channels, called the way Dart calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainMethodCallHandlerTest {
    /**
     * Holds the generated manifests and APKs and is deleted after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the engine and its
        // channels exist before any call; the controller is kept so a test can pause the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The reply: the success value, "error CODE" or "notImplemented". Waits for a late reply. */
    private Object call(String channel, String method, Object... pairs) throws Exception {
        // The pairs alternate key and value, so an odd count throws on the missing value; with no
        // pairs the handler still gets an empty map, never null.
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            args.put((String) pairs[i], pairs[i + 1]);
        }
        List<Object> reply = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().call("com.caltetro.wedo/" + channel, method, args, new MethodChannel.Result() {
            @Override public void success(Object result) { reply.add(result); }
            @Override public void error(String code, String message, Object details) { reply.add("error " + code); }
            @Override public void notImplemented() { reply.add("notImplemented"); }
        });
        // Handlers may answer on a later main-looper turn, so the looper is idled every 10 ms for
        // up to 500 rounds, about five seconds; with no reply, get(0) throws and the test fails.
        for (int i = 0; i < 500 && reply.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply.get(0);
    }

    /** An APK that aapt builds from a manifest naming only the package and version code. */
    private String apk(String packageName, int versionCode) throws Exception {
        File dir = temp.newFolder();
        File manifest = new File(dir, "AndroidManifest.xml");
        // The manifest sets only the package and versionCode, the two values the install tests
        // vary.
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\" android:versionCode=\"" + versionCode + "\"><application/></manifest>");
        File apk = new File(dir, "update.apk");
        // aapt links against framework resources at a fixed host path, and a nonzero exit fails
        // the test before any path is returned.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk.getPath();
    }

    @Test
    public void predictiveBackAndMoveTaskToBack() throws Exception {
        assertEquals(true, call("android_ui", "setPredictiveBackEnabled"));
        // Predictive back stays off: the window routes back through the activity, not a callback.
        assertFalse(WindowOnBackInvokedDispatcher.isOnBackInvokedCallbackEnabled(activity));
        // Each method is handled on one channel only: moveTaskToBack answers notImplemented on
        // android_ui, and setPredictiveBackEnabled does the same on lifecycle.
        assertEquals("notImplemented", call("android_ui", "moveTaskToBack"));
        assertEquals(true, call("lifecycle", "moveTaskToBack"));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals("notImplemented", call("lifecycle", "setPredictiveBackEnabled"));
    }

    @Test
    public void downloadIsEnqueuedIntoDownloadsAndPolled() throws Exception {
        // A url made only of spaces is refused with INVALID_ARGUMENT.
        assertEquals("error INVALID_ARGUMENT", call("app_update", "enqueueDownload", "url", "  "));
        // Robolectric numbers downloads from 0, the platform from 1: the second one is polled.
        call("app_update", "enqueueDownload", "url", "http://127.0.0.1:8/first.apk");
        // fileName sets the name in the public Download directory, as the destination check shows,
        // and the id comes back as a Long.
        long id = (Long) call("app_update", "enqueueDownload", "url", "http://127.0.0.1:8/wedo.apk", "fileName", "wedo-121.apk");
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertTrue(request.getDestination().getPath().endsWith("/Download/wedo-121.apk"));
        // The shadow request's status and sizes fix what the progress query reads: 5,000,000 of
        // 20,000,000 bytes.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(20_000_000L);
        request.setBytesSoFar(5_000_000L);

        Map<?, ?> progress = (Map<?, ?>) call("app_update", "getDownloadProgress", "downloadId", id);
        assertEquals(true, progress.get("found"));
        assertEquals(false, progress.get("done"));
        assertEquals("正在下载", progress.get("statusText"));
        // 5,000,000 / 20,000,000 = 0.25, answered as the double 25.0; done stays false while the
        // status is running.
        assertEquals(25.0, progress.get("progressPercent"));
        // A zero id is refused, a string id makes the query itself fail with
        // PROGRESS_QUERY_FAILED, and an unknown numeric id answers found false instead of an
        // error.
        assertEquals("error INVALID_ARGUMENT", call("app_update", "getDownloadProgress", "downloadId", 0));
        assertEquals("error PROGRESS_QUERY_FAILED", call("app_update", "getDownloadProgress", "downloadId", "1"));
        assertEquals(false, ((Map<?, ?>) call("app_update", "getDownloadProgress", "downloadId", 99)).get("found"));
    }

    @Test
    public void installApkRefusesAnythingButANewerBuildOfThisApp() throws Exception {
        // The checks run in this order: a blank path, then a missing file, then the APK's package
        // and version compared with the installed app.
        assertEquals("error INVALID_ARGUMENT", call("app_update", "installApk", "filePath", " "));
        assertEquals("error FILE_NOT_FOUND", call("app_update", "installApk", "filePath", temp.getRoot() + "/none.apk"));
        // The installed build is 0 (the manifest names no version).
        assertEquals("error INVALID_UPDATE_PACKAGE", call("app_update", "installApk", "filePath", apk("com.other.app", 121)));
        // The right package at version 0 is refused too, because the update must be newer than the
        // installed build 0.
        assertEquals("error INVALID_UPDATE_PACKAGE", call("app_update", "installApk", "filePath", apk("com.caltetro.wedo", 0)));
        String update = apk("com.caltetro.wedo", 121);
        // expectedArtifactBuild must match the APK's versionCode, so a file at 121 is refused when
        // 122 is expected.
        assertEquals("error INVALID_UPDATE_PACKAGE",
                call("app_update", "installApk", "filePath", update, "expectedArtifactBuild", 122));
        controller.pause();
        // With the activity paused, requireForeground makes the call answer deferred instead of
        // going on to install.
        assertEquals(Map.of("status", "deferred"), call("app_update", "installApk", "filePath", update, "requireForeground", true));
    }

    @Test
    public void installApkAsksForThePermissionThenStartsTheInstaller() throws Exception {
        String update = apk("com.caltetro.wedo", 121);
        Map<String, String> required = Map.of("status", "permission_required");
        // Without permission to install unknown apps the reply is permission_required;
        // openSettingsOnPermissionRequired false keeps the settings screen closed, and the default
        // opens it, as the next call shows.
        assertEquals(required, call("app_update", "installApk", "filePath", update, "openSettingsOnPermissionRequired", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A matching expectedArtifactBuild passes the version check and stops at the same
        // permission step.
        assertEquals(required, call("app_update", "installApk", "filePath", update, "expectedArtifactBuild", 121));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.setCanRequestPackageInstalls(true);
        // Once the permission is granted, the call fails with NO_INSTALL_ACTIVITY until some
        // activity accepts VIEW intents for content APKs.
        assertEquals("error NO_INSTALL_ACTIVITY", call("app_update", "installApk", "filePath", update));
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataScheme("content");
        apks.addDataType("application/vnd.android.package-archive");
        packages.addActivityIfNotPresent(installer);
        packages.addIntentFilterForActivity(installer, apks);
        assertEquals(true, call("app_update", "installApk", "filePath", update));
        // The temp dir is outside the provider's roots, so a copy in the cache is shared.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.caltetro.wedo.fileprovider/cache/update.apk", started.getData().toString());
        // The installer is given read access to the content Uri through the grant flag.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void alipayPaysThroughTheSdkAndAnswersUnpaid() throws Exception {
        // isInstalled looks for one package in the package manager, so it becomes true once the
        // shadow installs that package.
        assertEquals(false, call("alipay", "isInstalled"));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        assertEquals(true, call("alipay", "isInstalled"));

        // A blank orderString and a missing one are both refused before the SDK is reached.
        assertEquals("error INVALID_ARGUMENT", call("alipay", "pay", "orderString", " "));
        assertEquals("error INVALID_ARGUMENT", call("alipay", "pay"));
        String order = "app_id=2021000000000000&biz_content=%7B%22out_trade_no%22%3A%22T1%22%7D&sign=x";
        // Without setOutcome the SDK's default resultStatus comes back; after setOutcome the
        // handler passes the new status through unchanged.
        assertEquals("6001", ((Map<?, ?>) call("alipay", "pay", "orderString", order)).get("resultStatus"));
        PayTask.setOutcome("9000");
        assertEquals("9000", ((Map<?, ?>) call("alipay", "pay", "orderString", order)).get("resultStatus"));
    }
}
