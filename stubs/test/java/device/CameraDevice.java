package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Device stand-in, not the app's code: the phone's back camera as a zoom camera reports itself,
 * on top of Robolectric's ShadowCamera. Registered through shadows= in robolectric.properties;
 * install() adds camera 0 and the camera features the phone declares.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {

    /** The parameters the camera reports on each open, flattened as the camera service sends them. */
    public static final String PARAMETERS = "preview-size=640x480;"
            + "preview-size-values=1280x720,800x480,640x480,320x240;preview-format=yuv420sp;"
            + "picture-size=640x480;picture-format=jpeg;"
            + "zoom-supported=true;max-zoom=30;zoom=0;"
            + "flash-mode=off;flash-mode-values=off,auto,on,torch;"
            + "focus-mode=auto;focus-mode-values=auto,continuous-video;"
            + "whitebalance=auto;whitebalance-values=auto,daylight";

    /** What the next open reports; install() sets it back to PARAMETERS. */
    public static String parameters = PARAMETERS;

    @RealObject
    private Camera realCamera;

    public static void install() {
        parameters = PARAMETERS;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /** A camera id that the device doesn't have throws, as Camera.open does on a phone. */
    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= ShadowCamera.getNumberOfCameras())
            throw new RuntimeException("Fail to connect to camera service");
        Camera camera = ShadowCamera.open(cameraId);
        camera.getParameters().unflatten(parameters);
        return camera;
    }

    /**
     * Stops the preview, then delivers the shutter and a JPEG of the picture size later on the
     * main looper, as the camera service does.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        stopPreview();
        Camera.Size size = realCamera.getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(90, 140, 60));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        Handler main = new Handler(Looper.getMainLooper());
        if (shutter != null)
            main.post(shutter::onShutter);
        if (jpeg != null)
            main.post(() -> jpeg.onPictureTaken(bytes.toByteArray(), realCamera));
    }
}
