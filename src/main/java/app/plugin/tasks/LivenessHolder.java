/*
 * One class plays three roles chosen by the constructor through kind, and each role stores
 * different types in the same generic fields. Kind 0 sits between MainActivity and a
 * MethodChannel: it installs a PluginHandler, holds the face and NFC launchers, keeps the pending
 * Result in listener, and close() fails that Result, releases the face SDK and detaches the
 * handler. Kind 1 collects surfaces, options, callbacks, tags, template and repeating flag, and
 * buildConfig() turns them into CaptureSettings. Kind 2 wraps an ImageSource under a private lock,
 * counts the images it hands out, and closeWhenIdle() closes the source at once only if that count
 * is zero.
 */
package app.plugin.tasks;

import camera.CaptureSettings;
import camera.FrozenOptionSet;
import camera.ImageListener;
import camera.ImageSource;
import camera.MutableOptionSet;
import camera.MutableTagSet;
import camera.OptionSet;
import camera.TagSet;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Range;
import android.view.Surface;

import app.plugin.PluginHandler;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import com.caltetro.wedo.MainActivity;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;

import image.CloseListener;
import image.ImageFrame;
import image.TrackedImage;

public final class LivenessHolder implements ImageSource {
    // 0: identity verification host, 1: capture settings builder, 2: guarded image source
    public final int kind;
    /**
     * Kind 0: the MainActivity, used to post to the UI thread. Kind 1: the HashSet of surfaces.
     * Kind 2: a private monitor that every ImageSource call synchronizes on.
     */
    public final Object lock;
    /**
     * Kind 0: the MethodChannel. Kind 1: the MutableOptionSet. Kind 2: the wrapped ImageSource.
     */
    public Object delegate;
    /**
     * Kind 0: request generation, raised by close() and compared by DispatchTask. Kind 1:
     * template, -1 until set. Kind 2: the number of images acquired.
     */
    public int count;
    /**
     * Kind 0: the FaceVerifyLauncher. Kind 1: the callback list. Kind 2: the source's Surface,
     * read once at construction.
     */
    public final Object extra;
    /**
     * Kind 0: whether the launch intent was the return link. Kind 1: the repeating flag. Kind 2:
     * set once closeWhenIdle() has been called.
     */
    public boolean closed;
    /**
     * Kind 0: the NfcVerifyLauncher. Kind 1: the MutableTagSet.
     */
    public Object state;
    /**
     * Kind 0: the Result still waiting for an answer. Kind 2: the CloseListener attached to each
     * image. Kind 1: passed as the CaptureOutcome by buildConfig().
     */
    public Object listener;

    public LivenessHolder(MainActivity mainActivity, MethodChannel activityBinding) {
        this.kind = 0;
        Intrinsics.checkNotNullParameter(mainActivity, "activity");
        this.lock = mainActivity;
        this.delegate = activityBinding;
        this.extra = new FaceVerifyLauncher(mainActivity);
        this.state = new NfcVerifyLauncher(mainActivity);
        // Checks the intent that started the activity against the scheme, host and path tested in
        // isReturnIntent().
        this.closed = isReturnIntent(mainActivity.getIntent());
        // The handler is installed last, after both launchers exist, so incoming calls never see
        // them missing.
        activityBinding.setHandler(new PluginHandler(this, 3));
    }

    public LivenessHolder(ImageSource imageSource) {
        this.kind = 2;
        this.lock = new Object();
        this.count = 0;
        this.closed = false;
        this.listener = new CloseListener(this, 1);
        this.delegate = imageSource;
        this.extra = imageSource.getSurface();
    }

    public LivenessHolder() {
        this.kind = 1;
        this.lock = new HashSet();
        this.delegate = MutableOptionSet.empty();
        this.count = -1;
        this.extra = new ArrayList();
        this.closed = false;
        this.state = MutableTagSet.empty();
    }

    public LivenessHolder(CaptureSettings settings) {
        this.kind = 1;
        this.lock = new HashSet();
        this.delegate = MutableOptionSet.empty();
        this.count = -1;
        this.extra = new ArrayList();
        this.closed = false;
        this.state = MutableTagSet.empty();
        ((Set) this.lock).addAll(settings.surfaces);
        this.delegate = MutableOptionSet.copyOf(settings.options);
        this.count = settings.template;
        ((ArrayList) this.extra).addAll(settings.callbacks);
        this.closed = settings.repeating;
        TagSet tagSet = settings.tags;
        // Tags are copied into a fresh ArrayMap, so later edits to this builder leave
        // settings.tags untouched.
        ArrayMap map = new ArrayMap();
        for (String key : (Set<String>) tagSet.tagMap.keySet()) {
            map.put(key, tagSet.tagMap.get(key));
        }
        this.state = new MutableTagSet(map);
    }

