package device;

import android.graphics.YuvImage;

import org.robolectric.annotation.Implements;

/**
 * Device stand-in, not the app's code: lets YuvImage's own native JPEG encoder run (under
 * NATIVE graphics), as it does on a phone.
 */
@Implements(value = YuvImage.class, callNativeMethodsByDefault = true)
public class NativeYuvImage {
}
