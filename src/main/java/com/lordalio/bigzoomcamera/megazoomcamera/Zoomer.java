/*
 * Runs a full-screen camera screen whose zoom slider drives either the camera's hardware zoom or,
 * when that is missing or the check box is ticked, a software zoom that crops each preview frame.
 * onCreate measures the screen, opens camera 0 through openCamera, which picks the preview size,
 * sets the display rotation and queues one preview buffer, and then builds the layout. onPause
 * releases the camera, and onResume reopens it and restarts the preview. In software mode,
 * onPreviewFrame crops each frame by zoomProgress, then rotates and scales it into previewBitmap
 * and shows it in previewImage. takePhoto saves either a hardware picture through PictureSaver or
 * that bitmap, into a file named by createOutputFile.
 */
package com.lordalio.bigzoomcamera.megazoomcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.CameraPreview;

public class Zoomer extends Activity implements Camera.PreviewCallback {

    /**
     * Screen size in pixels, set in onCreate; it is the target for preview-size matching and the
     * starting bounds of previewRect.
     */
    public static int screenWidth;
    public static CameraPreview cameraPreview;
    /**
     * Chosen in choosePreviewSize; its area also sizes the callback buffer queued in openCamera.
     */
    public static Camera.Size previewSize;
    /**
     * This class only reads these two, as the size the cropped and rotated preview bitmap is
     * scaled to.
     */
    public static int scaledWidth;
    public static int scaledHeight;
    public static ImageView previewImage;
    /**
     * Cleared when a hardware picture is requested and set again in PictureSaver, so a second
     * hardware capture cannot start before the first one is handled.
     */
    protected boolean captureReady = true;
    /**
     * Rotation in degrees (0, 90, 180 or 270) set by configureOrientation; the rotationMatrix
     * built from it turns both preview and captured bitmaps.
     */
    public static int displayOrientation;
    /**
     * Latest cropped, rotated and scaled preview frame; takePhoto writes it in software mode and
     * writes nothing while it is null.
     */
    public static Bitmap previewBitmap = null;
    /**
     * Shared parameter object: openCamera fills it, the zoom listener changes its zoom, and the
     * flash button replaces it with a fresh copy read from the camera.
     */
    Camera.Parameters cameraParams;
    static int screenHeight;
    /**
     * True when takePhoto should call camera.takePicture, false when it should save previewBitmap;
     * set by openCamera and by the preview check box.
     */
    static boolean useCameraCapture;
    /**
     * Shared by preview and picture decoding; the options are set once in onCreate.
     */
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Reused for every preview frame's JPEG and reset before each compression.
     */
    ByteArrayOutputStream jpegBuffer = new ByteArrayOutputStream();
    boolean busy = false;
    /**
     * Whether the camera reports hardware zoom; when false the slider drives only the software
     * crop and the check box is hidden.
     */
    static boolean zoomSupported;
    /**
     * Last slider value, read by onPreviewFrame to size the crop.
     */
    int zoomProgress;
    private int systemVolume;
    private Camera camera;
    private FrameLayout contentLayout;
    private Rect previewRect;
    private CheckBox previewCheckBox;
    private SeekBar zoomSeekBar;
    /**
     * Built in configureOrientation, so it exists only once a camera has opened.
     */
    private Matrix rotationMatrix;
    private Camera.PictureCallback pictureCallback;
    /**
     * Highest zoom index the camera reports; the slider's 0–100 is mapped onto 0..maxZoom.
     */
    private int maxZoom;
    /**
     * This activity, kept as the context for media scanning inside the camera callbacks.
     */
    private Zoomer activity;
    private Camera.ShutterCallback shutterCallback;
    private Resources resources;
    private AudioManager audioManager;


