/*
 * Robolectric tests for the Zoomer screen. Each test opens the app's launcher activity through
 * Start.launch and, through start(), creates the preview's surface with Start.showSurface. It then
 * drives the screen through its views, keys and camera callbacks. The checks cover the camera's
 * parameters, the photos written under DCIM/Zoomer and the dialogs shown. setUp reinstalls the
 * back camera before every test, so a test may change CameraDevice.parameters or the camera info
 * before launching, and only that test's camera sees the change. Zoomer keeps its preview, sizes
 * and camera in static fields, which the tests read directly after each step.
 */
package com.lordalio.bigzoomcamera.megazoomcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import device.CameraDevice;
import start.Start;
import unnamed.CameraPreview;

@RunWith(RobolectricTestRunner.class)
public class ZoomerTest {

    /**
     * Kept so a test can pause and resume the activity it started.
     */
    private ActivityController<? extends Activity> controller;
    private Zoomer zoomer;

    /**
     * Runs before each test, setting CameraDevice.parameters back to the full set with zoom
     * supported and making camera 0 a back camera mounted at 90 degrees.
     */
    @Before
    public void setUp() {
        CameraDevice.install();
    }

    /**
     * Start.showSurface calls surfaceCreated and surfaceChanged on each holder callback, so the
     * preview only starts, and Zoomer.scaledWidth and scaledHeight are only set, after this.
     */
    private void start() throws Exception {
        controller = Start.launch();
        zoomer = (Zoomer) controller.get();
        Start.showSurface(Zoomer.cameraPreview);
    }

