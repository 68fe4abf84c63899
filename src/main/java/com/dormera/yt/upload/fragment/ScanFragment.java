/*
 * Lets the user mark the four corners of a document in an image and crop it. The host must
 * implement IScanner and be a ScanActivity, whose methods detect corners and crop. After layout,
 * the source Uri is decoded and a soft reference to the full bitmap is cached. A copy scaled to
 * the frame is shown, and the detected or fallback corners go to a PolygonView placed over it. On
 * the scan button, CropTask maps the four points to full-size pixels, crops off the main thread,
 * saves the result to a Uri and hands it to onScanFinish.
 */
package com.dormera.yt.upload.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dormera.yt.R;
import com.scanlibrary.IScanner;
import com.scanlibrary.PolygonView;
import com.scanlibrary.ProgressDialogFragment;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.SingleButtonDialogFragment;
import com.scanlibrary.Utils;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanFragment extends Fragment {
    private Button scanButton;
    private ImageView sourceImageView;
    private FrameLayout sourceFrame;
    private PolygonView polygonView;
    private ProgressDialogFragment progressDialog;
    private IScanner scannerCallback;
    /**
     * Soft references let the full-size original be reclaimed under memory pressure; CropTask then
     * decodes it again.
     */
    private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();
    /**
     * The only key used in the cache.
     */
    private final String originalKey = "key_original";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time so that onScanFinish can later be called without a check.
        if (!(activity instanceof IScanner)) {
            throw new ClassCastException("Activity must implement IScanner");
        }
        this.scannerCallback = (IScanner) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_fragment_layout, null);
        init(view);
        return view;
    }

    private void init(View view) {
        sourceImageView = (ImageView) view.findViewById(R.id.sourceImageView);
        scanButton = (Button) view.findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new ScanClickListener());
        sourceFrame = (FrameLayout) view.findViewById(R.id.sourceFrame);
        polygonView = (PolygonView) view.findViewById(R.id.polygonView);
        // Deferred until after layout, so that sourceFrame has a non-zero width and height when
        // showSourceImage scales to it.
        sourceFrame.post(new Runnable() {
            @Override
            public void run() {
                loadSourceImage();
            }
        });
    }

    private Bitmap getOriginalBitmap() {
        // Returns null both when no entry exists and when the bitmap has been reclaimed.
        SoftReference<Bitmap> reference = bitmapCache.get(originalKey);
        if (reference != null) {
            Bitmap bitmap = reference.get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    private void loadSourceImage() {
        try {
            Uri uri = getSourceUri();
            // Drops any earlier entry first. If decoding returns null, the null reference stored
            // below still makes getOriginalBitmap return null.
            bitmapCache.clear();
            Bitmap bitmap = Utils.getBitmap(getActivity(), uri);
            SoftReference<Bitmap> reference = new SoftReference<>(bitmap);
            bitmapCache.put(originalKey, reference);
            if (bitmap != null) {
                showSourceImage(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri getSourceUri() {
        // The fragment must be created with arguments holding the Uri under "selectedBitmap".
        return getArguments().getParcelable("selectedBitmap");
    }

    private void showSourceImage(Bitmap bitmap) {
        // Fits the whole image inside the frame, keeping its aspect ratio; for example, 4000x3000
        // in a 1000x1500 frame scales by 0.25 to 1000x750.
        Bitmap scaledBitmap = scaleBitmap(bitmap, sourceFrame.getWidth(), sourceFrame.getHeight());
        sourceImageView.setImageBitmap(scaledBitmap);
        // Corner detection runs on the displayed bitmap, so the points are in its pixel space, not
        // the original's.
        Bitmap displayedBitmap = ((BitmapDrawable) sourceImageView.getDrawable()).getBitmap();
        Map<Integer, PointF> pointFMap = detectPolygon(displayedBitmap);
        polygonView.setPoints(pointFMap);
        polygonView.setVisibility(View.VISIBLE);
        int padding = (int) getResources().getDimension(R.dimen.scanPadding);
        //Calculate and set the Edge Padding..
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(displayedBitmap.getWidth() + 2 * padding, displayedBitmap.getHeight() + 2 * padding);
        layoutParams.gravity = Gravity.CENTER;

        polygonView.setLayoutParams(layoutParams);
    }

    private Map<Integer, PointF> detectPolygon(Bitmap bitmap) {
        List<PointF> pointFs = findPolygonPoints(bitmap);
        return resolvePoints(bitmap, pointFs);
    }

    private List<PointF> findPolygonPoints(Bitmap bitmap) {
        // The host must be a ScanActivity. The array holds the four x values at indices 0 to 3
        // and the four y values at indices 4 to 7.
        float[] points = ((ScanActivity)getActivity()).getPoints(bitmap);

        float x1 = (points[0]);
        float x2 = (points[1]);
        float x3 = (points[2]);
        float x4 = (points[3]);

        float y1 = (points[4]);
        float y2 = (points[5]);
        float y3 = (points[6]);
        float y4 = (points[7]);

        List<PointF> pointFList = new ArrayList<>();
        // Pairs points[i] with points[i + 4] for each of the four corners.
        pointFList.add(new PointF(x1, y1));
        pointFList.add(new PointF(x2, y2));
        pointFList.add(new PointF(x3, y3));
        pointFList.add(new PointF(x4, y4));

        return pointFList;
    }

    private Map<Integer, PointF> defaultPoints(Bitmap bitmap) {
        Map<Integer, PointF> pointFMap = new HashMap<>();
        // Corners of the whole bitmap under keys 0 to 3, the keys cropBitmap reads: (0,0), (w,0),
        // (0,h) and (w,h).
        pointFMap.put(0, new PointF(0f, 0f));
        pointFMap.put(1, new PointF(bitmap.getWidth(), 0f));
        pointFMap.put(2, new PointF(0f, bitmap.getHeight()));
        pointFMap.put(3, new PointF(bitmap.getWidth(), bitmap.getHeight()));
        return pointFMap;
    }

    private Map<Integer, PointF> resolvePoints(Bitmap bitmap, List<PointF> pointFList) {
        Map<Integer, PointF> pointFMap= polygonView.getOrderedPoints(pointFList);
        // When the ordered points fail the shape check, the crop falls back to the whole image.
        if (!polygonView.isValidShape(pointFMap))
            return defaultPoints(bitmap);
        return pointFMap;
    }

    /**
     * Show an error when the cropping fails.
     */
    private void showCropError() {
        new SingleButtonDialogFragment(R.string.ok, getString(R.string.cantCrop), "Error", true).show(getActivity().getFragmentManager(), SingleButtonDialogFragment.class.toString());
    }

    private boolean hasFourPoints(Map<Integer, PointF> pointFMap) {
        // Cropping needs exactly the four keys 0 to 3.
        if (pointFMap.size() == 4) return true;
        return false;
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Matrix m = new Matrix();
        // CENTER scales uniformly by the smaller of the two ratios, so the result never exceeds
        // width by height; passing true filters the scaled pixels.
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Crops the selected area, or shows an error when the shape has not four points.
     */
    private class ScanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Reads the polygon's points at the moment of the click.
            Map<Integer, PointF> points = polygonView.getPoints();
            if (hasFourPoints(points)) {
                CropTask cropTask = new CropTask(points);
                cropTask.execute();
            } else {
                showCropError();
            }
        }
    }

    private Bitmap cropBitmap(Bitmap bitmap, Map<Integer, PointF> pointFMap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Ratios from view size to original pixels; for example, an original 4000 wide in a view
        // 1000 wide gives an xRatio of 4, so x = 250 maps to 1000.
        float xRatio = (float) bitmap.getWidth() / sourceImageView.getWidth();
        float yRatio = (float) bitmap.getHeight() / sourceImageView.getHeight();

        float x1 = pointFMap.get(0).x * xRatio;
        float x2 = pointFMap.get(1).x * xRatio;
        float x3 = pointFMap.get(2).x * xRatio;
        float x4 = pointFMap.get(3).x * xRatio;
        float y1 = pointFMap.get(0).y * yRatio;
        float y2 = pointFMap.get(1).y * yRatio;
        float y3 = pointFMap.get(2).y * yRatio;
        float y4 = pointFMap.get(3).y * yRatio;
        Log.d("", "POints(" + x1 + "," + y1 + ")(" + x2 + "," + y2 + ")(" + x3 + "," + y3 + ")(" + x4 + "," + y4 + ")");
        // Passes the four scaled corners in key order 0 to 3, as x,y pairs, to the host activity
        // for the actual crop.
        return ((ScanActivity)getActivity()).getScannedBitmap(bitmap, x1, y1, x2, y2, x3, y3, x4, y4);
    }

    private class CropTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * A copy of the map reference taken at click time.
         */
        private Map<Integer, PointF> points;

        public CropTask(Map<Integer, PointF> points) {
            this.points = points;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is up while cropping.
            showProgress(getString(R.string.scanning));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs off the main thread. The original comes from the soft-reference cache, and once
            // it has been reclaimed it is decoded again from the source.
            Bitmap original = getOriginalBitmap();
            if (original == null) {
                try {
                    original = Utils.getBitmap(getActivity(), getSourceUri());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return cropBitmap(original, points);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            dismissProgress();
            // The cropped bitmap is written to a Uri first and only then recycled; recycling
            // earlier would leave nothing to save.
            Uri uri = Utils.getUri(getActivity(), bitmap);
            bitmap.recycle();
            scannerCallback.onScanFinish(uri);
        }
    }

    protected void showProgress(String message) {
        // Kept in a field so dismissProgress can close it; dismissProgress must therefore follow
        // showProgress.
        progressDialog = new ProgressDialogFragment(message);
        FragmentManager fm = getFragmentManager();
        progressDialog.show(fm, ProgressDialogFragment.class.toString());
    }

    protected void dismissProgress() {
        // Allowing state loss lets the dialog close even if the activity saved its state while the
        // crop was running.
        progressDialog.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Recycles before clearing, because clearing first would drop the only reference that
        // getOriginalBitmap reads.
        recycleBitmaps();
        bitmapCache.clear();
        super.onDestroy();
    }

    public void recycleBitmaps() {
        try {
            Bitmap bitmap = getOriginalBitmap();
            // The isRecycled check keeps a bitmap from being recycled twice.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            if (null != sourceImageView) {
                // Also frees the scaled copy shown in the view. Any exception here, such as no
                // drawable being set, is caught and printed.
                Bitmap bmp = ((BitmapDrawable) sourceImageView.getDrawable()).getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
