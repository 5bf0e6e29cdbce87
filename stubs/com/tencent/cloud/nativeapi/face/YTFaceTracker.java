// Stand-in for the face detection library's tracker. It judges a frame by its light alone: a face
// is a lit centre (mean luma 50-220) that stands out from the border by at least 10.
package com.tencent.cloud.nativeapi.face;

public class YTFaceTracker {
    public interface IYtLoggerListener {
        void log(String tag, String msg);
    }

    public static final class Result {
        public final boolean face;
        public final int centre;
        public final int border;

        Result(boolean face, int centre, int border) {
            this.face = face;
            this.centre = centre;
            this.border = border;
        }
    }

    private static volatile IYtLoggerListener logger;
    private boolean destroyed;

    public static void setLoggerListener(IYtLoggerListener listener) {
        logger = listener;
    }

    /** Mean luma of the frame's centre (middle half each way) and of the rest. */
    public static Result analyse(byte[] nv21, int width, int height) {
        long centreSum = 0, borderSum = 0;
        int centreCount = 0, borderCount = 0;
        for (int y = 0; y < height; y += 4) {
            boolean midRow = y >= height / 4 && y < height * 3 / 4;
            for (int x = 0; x < width; x += 4) {
                int luma = nv21[y * width + x] & 0xff;
                if (midRow && x >= width / 4 && x < width * 3 / 4) {
                    centreSum += luma;
                    centreCount++;
                } else {
                    borderSum += luma;
                    borderCount++;
                }
            }
        }
        int centre = centreCount == 0 ? 0 : (int) (centreSum / centreCount);
        int border = borderCount == 0 ? 0 : (int) (borderSum / borderCount);
        boolean face = centre >= 50 && centre <= 220 && Math.abs(centre - border) >= 10;
        return new Result(face, centre, border);
    }

    public Result track(byte[] nv21, int width, int height) {
        if (destroyed) {
            return new Result(false, 0, 0);
        }
        Result result = analyse(nv21, width, height);
        IYtLoggerListener l = logger;
        if (l != null) {
            l.log("YTFaceTracker", "face=" + result.face + " centre=" + result.centre + " border=" + result.border);
        }
        return result;
    }

    public void destroy() {
        destroyed = true;
    }
}
