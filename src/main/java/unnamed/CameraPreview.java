package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lordalio.bigzoomcamera.megazoomcamera.Zoomer;

import java.io.IOException;

/**
 * The camera's preview surface, and its own holder's callback. Zoomer adds and removes it as the
 * callback, and hands it the camera it holds (null while paused).
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    // Static, so that a resumed screen knows the surface is still there.
    public static boolean surfaceReady;
    public Camera camera;
    public SurfaceHolder surfaceHolder;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        surfaceHolder = getHolder();
        // Push buffers are required before API 11 and ignored after it.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        surfaceReady = true;
        if (camera != null)
            startPreview(holder);
    }

    /**
     * Restarts the preview on the changed surface, and sets the size that the cropped frames are
     * scaled to: the screen's width, with the height of the preview's ratio. A frame turned by 90
     * or 270 degrees swaps its sides, so 640×480 at 90° on a 1920 wide screen gives 1920×2560.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
        if (Zoomer.previewSize != null) {
            int frameWidth = Zoomer.previewSize.width;
            int frameHeight = Zoomer.previewSize.height;
            if (Zoomer.displayOrientation % 180 != 0) {
                frameWidth = Zoomer.previewSize.height;
                frameHeight = Zoomer.previewSize.width;
            }
            Zoomer.scaledWidth = Zoomer.screenWidth;
            Zoomer.scaledHeight = Zoomer.screenWidth * frameHeight / frameWidth;
        }

        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }
            startPreview(holder);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("CameraPreview", "setPreviewDisplay error", e);
        }
        camera.startPreview();
    }

    /**
     * Zoomer releases the camera itself in onPause.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
