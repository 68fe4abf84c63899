/*
 * Hosts a camera preview with overlays for a frozen shot, a tap-to-focus marker, a recording
 * timer, a watermark and a zoom slider, and turns pinch, tap and slider input into zoom and focus
 * calls on CameraView. takePicture passes this container to CameraView as the picture callback, so
 * onPictureTaken runs ImageProcessor to watermark, compress and save the photo plus a thumbnail,
 * then shows the result and reports it through PhotoListener. setRootPath must be called before
 * the first picture: onPictureTaken throws without it, and ImageProcessor fixes its folders from
 * rootPath when it is first created. One Handler runs the timer and the delayed hides, with each
 * view as the token so pending hides can be cancelled.
 */
package com.dormera.yt.base.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dormera.yt.R;
import com.dormera.yt.test.MediaFileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraContainer extends RelativeLayout implements Camera.PictureCallback, Camera.AutoFocusCallback,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Set by ImageProcessor.processPicture to the full paths of the latest photo and its
     * thumbnail, which share one timestamp file name in two different folders.
     */
    public String photoPath, thumbPath;
    private String rootPath;
    private CameraView cameraView;
    private TempImageView tempImageView;
    private FocusImageView focusView;
    private SeekBar zoomBar;
    private PhotoListener mCallback;
    private TextView timerText;
    /**
     * Uptime in milliseconds when startRecording ran; the timer subtracts it to get the elapsed
     * recording time.
     */
    private long startTime;
    /**
     * Created with the view, so it is bound to the looper of the thread that builds the container.
     * Every delayed hide is posted with its target view as token, so removeCallbacksAndMessages
     * can cancel it.
     */
    private Handler handler = new Handler();
    private ImageView watermark;
    /**
     * Created lazily in onPictureTaken when none has been set, so its folders come from rootPath
     * as it stood at the first picture.
     */
    private ImageProcessor dataHandler;

    public ImageProcessor getDataHandler() {
        return dataHandler;
    }

    public void setDataHandler(ImageProcessor dataHandler) {
        this.dataHandler = dataHandler;
    }

    /**
     * Refreshes the timer text while CameraView reports recording and reposts itself with
     * timerText as token, then hides the text once recording ends. Elapsed milliseconds are
     * formatted through a Date as mm:ss, so 75,000 ms prints as 01:15.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraView.isRecording()) {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
                timerText.setText(format.format(new Date(elapsed)));
                handler.postAtTime(this, timerText, SystemClock.uptimeMillis());
            } else {
                timerText.setVisibility(GONE);
            }

        }
    };

    public CameraView getCameraView() {
        return cameraView;
    }

    public void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        setOnTouchListener(new ZoomTouchListener());
    }

    /**
     * Children are drawn in the order they are added, so the preview sits at the bottom with the
     * frozen image, focus marker, timer, watermark and zoom bar over it. The timer and watermark
     * start hidden. The zoom bar exists only when the camera reports a maximum zoom above zero, so
     * other code must null-check zoomBar.
     */
    private void initViews(Context context) {
        cameraView = new CameraView(context);
        LayoutParams cameraParamModel = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        cameraView.setLayoutParams(cameraParamModel);
        addView(cameraView);

        tempImageView = new TempImageView(context);
        LayoutParams imageParamModel = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        tempImageView.setLayoutParams(imageParamModel);
        addView(tempImageView);

        focusView = new FocusImageView(context);
        LayoutParams focusParamModel = new LayoutParams(150, 150);
        focusView.setLayoutParams(focusParamModel);
        focusView.setFocusImg(R.drawable.mycamera_focus_focusing);
        focusView.setFocusSucceedImg(R.drawable.mycamera_focus_focused);
        addView(focusView);

        timerText = new TextView(context);
        LayoutParams timerParamModel = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        timerParamModel.topMargin = 50;
        timerParamModel.rightMargin = 50;
        timerParamModel.addRule(ALIGN_PARENT_RIGHT);
        Drawable recIcon = getResources().getDrawable(R.drawable.mycamera_icon_rec);
        recIcon.setBounds(0, 0, recIcon.getMinimumWidth(), recIcon.getMinimumHeight());
        timerText.setCompoundDrawables(recIcon, null, null, null);
        timerText.setCompoundDrawablePadding(15);
        timerText.setText("00:10");
        timerText.setTextSize(20);
        timerText.setTextColor(Color.WHITE);
        timerText.setLayoutParams(timerParamModel);
        timerText.setVisibility(GONE);
        addView(timerText);

        watermark = new ImageView(context);
        watermark.setImageResource(R.drawable.thumb_guide_tips_new);
        LayoutParams watermarkModel = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        watermarkModel.addRule(ALIGN_PARENT_RIGHT);
        watermarkModel.addRule(ALIGN_PARENT_BOTTOM);
        watermark.setLayoutParams(watermarkModel);
        watermark.setVisibility(GONE);
        addView(watermark);

        // The same maximum becomes the slider's max, so slider progress maps one to one onto
        // CameraView zoom steps.
        int maxZoom = cameraView.getMaxZoom();
        if (maxZoom > 0) {
            zoomBar = new SeekBar(context);
            zoomBar.setMax(maxZoom);
            LayoutParams zoomParamModel = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            zoomParamModel.addRule(ALIGN_PARENT_BOTTOM);
            // Only the bottom margin is density-scaled: at density 2.0, 100 dp becomes 200 px. The
            // 100 side margins stay raw pixels.
            zoomParamModel.bottomMargin = dpToPx(100);
            zoomParamModel.rightMargin = 100;
            zoomParamModel.leftMargin = 100;
            zoomBar.setLayoutParams(zoomParamModel);
            zoomBar.setOnSeekBarChangeListener(this);
            addView(zoomBar);
            zoomBar.setVisibility(GONE);
        }
    }

    /**
     * Shows the timer at 00:00 before starting, so it appears at once. The first tick is scheduled
     * one second out only if CameraView.startRecord succeeds, and the caller gets that success
     * flag back.
     */
    public boolean startRecording() {
        startTime = SystemClock.uptimeMillis();
        timerText.setVisibility(VISIBLE);
        timerText.setText("00:00");
        boolean success = cameraView.startRecord();
        if (success) {
            handler.postAtTime(timerRunnable, timerText, SystemClock.uptimeMillis() + 1000);
        }
        return success;
    }

    public void stopRecording() {
        timerText.setVisibility(GONE);
        cameraView.stopRecord();
    }

    public void restartPreview() {
        cameraView.restartPreview();
    }

    public CameraView.FlashMode getFlashMode() {
        return cameraView.getFlashMode();
    }

    public void setFlashMode(CameraView.FlashMode flags) {
        cameraView.setFlashMode(flags);
    }

    public void setRootPath(String savePath) {
        rootPath = savePath;
    }

    /**
     * Keeps the listener so onPictureTaken can hand it to the frozen image view and report the
     * saved bitmap; this container itself is passed as the picture callback.
     */
    public void takePicture(PhotoListener callBack) {
        mCallback = callBack;
        cameraView.takePicture(this, mCallback);
    }

    /**
     * Requires rootPath, then sets a 200 KB limit on every shot, replacing the 400 KB default. It
     * saves through ImageProcessor and shows the result with an animation. Only then does it
     * restart the preview, which the camera stops after a capture. The bitmap sent to onPhotoSaved
     * is null when decoding or saving failed.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (rootPath == null) {
            throw new RuntimeException("mSavePath is null");
        }
        if (dataHandler == null) {
            dataHandler = new ImageProcessor();
        }
        dataHandler.setMaxSizeKb(200);
        Bitmap bmp = dataHandler.processPicture(data);
        tempImageView.setListener(mCallback);
        tempImageView.setImageBitmap(bmp);
        tempImageView.playAnimation(R.anim.mycamera_tempview_show);
        camera.startPreview();
        if (mCallback != null) {
            mCallback.onPhotoSaved(bmp);
        }
    }

    /**
     * Swaps the marker to the success or failure image from the autofocus result and hides it one
     * second later, using focusView as the handler token.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            focusView.setImageResource(R.drawable.mycamera_focus_focused);
        } else {
            focusView.setImageResource(R.drawable.mycamera_focus_focus_failed);
        }
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                focusView.setVisibility(GONE);
            }
        }, focusView, SystemClock.uptimeMillis() + 1000);
    }

    /**
     * Runs both for slider drags and for the setProgress calls made by the pinch handler. Each
     * change applies the zoom, cancels any pending hide and restarts the two-second hide timer, so
     * the bar stays visible while the zoom keeps changing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        cameraView.setZoom(progress);
        handler.removeCallbacksAndMessages(zoomBar);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                zoomBar.setVisibility(GONE);
            }
        }, zoomBar, SystemClock.uptimeMillis() + 2000);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 100 dp at density 1.5 gives
     * 150.5, stored as 150.
     */
    private int dpToPx(float value) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Tells a single tap, which focuses where the finger lifts, from a two-finger pinch, which
     * zooms. ACTION_DOWN resets the state. Zoom mode starts at a second finger only when the zoom
     * bar exists, so without zoom support a two-finger touch ends as a focus tap.
     */
    private final class ZoomTouchListener implements View.OnTouchListener {
        private int touchState = 0;
        private static final int STATE_IDLE = 0;
        private static final int STATE_ZOOM_VIEW = 1;
        /**
         * Finger distance at the last applied zoom step. It is left unchanged by moves too small
         * to step, so a slow pinch adds up until it passes 10 px.
         */
        private float lastSpacing;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchState = STATE_IDLE;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (zoomBar != null) {
                        handler.removeCallbacksAndMessages(zoomBar);
                        zoomBar.setVisibility(VISIBLE);
                        touchState = STATE_ZOOM_VIEW;
                        lastSpacing = getFingerSpacing(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A lift outside zoom mode focuses at the lift point and starts the marker
                    // animation; after a pinch it only schedules the zoom bar to hide two seconds
                    // later.
                    if (touchState != STATE_ZOOM_VIEW) {
                        Point point = new Point((int) event.getX(), (int) event.getY());
                        cameraView.focusAt(point, CameraContainer.this);
                        focusView.startFocus(point);
                    } else {
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                zoomBar.setVisibility(GONE);
                            }
                        }, zoomBar, SystemClock.uptimeMillis() + 2000);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == STATE_ZOOM_VIEW && event.getPointerCount() >= 2) {
                        float currentFingerSpacing = getFingerSpacing(event);
                        // Every 10 px change in finger spacing is one zoom step, truncated toward
                        // zero: spacing going from 300 to 325 px gives 2, while 300 to 291 gives 0
                        // and no change.
                        int zoomValue = (int) ((currentFingerSpacing - lastSpacing) / 10);
                        if (zoomValue >= 1 || zoomValue <= -1) {
                            int newZoom = zoomValue + cameraView.getZoom();
                            // The new zoom is clamped to 0..maxZoom. The setProgress below also
                            // fires onProgressChanged, which keeps the zoom bar shown.
                            if (newZoom > cameraView.getMaxZoom()) {
                                newZoom = cameraView.getMaxZoom();
                            }
                            if (newZoom < 0) {
                                newZoom = 0;
                            }
                            cameraView.setZoom(newZoom);
                            zoomBar.setProgress(newZoom);
                            lastSpacing = currentFingerSpacing;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, so the container keeps receiving the MOVE and
            // UP events of the same gesture.
            return true;
        }

        /**
         * Euclidean distance between the first two pointers; both callers run only when at least
         * two pointers are down.
         */
        private float getFingerSpacing(MotionEvent event) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }
    }

    /**
     * An inner class, so it can read rootPath, the watermark view and the context. Its constructor
     * builds the photo and thumbnail folders from rootPath via MediaFileUtils and creates any that
     * are missing.
     */
    private final class ImageProcessor {
        private String photoDir;
        private String thumbDir;
        /**
         * Upper bound in KB for the saved photo, read by compressToLimit; onPictureTaken sets it
         * to 200 before each shot.
         */
        private int maxSizeKb = 400;

        public ImageProcessor() {
            super();
            this.photoDir = MediaFileUtils.buildMediaPath(getContext(), 1,
                    rootPath);
            this.thumbDir = MediaFileUtils.buildMediaPath(getContext(), 2,
                    rootPath);
            File file = new File(photoDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(thumbDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        /**
         * Decodes the JPEG bytes, adds the watermark and extracts a 213 by 213 thumbnail. It then
         * writes the size-limited photo and a quality 50 thumbnail under one timestamp name. It
         * returns the watermarked bitmap on success; null input or any exception shows a toast and
         * returns null.
         */
        public Bitmap processPicture(byte[] data) {
            Bitmap bit = null;
            if (data != null) {
                bit = BitmapFactory.decodeByteArray(data, 0, data.length);
                bit = addWatermark(bit);
                Bitmap thumb = ThumbnailUtils.extractThumbnail(bit, 213, 213);
                String name = MediaFileUtils.buildTimestampName(".jpg");
                // Both paths are assigned here, before any file is written.
                photoPath = photoDir + File.separator + name;
                thumbPath = thumbDir + File.separator + name;
                File photo = new File(photoPath);
                File thumbnail = new File(thumbPath);
                try {
                    FileOutputStream fos = new FileOutputStream(photo);
                    ByteArrayOutputStream baos = compressToLimit(bit);
                    fos.write(baos.toByteArray());
                    fos.flush();
                    fos.close();

                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(
                                    thumbnail));
                    thumb.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    bos.flush();
                    bos.close();
                    return bit;
                } catch (Exception e) {
                    Log.e("CameraContainer", e.toString());
                    Toast.makeText(getContext(), "解析相机返回流失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "拍照失败，请重试", Toast.LENGTH_SHORT).show();
            }
            return null;
        }

        /**
         * Draws the photo, then the watermark's drawable, onto a new ARGB bitmap. The mark's
         * top-left corner goes at photo width minus mark width plus 5, and likewise for height.
         * The original photo and the mark bitmap are then recycled, so only the returned bitmap
         * may be used afterwards. When the watermark view is not visible, the input comes back
         * unchanged.
         */
        private Bitmap addWatermark(Bitmap photo) {
            if (watermark.getVisibility() == VISIBLE) {
                Bitmap watermark = drawableToBitmap(
                        CameraContainer.this.watermark.getDrawable());
                int photoWidth = photo.getWidth();
                int photoHeight = photo.getHeight();
                int wmWidth = watermark.getWidth();
                int wmHeight = watermark.getHeight();
                Bitmap result = Bitmap.createBitmap(photoWidth, photoHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(photo, 0, 0, null);
                int left = photoWidth - wmWidth + 5;
                int top = photoHeight - wmHeight + 5;
                canvas.drawBitmap(watermark, left, top, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
                photo.recycle();
                watermark.recycle();
                photo = result;
            }
            return photo;
        }

        /**
         * Renders a drawable at its intrinsic size. Opaque drawables get RGB_565, since no alpha
         * channel is needed; all others get ARGB_8888.
         */
        public Bitmap drawableToBitmap(Drawable drawable) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap
                    .createBitmap(
                            width,
                            height,
                            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                    : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        }

        // 逐步降低质量，直到图片不超过 maxSizeKb
        public ByteArrayOutputStream compressToLimit(Bitmap bitmap) {
            // The first pass uses quality 100. Each loop then drops 3 from 99, trying 96, 93 and
            // so on down to 0, and stops after quality 0 even if the output is still too large.
            // Size is compared in whole KB by integer division, so with a 200 KB limit anything
            // under 205,824 bytes passes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 99;
            while (baos.toByteArray().length / 1024 > maxSizeKb) {
                options -= 3;
                if (options < 0)
                    break;
                Log.i("CameraContainer", "图片大小:" + baos.toByteArray().length / 1024 + "--options="
                        + options);
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }

            return baos;
        }

        public void setMaxSizeKb(int maxSize) {
            this.maxSizeKb = maxSize;
        }
    }

    /**
     * onPhotoSaved receives the bitmap from onPictureTaken, or null when processing failed. The
     * same listener is also passed to CameraView.takePicture and to the frozen image view.
     */
    public interface PhotoListener {
        public void onPhotoSaved(Bitmap bitmap);

        public void onPhotoTaken(Bitmap bitmap);
    }
}
