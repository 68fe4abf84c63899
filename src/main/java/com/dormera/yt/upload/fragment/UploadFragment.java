/*
 * Entry screen for uploads with two targets: a photo button that opens PhotoListActivity and a
 * text area that opens EditTextCompActivity. The views are bound in onActivityCreated, once
 * onCreateView has produced the layout that getView returns. The photo path needs storage and
 * camera permissions first; the text path needs none.
 */
package com.dormera.yt.upload.fragment;

import android.Manifest.permission;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseFragment;
import com.dormera.yt.base.utils.PermissionUtils;
import com.dormera.yt.upload.activity.EditTextCompActivity;
import com.dormera.yt.upload.activity.PhotoListActivity;

public class UploadFragment extends UIBaseFragment implements View.OnClickListener {

    private LinearLayout textUploadLayout;
    private ImageView photoButton;
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView() is non-null here.
		bindViews();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false lets the fragment manager attach the view rather than the inflater.
		return inflater.inflate(R.layout.frag_upload, container, false);
	}
	
	public void bindViews() {
		textUploadLayout = (LinearLayout) getView().findViewById(R.id.llytUploadText);
        photoButton = (ImageView)getView().findViewById(R.id.ivUploadPhoto);
		textUploadLayout.setOnClickListener(this);
        photoButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.ivUploadPhoto:
                // Request code 1 asks for read storage, write storage and camera together. The
                // photo list opens only when checkPermissions returns true; otherwise this click
                // does nothing more.
                if (PermissionUtils.checkPermissions(this, new String[] {
                        permission.READ_EXTERNAL_STORAGE,
                        permission.WRITE_EXTERNAL_STORAGE,
                        permission.CAMERA
                }, 1)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PhotoListActivity.class);
                    // Activities start through uiLayer from the base fragment rather than through
                    // the fragment itself.
                    uiLayer.startActivity(intent);
                }
        		break;
            case R.id.llytUploadText:
    			// The text editor needs no runtime permission, so it opens directly.
    			Intent intent = new Intent();
    			intent.setClass(getActivity(), EditTextCompActivity.class);
    			uiLayer.startActivity(intent);
                break;
            default:
        		break;
		}
	}
}
