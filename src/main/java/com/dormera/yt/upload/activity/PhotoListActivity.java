/*
 * Gathers up to four composition photos taken through ScanActivity, shows them in a DragGridView
 * and opens UploadImageActivity with their file paths. The camera opens as soon as the screen
 * starts; request code 99 adds a photo, and request code 98, used when a photo is opened for
 * preview, either replaces it (RESULT_OK) or deletes it (result code 100). Cancelling out of
 * ScanActivity while no photo has been taken closes this screen. The activity listens on EventBus
 * between onCreate and onDestroy and closes on a ToggleState event, and onDestroy recycles the
 * bitmaps of every photo.
 */
package com.dormera.yt.upload.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dormera.yt.R;
import com.dormera.yt.base.model.ToggleState;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.FileUriUtils;
import com.dormera.yt.base.view.DragGridView;
import com.dormera.yt.base.view.camera.BitmapUtils;
import com.dormera.yt.upload.adapter.DraggableImageAdapter;
import com.dormera.yt.upload.model.UploadImage;
import com.scanlibrary.ScanActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @desc 作文图片显示类
 */
public class PhotoListActivity extends UIBaseActivity implements AdapterView.OnItemClickListener {

    private String tag = PhotoListActivity.this.getClass().getSimpleName();

    /**
     * The list handed to DraggableImageAdapter; every change below is followed by
     * notifyDataSetChanged so the grid redraws.
     */
    public List<UploadImage> photos = new ArrayList<>();
    private ImageView cameraButton;
    private ImageView scanButton;
    private ImageView previewButton;

    private DragGridView photoGrid;
    private DraggableImageAdapter photoAdapter;

