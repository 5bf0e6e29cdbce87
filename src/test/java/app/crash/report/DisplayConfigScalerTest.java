package app.crash.report;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;

/** The display rule that MainActivity applies to its resources (the stable density here is 160). */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class DisplayConfigScalerTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void phoneGetsA393dpShortSideAndPlainFonts() {
        Context context = RuntimeEnvironment.getApplication();
        Configuration in = new Configuration(context.getResources().getConfiguration());
        in.fontScale = 1.3f;
        in.fontWeightAdjustment = 300;

        Configuration out = DisplayConfigScaler.scaleConfiguration(context, in);

        // 360 px * 160 / 393 = 146.6 -> 147 dpi; every dp size grows by 160 / 147.
        assertEquals(147, out.densityDpi);
        assertEquals(392, out.screenWidthDp);
        assertEquals(392, out.smallestScreenWidthDp);
        assertEquals(697, out.screenHeightDp);
        assertEquals(1.0f, out.fontScale, 0f);
        assertEquals(0, out.fontWeightAdjustment);
        // The caller's configuration is left as it was.
        assertEquals(1.3f, in.fontScale, 0f);
        assertEquals(360, in.screenWidthDp);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tabletDensityShrinksByRealToModeRatio() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowDisplay display = Shadow.extract(context.getSystemService(DisplayManager.class).getDisplay(0));
        display.setRealWidth(400);
        display.setRealHeight(640);
        Configuration in = context.getResources().getConfiguration();

        Configuration out = DisplayConfigScaler.scaleConfiguration(context, in);

        // The mode's short side is 800 px (800 dp at 160 dpi, a tablet); the real one is half of it.
        assertEquals(80, out.densityDpi);
        assertEquals(1600, out.screenWidthDp);
    }
}