    /**
     * Clears the first-run flag the first time it runs; later calls find it false and write
     * nothing. commit writes synchronously.
     */
    public void markFirstRunDone() {
        SharedPreferences mPrefs = getSharedPreferences("FirstTimeFile", MODE_PRIVATE);
        if (mPrefs.getBoolean("IsAppOpenedForFirstTime", true)) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("IsAppOpenedForFirstTime", false);
            editor.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        resources = getResources();
        activity = this;
        markFirstRunDone();

        // RGB_565 uses two bytes per pixel instead of four, and inScaled=false keeps the decoded
        // bitmap at the JPEG's own pixel size.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inPurgeable = true;
        decodeOptions.inScaled = false;

        // inMutable exists only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            decodeOptions.inMutable = true;

        if (camera != null) {
            camera.release();
            camera = null;
        }

        // requestWindowFeature must run before setContentView, which comes further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Display.getSize exists only from API 13; older devices read the same numbers from
        // DisplayMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        // openCamera must run before CameraPreview is built, because the camera it opens is passed
        // in; it also sets zoomSupported, which is read just below.
        openCamera();
        contentLayout = new FrameLayout(this);
        cameraPreview = new CameraPreview(this, camera);


        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated without a parent and added last, so the controls lie on top of the live preview
        // and of previewImage.
        View view = inflater.inflate(R.layout.surface_zoomer, null);

        contentLayout.addView(cameraPreview);
        previewImage = new ImageView(this);
        // previewImage lies above the live preview and covers it while visible, showing the
        // software-zoomed frame instead.
        contentLayout.addView(previewImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Without hardware zoom the software view is the only zoom, so it is shown from the start.
        if (zoomSupported)
            previewImage.setVisibility(View.INVISIBLE);
        else
            previewImage.setVisibility(View.VISIBLE);


        contentLayout.addView(view);

        setContentView(contentLayout);

        // Starting crop bounds; onPreviewFrame resets them from the preview size on every frame
        // before they are used.
        previewRect = new Rect(0, 0, screenWidth, screenHeight);

        zoomSeekBar = findViewById(R.id.seekBar1);
        zoomSeekBar.setProgress(0);
        zoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekListener());

        previewCheckBox = findViewById(R.id.checkBox1);
        previewCheckBox.setChecked(false);

        // The check box only switches between hardware and software zoom, so it is hidden when
        // software zoom is all there is.
        if (!zoomSupported)
            previewCheckBox.setVisibility(View.INVISIBLE);

        previewCheckBox.setOnCheckedChangeListener(new PreviewToggleListener());

        pictureCallback = new PictureSaver();

        shutterCallback = new ShutterSoundCallback();

        ImageView captureButton = findViewById(R.id.imageView1);
        captureButton.setOnClickListener(new CaptureClickListener());

        ImageView galleryButton = findViewById(R.id.imageView2);
        galleryButton.setOnClickListener(new GalleryClickListener());

        final ImageView flashButton = findViewById(R.id.imageView3);


        // The torch button is hidden when the device has no flash, or when the camera lists flash
        // modes without torch. If the camera failed to open, or lists no modes, the button stays
        // on a device with a flash.
        boolean hasFlash = getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if ((!hasFlash) || (
                (camera != null) &&
                        (camera.getParameters().getSupportedFlashModes() != null) && (!camera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)))) {
            flashButton.setVisibility(View.GONE);
        }

        flashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (camera != null) {
                    cameraParams = camera.getParameters();

                    Log.i("ZOOMIN+", "parameters flash mode " + cameraParams.getFlashMode());

                    // Toggles between off and torch. Any mode other than off, or none, counts as on
                    // and is switched to off.
                    if (Camera.Parameters.FLASH_MODE_OFF.equals(cameraParams.getFlashMode())) {
                        flashButton.setImageResource(R.drawable.flash_on);
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        Log.i("ZOOMIN+", "wlacz flash" + cameraParams.getFlashMode());
                    } else {
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        flashButton.setImageResource(R.drawable.flash);
                    }

                    if (cameraParams.getFlashMode() != null) {
                        camera.setParameters(cameraParams);
                    }

                    camera.startPreview();
                }
            }
        });

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

    }


    /**
     * With camera capture on, a camera open and no capture pending, takePicture starts and further
     * hardware captures wait until PictureSaver resets captureReady. In every other case,
     * including while a hardware capture is still pending, previewBitmap is written as a
     * quality-100 JPEG and passed to the media scanner. It returns at once if no file can be made,
     * and returns before the sound on a write failure.
     */
    protected void takePhoto() {

        if (useCameraCapture && (camera != null) && captureReady) {
            camera.takePicture(shutterCallback, null, pictureCallback);
            captureReady = false;
        } else {
            File photoFile = createOutputFile();
            if (photoFile == null)
                return;
            try {
                if (previewBitmap != null) {
                    FileOutputStream fos = new FileOutputStream(photoFile);
                    previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    MediaScannerConnection.scanFile(activity,
                            new String[]{photoFile.getPath()},
                            new String[]{"image/jpeg"}, null);
                }
            } catch (FileNotFoundException e) {
                return;
            } catch (IOException e) {
                return;
            }

            // Feedback for this path; it plays even when previewBitmap was null and nothing was
            // written.
            audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);


        }

    }

    /**
     * Builds DCIM/<app name>/IMG_<yyyyMMdd_HHmmss>.jpg, with the name resolved to the second; a
     * name already taken gets _1, _2 and so on.
     * Returns null when the folder cannot be created, and callers skip saving in that case.
     */
    private File createOutputFile() {

        File directory =
                new File(Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DCIM), resources.getString(R.string.app_name));

        if (!directory.exists())
            if (!directory.mkdirs())
                return null;

        // Two saves in the same second give IMG_<stamp>.jpg and then IMG_<stamp>_1.jpg.
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File photoFile = new File(directory.getPath() + File.separator + "IMG_" + date + ".jpg");
        for (int i = 1; photoFile.exists(); i++)
            photoFile = new File(directory.getPath() + File.separator + "IMG_" + date + "_" + i + ".jpg");

        // The scan broadcast goes out for the path before anything has been written to it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photoFile)));
        return photoFile;
    }

    /**
     * Does nothing while a camera is held. On failure it shows the error dialog and leaves camera
     * null, so every caller must null-check it. On success all parameter changes go to the camera
     * in a single setParameters call, and the orientation and buffer setup follow.
     */
    private void openCamera() {
        if (camera == null) {
            camera = Zoomer.openCameraById(0);
            if (camera == null) {
                showCameraError();
            } else {

                cameraParams = camera.getParameters();


                zoomSupported = cameraParams.isZoomSupported();

                if (zoomSupported)
                    maxZoom = cameraParams.getMaxZoom();

                // Hardware capture is the default only when hardware zoom exists. Without it, or
                // while the preview check box is ticked when the camera opens again on resume,
                // saved photos come from the cropped preview.
                if (zoomSupported && (previewCheckBox == null || !previewCheckBox.isChecked()))
                    useCameraCapture = true;
                else
                    useCameraCapture = false;

                // Auto white balance is set only when the camera reports a white-balance mode at
                // all.
                if (cameraParams.getWhiteBalance() != null)
                    cameraParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

                List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
                // Continuous video focus, where offered, keeps the preview focused without
                // explicit autofocus calls.
                boolean hasContinuousVideoFocus = (supportedFocusModes != null) && (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO));

                if (hasContinuousVideoFocus)
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

                // Must run before setParameters, so the chosen size is sent with it, and before
                // the buffer size below is derived from previewSize.
                choosePreviewSize();
                camera.setParameters(cameraParams);
                // With a buffered callback, frames are delivered only into buffers queued with
                // addCallbackBuffer; onPreviewFrame hands each one back after use.
                camera.setPreviewCallbackWithBuffer(this);

                configureOrientation();

                // Bytes = width × height × bits per pixel / 8; for example 1280×720 in NV21, at 12
                // bits per pixel, gives 921,600 × 1.5 = 1,382,400 bytes.
                int bufferSize = (int) (previewSize.height * previewSize.width *
                        (ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8.0));
                // A single buffer is queued, so frames arrive one at a time and any frame that
                // comes while it is in use is dropped.
                for (int i = 0; i < 1; i++) {
                    camera.addCallbackBuffer(new byte[bufferSize]);
                }

            }
        }
    }

    /**
     * Prefers a supported size whose aspect ratio matches the screen; when none matches it falls
     * back to the first size in the camera's list.
     */
    private void choosePreviewSize() {

        List<Camera.Size> supportedSizes = cameraParams.getSupportedPreviewSizes();

        if (supportedSizes == null) {
            showCameraError();
        } else {
            previewSize = chooseOptimalSize(supportedSizes, screenWidth, screenHeight);
        }

        if (previewSize == null)
            previewSize = supportedSizes.get(0);

        cameraParams.setPreviewSize(previewSize.width, previewSize.height);

        for (Camera.Size size : supportedSizes)
            Log.d("Zoomin", "sizes " + size.width + " x " + size.height);

        Log.d("Zoomin", "sel size " + previewSize.width + " x " + previewSize.height);
    }

    /**
     * Ratios are height/width on both sides, with a tolerance of 0.1. For a 1920×1080 screen the
     * target is 0.5625: 640×480 (0.75) is skipped, and 1280×720 (0.5625) is kept. Among the sizes
     * that match, the one closest to Integer.MAX_VALUE, which is the tallest, is returned, or null
     * if none match.
     */
    private Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) h / w;

        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Measured against Integer.MAX_VALUE, so the tallest size with a matching aspect ratio wins
        int targetHeight = Integer.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.height / size.width;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        return optimalSize;
    }

    /**
     * Works out the rotation the preview needs from camera 0's mounting angle and the display
     * rotation. For a back camera mounted at 90 degrees: at ROTATION_0 it gives (90 − 0 + 360) %
     * 360 = 90, and at ROTATION_90 it gives 0. For a front camera the sum is reversed with 360 −
     * x, which accounts for its mirrored image.
     */
    private void configureOrientation() {


        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        displayOrientation = 0;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (info.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }

        Log.d("Zoomer", "orient: " + displayOrientation);
        camera.setDisplayOrientation(displayOrientation);

        // Rebuilt each time the camera opens, so it follows the display rotation of that moment.
        rotationMatrix = new Matrix();
        rotationMatrix.postRotate(displayOrientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releaseCamera checks for null, so it does nothing here when onPause has already released
        // the camera.
        releaseCamera();
    }

    /**
     * OK button of the camera-error dialog: closes the dialog, releases any camera and finishes
     * the activity.
     */
    class ExitOnOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            if (camera != null)
                releaseCamera();
            finish();
        }
    }

    /**
     * Yes button of the exit dialog; finishing runs onPause and onDestroy, which release the
     * camera.
     */
    class ConfirmExitListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            finish();
        }
    }

    /**
     * Replaces the default back action with a non-cancelable confirmation; No only dismisses the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setTitle("Closing " + resources.getString(R.string.app_name))
                .setMessage("Are you sure you want exit?")
                .setPositiveButton("Yes", new ConfirmExitListener())
                .setNegativeButton("No", null).show();
    }

    /**
     * stopPreview failures are ignored so the release always goes ahead. The frame callback is
     * cleared and the preview view is removed from its holder before release, so the view gets no
     * surface callbacks while no camera is held; onResume adds it back.
     */
    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
            }
            camera.setPreviewCallbackWithBuffer(null);
            cameraPreview.getHolder().removeCallback(cameraPreview);

            camera.release();
            camera = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Camera.open throws when the camera is busy or missing; that is turned into a null return,
     * which callers treat as failure.
     */
    public static Camera openCameraById(int id) {
        Camera c = null;
        try {
            c = Camera.open(id);
        } catch (Exception e) {
        }
        return c;
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
        // camera is null after release, and that null is passed on, so the preview holds no
        // released camera.
        cameraPreview.camera = camera;

    }

    /**
     * Reopens the camera, which does nothing on the first start because onCreate already opened
     * it, and registers the preview with its holder again. When the preview reports its surface as
     * ready, the display is attached and the preview started here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
        cameraPreview.camera = camera;
        cameraPreview.getHolder().addCallback(cameraPreview);

        if (CameraPreview.surfaceReady && (camera != null)) {
            try {
                camera.setPreviewDisplay(cameraPreview.surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();

        }
    }

    /**
     * Does work only in software zoom mode: no hardware zoom, or the check box ticked. The crop is
     * centred, with margins of zoomProgress/100 × 0.45 of each side. Example: 1280×720 at progress
     * 50 gives 0.225 and the rectangle (288, 162, 992, 558). At progress 100 only the central 10%
     * of each side is left.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        if (!zoomSupported || previewCheckBox.isChecked()) {
            Camera.Parameters params = camera.getParameters();

            int width = params.getPreviewSize().width;
            int height = params.getPreviewSize().height;

            jpegBuffer.reset();
            float percent = (float) zoomProgress / 100 * 0.45f;
            previewRect.set((int) (width * percent), (int) (height * percent), (int) (width - width * percent), (int) (height - height * percent));
            // Read as NV21, the camera's default preview format.
            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);

            if (!yuvImage.compressToJpeg(previewRect, 100, jpegBuffer))
                return;

            byte[] bytes = jpegBuffer.toByteArray();
            // Decoded with the shared options, then rotated by rotationMatrix and scaled to
            // scaledWidth × scaledHeight; each step makes a new bitmap.
            previewBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);

            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0,
                    previewBitmap.getWidth(),
                    previewBitmap.getHeight(),
                    rotationMatrix, true);

            previewBitmap = Bitmap.createScaledBitmap(previewBitmap, scaledWidth, scaledHeight, true);

            previewImage.setImageBitmap(previewBitmap);
        }


        // The buffer goes back to the camera for the next frame; with only one buffer queued,
        // frames stop arriving until it is returned.
        try {
            camera.addCallbackBuffer(data);
        } catch (Exception e) {
            Log.e("Zoomer", "addCallbackBuffer error");
        }


    }

    class CaptureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            takePhoto();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * From Ice Cream Sandwich on it opens a viewer for any image type, and before that the
     * external image store; if no app handles the intent the click is only logged.
     */
    class GalleryClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_VIEW);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("Zoomin", "Can't find activity to handle intent; ignoring", e);
                }
            } else {

                Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("Zoomin", "Can't find activity to handle intent; ignoring", e);
                }
            }

        }
    }

    /**
     * Non-cancelable, so OK is the only way out, and it releases any camera and finishes the
     * activity.
     */
    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sorry!");
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new ExitOnOkListener());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Volume keys move the zoom slider in steps of 20, clamped to 0 and the bar's maximum, and
     * they are consumed, so the volume does not change. Example: progress 90 with a maximum of 100
     * plus volume up gives 110, clamped to 100. setProgress fires ZoomSeekListener when the value
     * changes. The camera key takes a photo.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress = zoomSeekBar.getProgress();
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            progress -= 20;
            if (progress < 0)
                progress = 0;
            zoomSeekBar.setProgress(progress);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            progress += 20;
            if (progress > zoomSeekBar.getMax())
                progress = zoomSeekBar.getMax();
            zoomSeekBar.setProgress(progress);
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            takePhoto();
        } else
            result = super.onKeyDown(keyCode, event);


        return result;
    }


    /**
     * Ticked shows the software-zoomed view and makes photos come from it; unticked hides it and
     * goes back to hardware capture. Only reachable with hardware zoom, because the box is hidden
     * otherwise.
     */
    class PreviewToggleListener implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                previewImage.setVisibility(View.VISIBLE);
                useCameraCapture = false;
            } else {
                previewImage.setVisibility(View.INVISIBLE);
                useCameraCapture = true;
            }
        }
    }


    /**
     * Plays the same sound as the preview-save path when the hardware shutter fires.
     */
    class ShutterSoundCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);

        }
    }

    /**
     * Decodes the JPEG, rotates it by displayOrientation and writes it again at quality 100.
     * takePicture stops the preview, so it is restarted here, whether or not the photo was saved.
     */
    class PictureSaver implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            File photoFile = createOutputFile();
            // When no file can be created the data is not decoded, and capture is just re-armed.
            if (photoFile == null)
                captureReady = true;
            else {
                try {

                    // Decoded with the shared options, then rotated by the same matrix as the
                    // preview.
                    Bitmap cameraBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

                    cameraBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0,
                            cameraBitmap.getWidth(),
                            cameraBitmap.getHeight(),
                            rotationMatrix, true);

                    FileOutputStream fos = new FileOutputStream(photoFile);
                    cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();

                    MediaScannerConnection.scanFile(activity,
                            new String[]{photoFile.getPath()},
                            new String[]{"image/jpeg"}, null);

                } catch (FileNotFoundException e) {

                } catch (IOException e) {

                }

                // Reached after a write fails as well as after a save, so a failed write does not
                // block later captures.
                captureReady = true;
            }
            camera.startPreview();
        }
    }

    /**
     * Stores the slider value for the software crop and, with hardware zoom, maps it to a zoom
     * index. progress is a float, so progress / 100 is not integer division. Example: progress 50
     * with maxZoom 30 gives (int)(0.5 × 30) = 15.
     */
    class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
        float progress = 0.0f;

        public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
            progress = p;
            zoomProgress = p;

            if (zoomSupported) {
                cameraParams.setZoom((int) (progress / 100 * maxZoom));

                if (camera != null) {
                    camera.setParameters(cameraParams);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