    /**
     * Each element goes through addCallback(), so duplicates are skipped. A non-CaptureCallback
     * element throws ClassCastException.
     */
    public void addAll2(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            addCallback((camera.CaptureCallback) it.next());
        }
    }

    public void applyOptions(OptionSet optionSet) {
        // Each key is written with the source set's own priority and value.
        for (camera.OptionKey key : (Set<camera.OptionKey>) optionSet.keys()) {
            ((MutableOptionSet) this.delegate).valueOr(key, null);
            ((MutableOptionSet) this.delegate).put(key, optionSet.priorityOf(key), optionSet.valueOf(key));
        }
    }

    @Override
    public ImageFrame acquireLatestImage() {
        synchronized (this.lock) {
            ImageFrame latestImage = ((ImageSource) this.delegate).acquireLatestImage();
            if (latestImage == null) {
                return null;
            }
            // Only non-null images are counted, so a poll that returns nothing leaves the count
            // unchanged.
            this.count++;
            TrackedImage trackedImage = new TrackedImage(latestImage);
            // The wrapper carries the close listener, so closing the image reaches this
            // LivenessHolder.
            trackedImage.addCloseListener((CloseListener) this.listener);
            return trackedImage;
        }
    }

    /**
     * Duplicates are decided by equals() and ignored, so the list keeps the order of first
     * insertion.
     */
    public void addCallback(camera.CaptureCallback captureCallback) {
        ArrayList arrayList = (ArrayList) this.extra;
        if (arrayList.contains(captureCallback)) {
            return;
        }
        arrayList.add(captureCallback);
    }

    public CaptureSettings buildConfig() {
        Object defaultKey = CaptureSettings.DEFAULT_KEY;
        HashSet hashSet = (HashSet) this.lock;
        // Surfaces, options, callbacks and tags are each copied into new containers, so changing
        // the builder later does not alter a CaptureSettings already built.
        ArrayList surfaces = new ArrayList(hashSet);
        FrozenOptionSet options = FrozenOptionSet.copyOf((MutableOptionSet) this.delegate);
        ArrayList callbacks = new ArrayList((ArrayList) this.extra);
        TagSet tagSet = (MutableTagSet) this.state;
        TagSet emptyTags = TagSet.EMPTY;
        ArrayMap map = new ArrayMap();
        for (String key : (Set<String>) tagSet.tagMap.keySet()) {
            map.put(key, tagSet.tagMap.get(key));
        }
        // Count is passed as the template and closed as the repeating flag.
        return new CaptureSettings(surfaces, options, this.count, callbacks, this.closed, new TagSet(map), (camera.CaptureOutcome) this.listener);
    }

    @Override
    public int getMaxImages() {
        // Each read synchronizes on the same lock as close(), so it cannot interleave with closing
        // the source.
        synchronized (this.lock) {
            return ((ImageSource) this.delegate).getMaxImages();
        }
    }

    public Range getFpsRange() {
        // Returns FrameRates.UNSPECIFIED when no FPS range option has been set.
        return (Range) ((MutableOptionSet) this.delegate).valueOr(CaptureSettings.FPS_RANGE, camera.FrameRates.UNSPECIFIED);
    }

    @Override
    public int getHeight() {
        synchronized (this.lock) {
            return ((ImageSource) this.delegate).getHeight();
        }
    }

    @Override
    public Surface getSurface() {
        synchronized (this.lock) {
            return ((ImageSource) this.delegate).getSurface();
        }
    }

    @Override
    public int getWidth() {
        synchronized (this.lock) {
            return ((ImageSource) this.delegate).getWidth();
        }
    }

    @Override
    public int getImageFormat() {
        synchronized (this.lock) {
            return ((ImageSource) this.delegate).getImageFormat();
        }
    }

    @Override
    public void clearListener() {
        synchronized (this.lock) {
            ((ImageSource) this.delegate).clearListener();
        }
    }

    @Override
    public ImageFrame acquireNextImage() {
        synchronized (this.lock) {
            ImageFrame nextImage = ((ImageSource) this.delegate).acquireNextImage();
            if (nextImage == null) {
                return null;
            }
            this.count++;
            TrackedImage trackedImage = new TrackedImage(nextImage);
            trackedImage.addCloseListener((CloseListener) this.listener);
            return trackedImage;
        }
    }

    @Override
    public void setListener(ImageListener imageListener, Executor executor) {
        synchronized (this.lock) {
            ((ImageSource) this.delegate).setListener(new session.ListenerRelay(this, imageListener, 5), executor);
        }
    }

    public void closeWhenIdle() {
        synchronized (this.lock) {
            // Clearing the source's listener stops further image callbacks. The source is closed
            // here only when no acquired image is counted, otherwise it stays open at this point.
            this.closed = true;
            ((ImageSource) this.delegate).clearListener();
            if (this.count == 0) {
                close();
            }
        }
    }

    @Override
    public void close() {
        switch (this.kind) {
            case 0:
                // Raising the generation makes any DispatchTask built for an earlier request find
                // a mismatched id and drop its result.
                this.count++;
                Result methodResult = (Result) this.listener;
                if (methodResult != null) {
                    methodResult.error("IDENTITY_INTERRUPTED", "认证已中断，请重新查询结果", null);
                }
                // Cleared after the error, so the same Result cannot be answered again.
                this.listener = null;
                FaceVerifyLauncher faceVerifyLauncher = (FaceVerifyLauncher) this.extra;
                // The flag is cleared before release, so a second close() does not release the SDK
                // again.
                if (faceVerifyLauncher.initialized) {
                    faceVerifyLauncher.initialized = false;
                    WbCloudFaceVerifySdk.getInstance().release();
                }
                ((MethodChannel) this.delegate).setHandler(null);
                break;
            default:
                synchronized (this.lock) {
                    // Releases the Surface read at construction, then closes the source, all under
                    // the lock.
                    Surface surface = (Surface) this.extra;
                    if (surface != null) {
                        surface.release();
                    }
                    ((ImageSource) this.delegate).close();
                }
                break;
        }
    }

    /**
     * Returns false for a null intent or null data. Scheme, host and path must each match exactly,
     * so a path of "/return/" fails.
     */
    public static boolean isReturnIntent(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null && "wedo".equals(data.getScheme()) && "verification".equals(data.getHost()) && "/return".equals(data.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any supported ABI is 64-bit or 32-bit ARM. A device that lists only x86_64 returns
     * false.
     */
    public static boolean isArm64Supported() {
        String[] SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
        Intrinsics.checkNotNullExpressionValue(SUPPORTED_ABIS, "SUPPORTED_ABIS");
        for (String str : SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(str) || "armeabi-v7a".equals(str)) {
                return true;
            }
        }
        return false;
    }
}