    /**
     * selectedPosition and lastPosition both hold the tapped grid position: the first is used to
     * delete a photo, the second to replace one.
     */
    private int selectedPosition;
    private int lastPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_photo_list);

        uiLayer.getTitleBar().setBackgroundResource(R.color.White);
        uiLayer.setLeftIcon(R.drawable.selector_back_blue);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * @Desc 初始化视图并打开拍照
     */
    public void initViews() {

        scanButton = (ImageView) findViewById(R.id.iv_title_right);
        scanButton.setImageResource(R.drawable.selector_scan_photo);
        scanButton.setVisibility(View.VISIBLE);
        // The title-bar scan view and the camera view both go through startCamera with
        // selectContent 5 and 4 respectively, so both obey the four-photo limit.
        scanButton.setOnClickListener(new PhotoClickListener(5));

        cameraButton = (ImageView) findViewById(R.id.ivCameraPhoto);

        previewButton = (ImageView) findViewById(R.id.ivPreviewPhoto);
        previewButton.setOnClickListener(new PhotoClickListener());

        cameraButton.setOnClickListener(new PhotoClickListener(4));

        photoGrid = (DragGridView) findViewById(R.id.dragGridView);
        photoGrid.setOnItemClickListener(this);
        photoAdapter = new DraggableImageAdapter(this, photos);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setNeedShake(false);

        // The camera opens right away; if it is cancelled while the list is empty,
        // onActivityResult finishes this screen.
        startCamera(4);

    }

    private class PhotoClickListener implements View.OnClickListener {
        private int selectContent;

        public PhotoClickListener(int selectContent) {
            this.selectContent = selectContent;
        }

        /**
         * This leaves selectContent at 0. It is used only for the preview button, whose branch
         * never reads selectContent.
         */
        public PhotoClickListener() {
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_title_right:
                case R.id.ivCameraPhoto:
                    startCamera(selectContent);
                    break;
                case R.id.ivPreviewPhoto:
                    // With no photos only a toast is shown; otherwise UploadImageActivity gets the
                    // file paths in grid order as "image_file".
                    if (photos.size() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(PhotoListActivity.this, UploadImageActivity.class);
                        intent.putStringArrayListExtra("image_file", getPhotoPaths());
                        uiLayer.startActivity(intent);
                    } else {
                        uiLayer.showToast(R.string.uploadImageToast);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        // Preview opens ScanActivity with selectContent 6 and request code 98, whose result later
        // replaces or deletes this entry.
        startPreview(6, photos.get(position).getUri().toString());
        lastPosition = position;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The checks are independent ifs; every one of them reads resultCode, so a single result
        // takes at most one branch.
        if (requestCode == 99 && resultCode == RESULT_OK) { // 扫描结果
            Bundle extras = data.getExtras();
            Uri scannedResult = extras.getParcelable("scannedResult");
            addPhoto(scannedResult);
        }

        if (requestCode == 98 && resultCode == RESULT_OK) { // 图片替换
            Bundle extras = data.getExtras();
            Uri scannedResult = extras.getParcelable("scannedResult");
            replacePhoto(scannedResult, lastPosition);
        }

        // Result code 100 on request 98 deletes the previewed photo at the position stored when it
        // was tapped.
        if (requestCode == 98 && resultCode == 100) { // 图片删除
            photos.remove(selectedPosition);
            photoAdapter.notifyDataSetChanged();
        }

        // This is checked for any request code: cancelling the first camera launch with an empty
        // list closes the screen, while with photos present it keeps them.
        if (resultCode == RESULT_CANCELED) { // 返回，或者点击了叉号
            if (photos.size() == 0) {
                PhotoListActivity.this.finish();
            }
        }
    }

    /**
     * @Desc 新增文件路径
     */
    public void addPhoto(Uri uri) {
        UploadImage photo = new UploadImage();
        photo.setUri(uri);

        photo.setPath(FileUriUtils.getPath(this, uri));

        // Ids count from 1 by the list size at the time of adding, so the third photo added gets
        // "3".
        photo.setId(photos.size() + 1 + "");

        photo.setThumbnail(BitmapFactory.decodeFile(photo.getPath()));
        photos.add(photo);

        photoAdapter.notifyDataSetChanged();
    }

    /**
     * @Desc 替换文件路径
     */
    public void replacePhoto(Uri uri, int position) {
        UploadImage photo = new UploadImage();
        photo.setUri(uri);

        String path = FileUriUtils.getPath(this, uri);

        photo.setPath(path);
        // Compression runs before decoding, so the new thumbnail is read from the file as
        // compressFile left it; addPhoto decodes without this step.
        BitmapUtils.compressFile(photo.getPath(), 200, 200); // 图片压缩

        photo.setId(position + 1 + "");

        photo.setThumbnail(BitmapFactory.decodeFile(photo.getPath()));
        // 替换指定位置图片
        photos.remove(position);
        photos.add(position, photo);

        photoAdapter.notifyDataSetChanged();
    }

    /**
     * @Desc 获取作文图片的文件路径
     * @return ArrayList<String>
     */
    public ArrayList<String> getPhotoPaths() {

        ArrayList<String> paths = new ArrayList<>();

        for (int i = 0; i < photos.size(); i++) {
            paths.add(photos.get(i).getPath());
        }

        return paths;
    }

    protected void startCamera(int selectContent) {
        // With four or more photos a toast is shown instead of opening ScanActivity.
        if (photos.size() >= 4) {
            uiLayer.showToast(R.string.upload_image_size);
        } else {
            Intent intent = new Intent(PhotoListActivity.this, ScanActivity.class);
            intent.putExtra("selectContent", selectContent);
            startActivityForResult(intent, 99);
        }
    }

    protected void startPreview(int selectContent, String uri) {
        Intent intent = new Intent(PhotoListActivity.this, ScanActivity.class);
        intent.putExtra("selectContent", selectContent); // 查看照片
        intent.putExtra("photoUriExtra", uri); // 照片路径
        // Request code 98 routes the result to the replace and delete branches of
        // onActivityResult.
        startActivityForResult(intent, 98);
    }

    /**
     * @Desc 收到事件后关闭页面
     */
    @Subscribe
    public void onEventMainThread(ToggleState req) {
        // Any non-null ToggleState closes the page; its fields are not read.
        if (req != null) {
        	this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Recycling after unregistering means no event can act on photos once their bitmaps are
        // freed.
        recycleBitmaps();
        super.onDestroy();
    }

    /**
     * @Desc 销毁图片内存资源
     */
    public void recycleBitmaps() {
        try {
            for (UploadImage photo : photos) {
                // Each bitmap is recycled only if present and not yet recycled, then cleared, so
                // running this twice does no further work; any exception is printed and stops the
                // loop.
                if (photo != null && photo.getBitmap() != null && !photo.getBitmap().isRecycled()) {
                    photo.getBitmap().recycle();
                    photo.setBitmap(null);
                }
                if (photo != null && photo.getThumbnail() != null && !photo.getThumbnail().isRecycled()) {
                    photo.getThumbnail().recycle();
                    photo.setThumbnail(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