    /**
     * Reads whichever camera the preview holds at the moment, so after a pause and resume it is
     * the new camera's shadow.
     */
    private ShadowCamera camera() {
        return Shadow.extract(Zoomer.cameraPreview.camera);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that exactly one photo sits in DCIM/Zoomer, named IMG_ followed by an eight-digit
     * and a six-digit group, and returns it.
     */
    private static File photo() {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Zoomer");
        File[] photos = directory.listFiles();
        assertNotNull(photos);
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        return photos[0];
    }

    /** An NV21 frame, black but for a white box around its centre (the middle fifth each way). */
    private static byte[] frame(int width, int height) {
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of its
        // resolution, so 800x480 takes 800*480*3/2 = 576000 bytes. The box keeps x within width/10
        // of the centre, which for 800 wide is x from 321 to 479.
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                if (Math.abs(x - width / 2) < width / 10 && Math.abs(y - height / 2) < height / 10)
                    data[y * width + x] = (byte) 255;
        // A chroma of 128 carries no colour, so the luma alone decides each pixel: 0 is black and
        // 255 is white.
        Arrays.fill(data, width * height, data.length, (byte) 128);
        return data;
    }

    /**
     * The tests compare against 40 and 215 rather than 0 and 255, leaving room for rounding in the
     * frame's conversion and scaling.
     */
    private static int brightness(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    @Test
    public void startOpensTheCameraFullScreenWithThePreviewSizeOfTheScreensRatio() throws Exception {
        start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof mApp);
        assertNotNull(mApp.linkPrefs);
        assertFalse(zoomer.getSharedPreferences("FirstTimeFile", 0).getBoolean("IsAppOpenedForFirstTime", true));
        assertTrue((zoomer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // 470x320 screen: 800x480 (0.6) is within 0.1 of 0.68, 1280x720 (0.56) is not.
        assertEquals(800, Zoomer.previewSize.width);
        assertEquals(480, Zoomer.previewSize.height);
        // The chosen size must also reach the camera's own parameters, not only
        // Zoomer.previewSize.
        Camera.Parameters parameters = Zoomer.cameraPreview.camera.getParameters();
        assertEquals(800, parameters.getPreviewSize().width);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, parameters.getFocusMode());
        // Back camera at 90 on a screen turned by 90.
        assertEquals(0, Zoomer.displayOrientation);
        assertEquals(0, camera().getDisplayOrientation());
        // One callback buffer holding a whole NV21 frame at the chosen size: 800*480*3/2 = 576000
        // bytes.
        assertEquals(800 * 480 * 3 / 2, camera().getAddedCallbackBuffers().get(0).length);

        // With zoom supported all controls show, while the cropped preview image stays hidden.
        for (int id : new int[]{R.id.seekBar1, R.id.checkBox1, R.id.imageView1, R.id.imageView2, R.id.imageView3})
            assertEquals(View.VISIBLE, zoomer.findViewById(id).getVisibility());
        assertEquals(View.INVISIBLE, Zoomer.previewImage.getVisibility());
    }

    @Test
    public void surfaceStartsThePreviewAndSetsTheScaledSize() throws Exception {
        start();
        assertTrue(CameraPreview.surfaceReady);
        assertTrue(camera().isPreviewing());
        // The camera draws on the view's own holder.
        assertSame(Zoomer.cameraPreview.getHolder(), camera().getPreviewDisplay());
        assertEquals(470, Zoomer.scaledWidth);
        // At orientation 0 the frame keeps its sides, so CameraPreview.surfaceChanged gives 470 *
        // 480 / 800 = 282.
        assertEquals(470 * 480 / 800, Zoomer.scaledHeight);
    }

    @Test
    public void barAndVolumeKeysSetTheHardwareZoom() throws Exception {
        start();
        SeekBar bar = zoomer.findViewById(R.id.seekBar1);
        // Progress maps onto max-zoom 30: 50 gives 15, and 100 gives the full 30.
        bar.setProgress(50);
        assertEquals(15, Zoomer.cameraPreview.camera.getParameters().getZoom());

        bar.setProgress(90);
        // Volume up is consumed and takes the bar from 90 to 100, and the zoom follows the bar to
        // 30.
        assertTrue(zoomer.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(100, bar.getProgress());
        assertEquals(30, Zoomer.cameraPreview.camera.getParameters().getZoom());

        bar.setProgress(10);
        // Volume down from 10 brings the bar to 0, and the zoom to 0.
        zoomer.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, bar.getProgress());
        assertEquals(0, Zoomer.cameraPreview.camera.getParameters().getZoom());
    }

    @Test
    public void withoutZoomEachFrameIsCroppedByTheBarAndShown() throws Exception {
        // Without zoom support the app crops each preview frame itself and shows it in
        // previewImage, and the checkbox is hidden.
        CameraDevice.parameters = CameraDevice.PARAMETERS.replace("zoom-supported=true", "zoom-supported=false");
        start();
        assertEquals(View.VISIBLE, Zoomer.previewImage.getVisibility());
        assertEquals(View.INVISIBLE, zoomer.findViewById(R.id.checkBox1).getVisibility());

        byte[] frame = frame(800, 480);
        // Hands the frame to the preview callback the app registered, as the camera would.
        camera().invokePreviewCallback(frame);
        Bitmap whole = ((BitmapDrawable) Zoomer.previewImage.getDrawable()).getBitmap();
        assertEquals(Zoomer.scaledWidth, whole.getWidth());
        assertEquals(Zoomer.scaledHeight, whole.getHeight());
        // At progress 0 the whole frame is shown, so the pixel at (5,5) lies in the black border.
        assertTrue(brightness(whole.getPixel(5, 5)) < 40);

        ((SeekBar) zoomer.findViewById(R.id.seekBar1)).setProgress(100);
        // At full bar the crop around the centre is tight enough that the corner pixel falls
        // inside the white box, while the bitmap keeps the scaled width.
        camera().invokePreviewCallback(frame);
        Bitmap cropped = ((BitmapDrawable) Zoomer.previewImage.getDrawable()).getBitmap();
        assertEquals(Zoomer.scaledWidth, cropped.getWidth());
        assertTrue(brightness(cropped.getPixel(5, 5)) > 215);
        // The buffer goes back to the camera for the next frame.
        assertSame(frame, camera().getAddedCallbackBuffers().get(camera().getAddedCallbackBuffers().size() - 1));
    }

    @Test
    public void checkBoxShowsTheCroppedPreviewAndSavesIt() throws Exception {
        start();
        CheckBox box = zoomer.findViewById(R.id.checkBox1);
        // Checking the box shows the cropped preview and makes the shutter save it;
        // useCameraCapture false records that choice.
        box.setChecked(true);
        assertEquals(View.VISIBLE, Zoomer.previewImage.getVisibility());
        assertFalse(Zoomer.useCameraCapture);

        // A frame has to arrive before the click, so that there is a cropped bitmap to save.
        camera().invokePreviewCallback(frame(800, 480));
        zoomer.findViewById(R.id.imageView1).performClick();
        File photo = photo();
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(Zoomer.scaledWidth, saved.getWidth());
        assertEquals(Zoomer.scaledHeight, saved.getHeight());
        // The camera's takePicture would stop the preview; here the preview still runs.
        assertTrue(camera().isPreviewing());
        // A second photo in the same second keeps the first.
        zoomer.findViewById(R.id.imageView1).performClick();
        assertEquals(2, photo.getParentFile().list().length);
        // The camera opened again on resume keeps saving from the cropped preview.
        controller.pause().resume();
        assertFalse(Zoomer.useCameraCapture);

        box.setChecked(false);
        assertEquals(View.INVISIBLE, Zoomer.previewImage.getVisibility());
        // Unchecking goes back to the camera's own capture.
        assertTrue(Zoomer.useCameraCapture);
    }

    @Test
    public void captureSavesTheCamerasJpegTurnedAndCanCaptureAgain() throws Exception {
        // A camera mounted at 0 on a screen turned by 90: frames and photos are turned by 270.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 0;
        // Overrides camera 0's info from install, so this camera reports orientation 0.
        ShadowCamera.addCameraInfo(0, info);
        start();
        // 270 swaps the frame's sides, so the scaled height is 470 * 800 / 480 = 783.
        assertEquals(270, Zoomer.displayOrientation);
        assertEquals(470, Zoomer.scaledWidth);
        assertEquals(470 * 800 / 480, Zoomer.scaledHeight);

        zoomer.findViewById(R.id.imageView1).performClick();
        // The picture arrives later on the main looper, so captureReady stays false until idle()
        // runs it.
        assertFalse(zoomer.captureReady);
        idle();
        assertTrue(zoomer.captureReady);
        File photo = photo();
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The 640x480 picture, turned by 270 degrees, is saved as 480x640.
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
        // The saved path is passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        // takePicture stopped the preview, and it is running again after the save.
        assertTrue(camera().isPreviewing());

        // Deleting the first photo lets photo() find exactly one again; the camera key then takes
        // a second picture.
        assertTrue(photo.delete());
        zoomer.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        idle();
        assertEquals(640, BitmapFactory.decodeFile(photo().getPath()).getHeight());
    }

    @Test
    public void captureThatCannotBeWrittenRestartsThePreview() throws Exception {
        // A file where the photo folder should be: no photo can be written into it.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        assertTrue(new File(dcim, "Zoomer").createNewFile());
        start();
        // Even though the write fails, captureReady is set again and the preview restarts, so the
        // shutter keeps working.
        zoomer.findViewById(R.id.imageView1).performClick();
        idle();
        assertTrue(zoomer.captureReady);
        assertTrue(camera().isPreviewing());
    }

    @Test
    public void flashButtonSwitchesTheTorch() throws Exception {
        start();
        ImageView flash = zoomer.findViewById(R.id.imageView3);
        // Each click toggles between torch and off, and the button's drawable changes to match.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Zoomer.cameraPreview.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Zoomer.cameraPreview.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // A camera that reports no flash mode is switched off.
        Camera.Parameters parameters = Zoomer.cameraPreview.camera.getParameters();
        parameters.remove("flash-mode");
        Zoomer.cameraPreview.camera.setParameters(parameters);
        flash.performClick();
        // With flash-mode removed, getFlashMode returns null, and the click sets off rather than
        // torch.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Zoomer.cameraPreview.camera.getParameters().getFlashMode());
    }

    @Test
    public void flashButtonIsHiddenWithoutAFlash() throws Exception {
        // Without the flash feature the button is GONE, so it takes no space in the layout.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        start();
        assertEquals(View.GONE, zoomer.findViewById(R.id.imageView3).getVisibility());
    }

    @Test
    public void galleryButtonOpensAnImageViewerOrLogs() throws Exception {
        start();
        View gallery = zoomer.findViewById(R.id.imageView2);
        gallery.performClick();
        // The click started a view intent for any image type.
        Intent intent = shadowOf(zoomer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("image/*", intent.getType());

        // No viewer installed: startActivity throws ActivityNotFoundException, which is caught.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        gallery.performClick();
        assertFalse(zoomer.isFinishing());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        start();
        zoomer.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Closing Zoomer", shadowOf(dialog).getTitle().toString());
        assertEquals("Are you sure you want exit?", shadowOf(dialog).getMessage().toString());
        // The negative button leaves the activity running; the positive one finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs whatever the button posted to the main looper before isFinishing is read.
        idle();
        assertFalse(zoomer.isFinishing());

        zoomer.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(zoomer.isFinishing());
    }

    @Test
    public void noCameraShowsSorryAndOkCloses() throws Exception {
        // With no camera info, opening camera 0 throws, so the preview holds a null camera and a
        // Sorry dialog appears whose neutral button finishes the activity.
        ShadowCamera.clearCameraInfo();
        controller = Start.launch();
        zoomer = (Zoomer) controller.get();
        assertNull(Zoomer.cameraPreview.camera);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Sorry!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(zoomer.isFinishing());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeRestartsThePreview() throws Exception {
        start();
        ShadowCamera first = camera();
        // Pausing releases the camera, clears it from the preview and removes the preview as its
        // holder's callback.
        controller.pause();
        assertTrue(first.isReleased());
        assertNull(Zoomer.cameraPreview.camera);
        assertFalse(shadowOf(Zoomer.cameraPreview).getFakeSurfaceHolder().getCallbacks().contains(Zoomer.cameraPreview));

        // Resume opens a new camera and adds the callback again; the preview runs without
        // surfaceCreated being called a second time.
        controller.resume();
        assertNotNull(Zoomer.cameraPreview.camera);
        assertFalse(camera().isReleased());
        assertTrue(shadowOf(Zoomer.cameraPreview).getFakeSurfaceHolder().getCallbacks().contains(Zoomer.cameraPreview));
        assertTrue(camera().isPreviewing());
        // The new camera draws on the holder that CameraPreview kept.
        assertSame(Zoomer.cameraPreview.surfaceHolder, camera().getPreviewDisplay());
    }
}
