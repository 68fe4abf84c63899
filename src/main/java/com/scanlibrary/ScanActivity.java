/*
 * Runs the capture side of the scanner: a camera preview with shutter, record, flash and gallery
 * buttons, plus a grid of the pictures gathered so far. Every shot or gallery pick is added to the
 * static photos list behind the grid and then opened in ScanFragment through onImageCaptured.
 * onScanFinish stacks ScanResultFragment on top, and onImageSaved updates the selected list item.
 * Tapping a grid item sends it to a system crop screen whose output overwrites the same file.
 * selectedPosition ties the crop request, the crop result and onImageSaved to a single list item.
 */
package com.scanlibrary;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.FileUriUtils;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.view.DragGridView;
import com.dormera.yt.base.view.camera.BitmapUtils;
import com.dormera.yt.base.view.camera.CameraContainer;
import com.dormera.yt.base.view.camera.CameraView;
import com.dormera.yt.base.view.camera.FilterImageView;
import com.dormera.yt.upload.activity.UploadImageActivity;
import com.dormera.yt.upload.adapter.DragGridAdapter;
import com.dormera.yt.upload.fragment.ScanFragment;
import com.dormera.yt.upload.model.UploadImage;
import com.scanlibrary.ScanResultListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照
 * <p>
 * The scanner's camera screen. PhotoListActivity starts it for a result with "selectContent": 4
 * opens on the camera, 5 picks a picture from the gallery, and any other value shows the picture
 * named by "photoUriExtra". A shot or picked picture goes through ScanFragment and
 * ScanResultFragment, which returns it under "scannedResult".
 */
public class ScanActivity extends UIBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CameraContainer.PhotoListener, ScanResultListener, IScanner {
    /**
     * Log tag, taken from the simple class name of the running instance.
     */
    public final String tag = getClass().getSimpleName();
    private CameraContainer cameraContainer;
    private ImageButton shutterButton;
    private ImageButton recordButton;
    private FilterImageView thumbnailView;
    private ImageButton modeButton;
    private ImageView flashButton;
    private ImageView switchCameraButton;
    private ImageView settingButton;
    private ImageView backButton;
    private View headerBar;

    private String rootPath;

    private boolean pending = false;
    /**
     * Tracks whether a recording is running, so the record button works as a start/stop toggle.
     */
    private boolean recording = false;

    private DragGridAdapter adapter;
    private DragGridView gridView;
    /**
     * Static, so the list outlives this activity and is shared by every instance. Its positions
     * are the ids given by addPhoto and the indexes used by grid clicks and crop results.
     */
    public static List<UploadImage> photos = new ArrayList<UploadImage>();

    // 单张图片所在位置
    int selectedPosition;

    static {
        // Runs once when the class is initialized, before any native method below can be called; a
        // missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("Scanner");
    }

    // 裁剪请求码
    public final int cropRequestCode = 101;

    /**
     * Takes the four corner points as x,y pairs.
     */
    public native Bitmap getScannedBitmap(Bitmap bitmap, float pointX1, float pointY1, float pointX2, float pointY2,
                                          float pointX3, float pointY3, float pointX4, float pointY4);

    public native Bitmap getBWBitmap(Bitmap bitmap);

    public native float[] getPoints(Bitmap bitmap);

    public native Bitmap getGrayBitmap(Bitmap bitmap);

