// Stand-in for CameraX (androidx.camera): ImageReaderProxy.
package camera;

import android.view.Surface;

import image.ImageFrame;

import java.util.concurrent.Executor;

public interface ImageSource {
    ImageFrame acquireLatestImage();

    ImageFrame acquireNextImage();

    int getMaxImages();

    int getHeight();

    int getWidth();

    int getImageFormat();

    Surface getSurface();

    void setListener(ImageListener listener, Executor executor);

    void clearListener();

    void close();
}
