package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lordalio.bigzoomcamera.megazoomcamera.Zoomer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import device.CameraDevice;

/**
 * The start, with Robolectric as the phone's host: the launcher activity from the manifest is
 * opened as a launcher opens it, its window's surface is created, and what started is printed
 * and drawn to target/zoomer.png. Run by `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        if (!result.wasSuccessful())
            System.err.println(result.getFailures().get(0).getTrace());
        // The host's main looper thread never ends by itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The package manager's launch intent, its activity built by the host through setup(). */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** The window's part: the surface created, then changed to the view's size. */
    public static void showSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
        }
    }

    @Test
    public void start() throws Exception {
        CameraDevice.install();
        Activity activity = launch().get();
        showSurface(Zoomer.cameraPreview);
        View screen = activity.getWindow().getDecorView();

        System.out.println("Started " + activity.getClass().getSimpleName() + " in "
                + activity.getApplication().getClass().getSimpleName());
        System.out.println("Screen " + Zoomer.screenWidth + "x" + screen.getHeight()
                + ", preview " + Zoomer.previewSize.width + "x" + Zoomer.previewSize.height
                + " turned by " + Zoomer.displayOrientation + ", scaled to " + Zoomer.scaledWidth
                + "x" + Zoomer.scaledHeight);
        Camera.Parameters parameters = Zoomer.cameraPreview.camera.getParameters();
        System.out.println("Zoom " + parameters.getZoom() + " of " + parameters.getMaxZoom()
                + ", flash " + parameters.getFlashMode() + ", focus " + parameters.getFocusMode());

        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLACK);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/zoomer.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/zoomer.png");
    }
}
