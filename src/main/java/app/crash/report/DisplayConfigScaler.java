/*
 * Builds a copy of a configuration with a recomputed screen density, font scale forced to 1 and,
 * from Android 12, font weight adjustment cleared. The density starts from the device's stable
 * density and is adjusted using the default display's real size and mode size. The dp width,
 * height and smallest width are then rescaled by old density over new, so they follow the new
 * density.
 */
package app.crash.report;

import common.ConfigCompat;
import kotlin.math.MathKt;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public abstract class DisplayConfigScaler {

    public static Configuration scaleConfiguration(Context sourceContext, Configuration appConfig) {
        double scale = 1.0D;
        // This density is kept unchanged when no application context, display manager or default
        // display is available, or when the real size is not positive.
        int dpiFromDisplay = DisplayMetrics.DENSITY_DEVICE_STABLE;
        Context appContext = sourceContext.getApplicationContext();

        DisplayManager manager = null;

        if (appContext != null) {
            manager = appContext.getSystemService(DisplayManager.class);
        }

        Display display = null;
        if (manager != null) {
            display = manager.getDisplay(Display.DEFAULT_DISPLAY);
        }

        if (display != null) {
            // Real physical screen resolution
            Point realSize = new Point();
            display.getRealSize(realSize);

            int maxPhysicalPx = Math.max(realSize.x, realSize.y);
            int minPhysicalPx = Math.min(realSize.x, realSize.y);

            if (minPhysicalPx > 0 && maxPhysicalPx > 0) {
                // Short/long side ratio from real size
                double realRatio = (double) minPhysicalPx / maxPhysicalPx;

                Display.Mode mode = display.getMode();
                int modeMax = Math.max(mode.getPhysicalWidth(), mode.getPhysicalHeight());
                int modeMin = Math.min(mode.getPhysicalWidth(), mode.getPhysicalHeight());

                // The display mode's short side is used only when its aspect ratio matches the real one
                if (modeMax <= 0 || !(Math.abs((double) modeMin / modeMax - realRatio) < 0.01D)) {
                    modeMin = minPhysicalPx;
                }

                if (dpiFromDisplay > 0 && minPhysicalPx > 0 && modeMin > 0) {
                    // The short side is measured in dp at the stable density. E.g. 1080 px at 420
                    // dpi is 1080 * 160 / 420 ≈ 411 dp, which is below 600, so the density becomes
                    // round(1080 * 160 / 393) = 440.
                    if (((double) modeMin * DisplayMetrics.DENSITY_DEFAULT) / (double) dpiFromDisplay < 600D) {
                        // Under 600dp: density that makes the short side 393dp wide
                        dpiFromDisplay = MathKt.roundToInt(
                                (double) minPhysicalPx * DisplayMetrics.DENSITY_DEFAULT / 393D
                        );
                        if (dpiFromDisplay < 1) {
                            dpiFromDisplay = 1;
                        }
                    } else if (dpiFromDisplay > 0 && minPhysicalPx > 0 && modeMin > 0) {
                        // Shrink the density by the real-to-mode size ratio, never enlarge it
                        double shrink = (double) minPhysicalPx / (double) modeMin;
                        if (shrink > 1D) {
                            shrink = 1D;
                        }
                        dpiFromDisplay = MathKt.roundToInt((double) dpiFromDisplay * shrink);
                        if (dpiFromDisplay < 1) {
                            dpiFromDisplay = 1;
                        }
                    } else if (dpiFromDisplay < 1) {
                        dpiFromDisplay = 1;
                    }
                } else if (dpiFromDisplay < 1) {
                    dpiFromDisplay = 1;
                }
            }
        }

        // Only the densityDpi of this intermediate configuration feeds the steps below.
        Configuration scaledConfig = new Configuration();
        scaledConfig.densityDpi = dpiFromDisplay;
        scaledConfig.fontScale = 1.0F;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ConfigCompat.clearFontWeightAdjustment(scaledConfig);
        }

        // Compute scale to apply to the new config
        int srcDpi = appConfig.densityDpi;
        // A source density of 0 or less leaves scale at 1, so the dp sizes below are copied
        // unchanged.
        if (srcDpi > 0) {
            scale = (double) srcDpi / (double) scaledConfig.densityDpi;
        }

        // Clone + set display metrics
        Configuration finalConfig = new Configuration(appConfig);
        finalConfig.densityDpi = scaledConfig.densityDpi;
        finalConfig.fontScale = 1.0F;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ConfigCompat.clearFontWeightAdjustment(finalConfig);
        }

        // Adjust screenWidthDp
        int widthDp = appConfig.screenWidthDp;
        if (widthDp > 0) {
            // E.g. going from 420 dpi to 440 dpi gives scale ≈ 0.9545, so 411 dp wide becomes 392
            // dp; dp values that are not positive keep the copied value.
            finalConfig.screenWidthDp = MathKt.roundToInt((double) widthDp * scale);
        }

        // Adjust screenHeightDp
        int heightDp = appConfig.screenHeightDp;
        if (heightDp > 0) {
            finalConfig.screenHeightDp = MathKt.roundToInt((double) heightDp * scale);
        }

        // Adjust smallestScreenWidthDp
        int smallestWidthDp = appConfig.smallestScreenWidthDp;
        if (smallestWidthDp > 0) {
            finalConfig.smallestScreenWidthDp = MathKt.roundToInt((double) smallestWidthDp * scale);
        }

        return finalConfig;
    }
}
