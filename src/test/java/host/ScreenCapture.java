/*
 * Replaces the wrapping of a hardware buffer as a bitmap: the buffer's content is ignored, and a
 * new ARGB_8888 bitmap the size of the display is returned with the front window from Screen.front
 * drawn into it. A screenshot taken by the service therefore shows the same window that
 * getRootInActiveWindow exposes.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.hardware.HardwareBuffer;
import android.util.DisplayMetrics;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * The device's screen capture (a shadow listed in robolectric.properties, on the legacy graphics
 * that the build runs): the buffer of an accessibility screenshot is wrapped as a software bitmap
 * of the display's size with the front window drawn on it.
 */
@Implements(Bitmap.class)
public class ScreenCapture extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap wrapHardwareBuffer(HardwareBuffer buffer, ColorSpace colorSpace) {
        DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap screen = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        View front = Screen.front();
        // With no front window the new bitmap stays blank instead of failing.
        if (front != null) front.draw(new Canvas(screen));
        return screen;
    }
}