    public native Bitmap getMagicColorBitmap(Bitmap bitmap);


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mycamera_camera);
        initViews();

        // A missing extra defaults to 4, the plain camera. For example, 5 opens the gallery, and 3
        // shows the picture given in photoUriExtra.
        int selectContent = getIntent().getIntExtra("selectContent", 4);
        if (selectContent == 5) {
            // Reuses the gallery button's click path, so initViews must already have run.
            onClick(settingButton);
        } else if (selectContent != 4) {
            // Any value other than 4 and 5 needs photoUriExtra to be present.
            onImageCaptured(Uri.parse(getIntent().getStringExtra("photoUriExtra")));
        }
    }

    /**
     * Must run after setContentView, because every view here comes from that layout.
     */
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.vBtnBack);
        headerBar = findViewById(R.id.camera_header_bar);
        cameraContainer = (CameraContainer) findViewById(R.id.camera_container);
        thumbnailView = (FilterImageView) findViewById(R.id.btn_thumbnail);
        shutterButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
        recordButton = (ImageButton) findViewById(R.id.btn_shutter_record);// 视频摄像
        switchCameraButton = (ImageView) findViewById(R.id.btn_switch_camera);
        flashButton = (ImageView) findViewById(R.id.btn_flash_mode);
        modeButton = (ImageButton) findViewById(R.id.btn_switch_mode);
        settingButton = (ImageView) findViewById(R.id.btn_other_setting);
    
        thumbnailView.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        rootPath = "test";
        // Set here, before any shutter press is possible.
        cameraContainer.setRootPath(rootPath);
        gridView = (DragGridView) findViewById(R.id.dragGridView);
        // 初始化Grid
        initGrid();
    }

    /**
     * 设置GRIDVIEW
     */
    public void initGrid() {
        gridView = (DragGridView) findViewById(R.id.dragGridView);
        gridView.setOnItemClickListener(this);

        // The adapter is given the static list, and addPhoto calls notifyDataSetChanged after each
        // add to refresh the grid.
        adapter = new DragGridAdapter(this, photos);
        gridView.setAdapter(adapter);
        gridView.setNeedShake(false);

    }

    /**
     * The id is the list size before the add, so it equals the new position: with three photos the
     * next one gets "3". A null or empty path leaves uri and path unset.
     */
    public void addPhoto(Bitmap bit, String path) {

        UploadImage photo = new UploadImage();
        photo.setThumbnail(bit);
        photo.setId("" + Integer.toString(photos.size()));
        if (path != null && !"".equals(path)) {
            photo.setUri(FileUriUtils.getUriForFile(ScanActivity.this, new File(path)));
            photo.setPath(path);
            LogUtils.debug(tag, "addphoto" + path);
        }

        photos.add(photo);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBtnBack:
                finish();
                break;
            case R.id.btn_switch_mode:
                // Sends the paths of all gathered photos, in list order, to the upload screen; a
                // photo without a path adds a null entry.
                Intent intent = new Intent(ScanActivity.this, UploadImageActivity.class);
                ArrayList<String> paths = new ArrayList<String>();
                for (UploadImage photo : photos) {
                    paths.add(photo.getPath());
                }
                intent.putStringArrayListExtra("image_file", paths);
                startActivity(intent);
                Log.d("list", "" + photos);
                break;
            // OFF and TORCH only switch between each other; any other flash mode leaves both the
            // flash and the icon unchanged.
            case R.id.btn_flash_mode:
                // 设置闪光灯
                if (cameraContainer.getFlashMode() == CameraView.FlashMode.OFF) {
                    cameraContainer.setFlashMode(CameraView.FlashMode.TORCH);
                    flashButton.setImageResource(R.drawable.mycamera_btn_flash_torch);
                } else if (cameraContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
                    cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
                    flashButton.setImageResource(R.drawable.mycamera_btn_flash_off);
                }
                break;
            case R.id.btn_shutter_camera:
                // 快门
                shutterButton.setEnabled(false);
                shutterButton.setClickable(false);
                cameraContainer.takePicture(this);
                break;
            case R.id.btn_other_setting:
                // 从相册选取
                Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1 is the gallery pick matched in onActivityResult.
                startActivityForResult(it, 1);
                break;
            case R.id.btn_shutter_record:
                if (recording) {
                    cameraContainer.stopRecording();
                    recording = false;
                    recordButton.setBackgroundResource(R.drawable.mycamera_btn_shutter_record);
                } else {
                    // The flag takes the start result, so a failed start leaves the button image
                    // unchanged.
                    recording = cameraContainer.startRecording();
                    if (recording) {
                        recordButton.setBackgroundResource(R.drawable.mycamera_btn_shutter_recording);
                    }
                }
                break;
            case R.id.btn_switch_camera:
                cameraContainer.restartPreview();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful pick with data is handled. The path is read from the DATA column, and
        // any exception skips adding the photo. The picked picture then goes to ScanFragment.
        if (requestCode == 1 && resultCode == RESULT_OK && null != intent) {
            try {
                Uri selectedImage = intent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                // Only a thumbnail for the grid, so a large picture is not decoded whole.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(picturePath, 200, 200);
                addPhoto(bitmap, picturePath);
                // ScanFragment receives the picked content uri, not the file path.
                onImageCaptured(selectedImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The crop output was written over the photo's own file, so the thumbnail and uri are
        // rebuilt from the stored path. selectedPosition must still name the clicked item.
        if (requestCode == cropRequestCode && null != intent) {
            intent.getExtras();
            if (intent != null) {
                Bitmap originBitmap = BitmapUtils.decodeSampledBitmap(photos.get(selectedPosition).getPath(), 200, 200);
                photos.get(selectedPosition).setThumbnail(originBitmap);
                photos.get(selectedPosition).setUri(Uri.fromFile(new File(photos.get(selectedPosition).getPath())));
            }
        }
    }


	/*
     * 回调函数
	 */

    @Override
    public void onPhotoTaken(Bitmap b) {
        // Also after a failed shot, so the shutter can be pressed again.
        shutterButton.setEnabled(true);
        shutterButton.setClickable(true);
    }

    @Override
    public void onPhotoSaved(Bitmap bitmap) {
        // A null bitmap is ignored here; onPhotoTaken re-enables the shutter.
        if (bitmap != null) {
            // Reads the container's photoPath and thumbPath as this shot left them; the grid gets
            // the saved thumbnail file, not the bitmap that was passed in.
            String photoPath = cameraContainer.photoPath;
            Bitmap thumbnail = BitmapFactory.decodeFile(cameraContainer.thumbPath);
            thumbnailView.setImageBitmap(thumbnail);
            addPhoto(thumbnail, photoPath);
            shutterButton.setEnabled(true);
            Toast.makeText(this, "11111111", Toast.LENGTH_SHORT).show();

            // The same saved file is then passed to ScanFragment through a content uri.
            File file = new File(cameraContainer.photoPath);
            Uri uri = FileUriUtils.getUriForFile(ScanActivity.this, file);
            onImageCaptured(uri);
            Toast.makeText(this, "22222222", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


	/*
	 * GRIDVIEW监听
	 */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Asks a system crop activity for a square crop and writes the result back to the photo's
        // own file, which the crop branch of onActivityResult reloads. A picture picked without a
        // file path has no file to crop into.
        if (photos.get(position).getPath() == null) {
            return;
        }
        // Relies on an installed app handling this action; if none does, startActivityForResult
        // throws ActivityNotFoundException.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.setDataAndType(photos.get(position).getUri(), "image/*");
        cropIntent.putExtra("crop", "true");
        // 输出裁剪的URI
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photos.get(position).getPath())));
        // 裁剪框比例
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);// 返回格式

        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        cropIntent.putExtra("return-data", true);

        startActivityForResult(cropIntent, cropRequestCode);
        // Set after starting the crop; the result arrives later, so the result handler still reads
        // this position.
        selectedPosition = position;
    }

    @Override
    public void onImageCaptured(Uri uri) {
        // Each call stacks a new ScanFragment over R.id.content. It is reached from a shot, a
        // gallery pick and a start with photoUriExtra.
        ScanFragment scanFragment = new ScanFragment();
        Bundle mBundle = new Bundle();
        // Passed as a Parcelable uri under the key selectedBitmap.
        mBundle.putParcelable("selectedBitmap", uri);
        scanFragment.setArguments(mBundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.content, scanFragment);
        // Added to the back stack so Back removes the fragment and returns to the camera.
        transaction.addToBackStack(ScanFragment.class.toString());
        transaction.commit();
    }

    @Override
    public void onImageSaved(Uri uri) {
        // Writes into the item at selectedPosition, which is 0 until a grid item is clicked, so
        // the list must already hold that position.
        photos.get(selectedPosition).setPath(FileUriUtils.getPath(ScanActivity.this, uri));
        photos.get(selectedPosition).setUri(uri);
        // Stays null if the uri cannot be read, and the thumbnail is then cleared.
        Bitmap originBitmap = null;
        try {
            // Decoded at full size, unlike the 200-pixel sampled thumbnails made elsewhere in this
            // class.
            originBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        photos.get(selectedPosition).setThumbnail(originBitmap);
    }

    /**
     * Shows the cropped picture in ScanResultFragment, which reads it under "scannedResult".
     */
    @Override
    public void onScanFinish(Uri uri) {
        ScanResultFragment resultFragment = new ScanResultFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("scannedResult", uri);
        resultFragment.setArguments(bundle);

        // Stacked above ScanFragment with its own back-stack entry, so Back returns to the crop
        // step first.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.content, resultFragment);
        transaction.addToBackStack(ScanResultFragment.class.toString());
        transaction.commit();
    }
}
