/*
 * Holds one android.hardware.Camera for the life of its surface: it is opened in the constructor,
 * opened again in surfaceCreated if it was released, and stopped and released in surfaceDestroyed,
 * with any recording stopped first. Flash mode and zoom are kept in fields and re-applied whenever
 * the camera is reopened. Methods that touch the camera check for null first and then do nothing,
 * return 0 or report failure. Recording lends the camera to MediaRecorder, which needs it unlocked
 * while recording and locked again afterwards.
 */
package com.dormera.yt.base.view.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dormera.yt.test.MediaFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview of the device's back camera, driven by CameraContainer: flash, zoom, focus at a point,
 * taking a picture and recording a video. The camera is opened when the view is made, so the zoom
 * range is known at once, and released when its surface goes away.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraView";

    /**
     * Flash modes.
     */
    public enum FlashMode {
        ON, OFF, AUTO, TORCH
    }

    private Camera camera;
    private FlashMode flashMode = FlashMode.OFF;
    private int zoom = 0;
    private MediaRecorder mediaRecorder;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
        openCamera();
    }

    private void openCamera() {
        try {
            // Null when the device has no back camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            // Opening also throws when another app holds the camera; the view then carries on
            // without one.
            Log.e(TAG, "open camera: " + e);
            camera = null;
        }
        if (camera != null) {
            // Re-applies the kept flash mode and zoom, so a camera reopened in surfaceCreated gets
            // the settings chosen before it was released.
            setFlashMode(flashMode);
            setZoom(zoom);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first surface uses the camera opened in the constructor; a later surface, after
        // surfaceDestroyed released it, opens it again.
        if (camera == null) {
            openCamera();
        }
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // In portrait the preview is turned by 90 degrees; in landscape it keeps the camera's
            // default orientation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                camera.setDisplayOrientation(90);
            }
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Recording is stopped first because the recorder uses this camera and must give it back
        // before the release.
        if (isRecording()) {
            stopRecord();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    /**
     * Keeps the mode, and applies it when the camera has that flash mode.
     */
    public void setFlashMode(FlashMode flashMode) {
        // Stored even without a camera so openCamera can apply it later; a mode the camera lacks,
        // such as TORCH on a device without a flash, is stored but not applied.
        this.flashMode = flashMode;
        if (camera == null) {
            return;
        }
        String mode;
        switch (flashMode) {
            case ON:
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case AUTO:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case TORCH:
                mode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        // getSupportedFlashModes gives null when the camera has no flash at all.
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * 0 when the camera has no zoom.
     */
    public int getMaxZoom() {
        if (camera == null) {
            return 0;
        }
        Camera.Parameters parameters = camera.getParameters();
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // zoom runs from 0 to getMaxZoom(); the field changes only when the camera takes the
            // value, so getZoom stays 0 on a camera without zoom.
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            this.zoom = zoom;
        }
    }

    /**
     * Focuses on the area around a point of this view and answers the callback when done.
     */
    public void focusAt(Point point, Camera.AutoFocusCallback callback) {
        if (camera == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        try {
            // Stops any focus run still in progress before the new area is set.
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                // Focus areas run from -1000 to 1000 across the preview.
                int x = point.x * 2000 / getWidth() - 1000;
                int y = point.y * 2000 / getHeight() - 1000;
                // For example, on a 1080x1920 view the centre (540, 960) maps to (0, 0) and gives
                // the area -100,-100 to 100,100; the corner (0, 0) maps to (-1000, -1000) and the
                // area is clamped to -1000,-1000 to -900,-900.
                Rect area = new Rect(Math.max(x - 100, -1000), Math.max(y - 100, -1000),
                        Math.min(x + 100, 1000), Math.min(y + 100, 1000));
                List<Camera.Area> areas = new ArrayList<Camera.Area>();
                areas.add(new Camera.Area(area, 1000));
                parameters.setFocusAreas(areas);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Auto mode is set only where the camera lists it; otherwise the current mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            Log.e(TAG, "focus: " + e);
        }
    }

    /**
     * The picture goes to the callback as JPEG data. Without a camera to take it, the listener is
     * told at once that no picture was taken.
     */
    public void takePicture(Camera.PictureCallback callback, CameraContainer.PhotoListener listener) {
        if (camera != null) {
            try {
                camera.takePicture(null, null, callback);
                // On success only the callback hears of the picture; the listener is reached only
                // when there is no camera or taking the picture throws.
                return;
            } catch (RuntimeException e) {
                Log.e(TAG, "take picture: " + e);
            }
        }
        if (listener != null) {
            listener.onPhotoTaken(null);
        }
    }

    public void restartPreview() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        // Taking a picture leaves the preview stopped, so it has to be started again here.
        camera.startPreview();
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    /**
     * Records the preview with sound into the video folder. False when the recording could not
     * start.
     */
    public boolean startRecord() {
        // A second start while recording is refused instead of building a second recorder.
        if (camera == null || mediaRecorder != null) {
            return false;
        }
        try {
            File folder = new File(MediaFileUtils.buildMediaPath(getContext(), 3, null));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
            // it again for the app.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // Sources, profile, output file, prepare and start follow MediaRecorder's required
            // order; the profile must come after both sources are set.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            mediaRecorder.setOutputFile(new File(folder, MediaFileUtils.buildTimestampName(".mp4")).getPath());
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "start record: " + e);
            // On any failure the half-built recorder is released and the camera relocked, so
            // isRecording is false again.
            releaseRecorder();
            return false;
        }
    }

    public void stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after the start leaves no valid video.
            Log.e(TAG, "stop record: " + e);
        }
        // Runs even when stop threw, so a failed stop still frees the recorder and relocks the
        // camera.
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }
}
