/*
 * Pages through image files in a ViewPager. Each page decodes its file with Fresco, downsampled to
 * a square as wide as the screen. The view that instantiateItem creates is also the key object the
 * pager keeps, which is why isViewFromObject compares by identity and destroyItem can cast the key
 * back to a View.
 */
package com.dormera.yt.upload.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dormera.yt.base.MainApp;
import com.dormera.yt.base.view.zoom.ZoomImageView;

import java.util.List;

/**
 * Pager over image file paths. Each page is a new ZoomImageView that is added to the container
 * and removed again on destroy.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> paths;

    public ImagePagerAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view, so reference equality identifies the page.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView mImageView = new ZoomImageView(context);
        // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Uri uri = Uri.parse("file://" + paths.get(position));
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(MainApp.getInstance().screenWidth, MainApp.getInstance().screenWidth))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(mImageView.getController())
                .setImageRequest(imageRequest)
                .build();
        mImageView.setController(controller);

        container.addView(mImageView);
        return mImageView;
    }
}
