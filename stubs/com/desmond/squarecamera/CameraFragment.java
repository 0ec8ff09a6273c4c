package com.desmond.squarecamera;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for SquareCamera's CameraFragment (a camera screen: preview, flash switch and shutter).
 * SquareCamera is not served here, so this is a small working replacement over
 * android.hardware.Camera for the app's CustomCameraFragment, which brings the layout and handles
 * each photo:
 * <ul>
 * <li>the preview is the {@link SquareCameraPreview} in the subclass's layout;</li>
 * <li>{@link #initToolsClick} wires the subclass's shutter and flash controls;</li>
 * <li>{@link #setupCamera} opens the back camera when the fragment resumes (largest pictures,
 * continuous focus where there is one, the flash control hidden when there is no flash) and
 * {@link #openCameraError} is called when there is no camera to open; the camera is released when
 * the fragment pauses;</li>
 * <li>the shutter takes a JPEG photo, which goes to {@link #onPictureTaken}; the subclass turns it
 * by {@link #getPhotoRotation}, calls {@link #restartPreview} and, once the photo is handled,
 * {@link #setSafeToTakePhoto}(true) to allow the next one.</li>
 * </ul>
 * The flash control cycles auto, on and off, among the modes the camera has, and sets its icon's
 * image level to 0, 1 or 2 for them.
 */
public abstract class CameraFragment extends Fragment implements Camera.PictureCallback, SurfaceHolder.Callback {

    public static final String TAG = CameraFragment.class.getSimpleName();

    private static final String[] FLASH_MODES = {
            Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF};

    /**
     * Set once a camera has been set up.
     */
    protected ImageParameters mImageParameters;

    private Camera camera;
    private SquareCameraPreview preview;
    private SurfaceHolder surfaceHolder;
    private boolean safeToTakePhoto;
    private ImageView flashIcon;
    private int flashModeIndex;
    private OrientationEventListener orientationListener;

    /**
     * How far the device is turned clockwise from its natural orientation, in steps of 90 degrees.
     */
    private int deviceOrientation;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preview = findPreview(view);
        preview.getHolder().addCallback(this);
        // The stand-in has no layout and so no controls of its own: the subclass names them.
        initToolsClick(view, View.NO_ID, View.NO_ID, View.NO_ID, View.NO_ID);
        orientationListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    deviceOrientation = ((orientation + 45) / 90 * 90) % 360;
                }
            }
        };
    }

    private static SquareCameraPreview findPreview(View view) {
        if (view instanceof SquareCameraPreview) {
            return (SquareCameraPreview) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SquareCameraPreview found = findPreview(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Wires the controls found in {@code view} by id: the shutter ({@code captureId}) takes a photo,
     * the flash control ({@code flashId}) switches the flash mode and shows it on the icon
     * ({@code flashIconId}). The stand-in has no camera switch; the app passes -1 for it.
     */
    protected void initToolsClick(View view, int changeCameraId, int flashId, int captureId, int flashIconId) {
        View capture = view.findViewById(captureId);
        if (capture != null) {
            capture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePicture();
                }
            });
        }
        flashIcon = (ImageView) view.findViewById(flashIconId);
        View flash = view.findViewById(flashId);
        if (flash != null) {
            flash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFlash();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationListener.enable();
        // Until the sensor says otherwise: the screen turns against the device.
        deviceOrientation = (360 - displayRotation()) % 360;
        setupCamera(View.NO_ID);
    }

    @Override
    public void onPause() {
        orientationListener.disable();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        safeToTakePhoto = false;
        super.onPause();
    }

    /**
     * Opens the back camera (or the only one) and starts its preview once the surface is there.
     * The control {@code flashViewId} is shown only if the camera has a flash.
     */
    protected void setupCamera(int flashViewId) {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1 && Camera.getNumberOfCameras() > 0) {
            cameraId = 0;
            Camera.getCameraInfo(cameraId, info);
        }
        if (cameraId == -1) {
            openCameraError();
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            openCameraError();
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size pictureSize = largest(parameters.getSupportedPictureSizes(), 0);
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            Camera.Size previewSize = largest(parameters.getSupportedPreviewSizes(),
                    (float) pictureSize.width / pictureSize.height);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        boolean hasFlash = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON);
        if (hasFlash && flashModes.contains(FLASH_MODES[flashModeIndex])) {
            parameters.setFlashMode(FLASH_MODES[flashModeIndex]);
        }
        camera.setParameters(parameters);
        View flashView = getView() == null ? null : getView().findViewById(flashViewId);
        if (flashView != null) {
            flashView.setVisibility(hasFlash ? View.VISIBLE : View.GONE);
        }
        showFlashMode();

        mImageParameters = new ImageParameters(info.orientation, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        int displayOrientation = mImageParameters.frontFacing
                ? (360 - (info.orientation + displayRotation()) % 360) % 360
                : (info.orientation - displayRotation() + 360) % 360;
        camera.setDisplayOrientation(displayOrientation);
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        if (previewSize != null && previewSize.width > 0 && previewSize.height > 0) {
            preview.setAspectRatio(displayOrientation % 180 == 0
                    ? (float) previewSize.width / previewSize.height
                    : (float) previewSize.height / previewSize.width);
        }
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    /**
     * The largest size, among those with the given width-to-height ratio if {@code ratio} is not 0
     * and there are any; null if the camera lists none.
     */
    private static Camera.Size largest(List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null;
        boolean bestMatches = false;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            boolean matches = ratio != 0 && Math.abs((float) size.width / size.height - ratio) < 0.01f;
            if (best == null || (matches && !bestMatches)
                    || (matches == bestMatches && size.width * size.height > best.width * best.height)) {
                best = size;
                bestMatches = matches;
            }
        }
        return best;
    }

    private int displayRotation() {
        WindowManager windowManager = getActivity().getWindowManager();
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            safeToTakePhoto = true;
        } catch (IOException | RuntimeException e) {
            openCameraError();
        }
    }

    private void takePicture() {
        if (safeToTakePhoto && camera != null && surfaceHolder != null) {
            safeToTakePhoto = false;
            camera.takePicture(null, null, this);
        }
    }

    private void switchFlash() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null) {
            return;
        }
        for (int step = 1; step <= FLASH_MODES.length; step++) {
            int index = (flashModeIndex + step) % FLASH_MODES.length;
            if (flashModes.contains(FLASH_MODES[index])) {
                flashModeIndex = index;
                parameters.setFlashMode(FLASH_MODES[index]);
                camera.setParameters(parameters);
                break;
            }
        }
        showFlashMode();
    }

    private void showFlashMode() {
        if (flashIcon != null) {
            flashIcon.setImageLevel(flashModeIndex);
        }
    }

    /**
     * Clockwise angle by which the photo just taken must be turned to stand upright as the device
     * is held.
     */
    protected int getPhotoRotation() {
        if (mImageParameters == null) {
            return 0;
        }
        return mImageParameters.frontFacing
                ? (mImageParameters.sensorOrientation - deviceOrientation + 360) % 360
                : (mImageParameters.sensorOrientation + deviceOrientation) % 360;
    }

    /**
     * Starts the preview again after a photo; taking a photo stops it.
     */
    protected void restartPreview() {
        if (camera != null && surfaceHolder != null) {
            camera.startPreview();
        }
    }

    protected void setSafeToTakePhoto(boolean safeToTakePhoto) {
        this.safeToTakePhoto = safeToTakePhoto;
    }

    /**
     * Called when there is no camera, or it cannot be opened or started.
     */
    protected abstract void openCameraError();

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
        safeToTakePhoto = false;
    }
}
