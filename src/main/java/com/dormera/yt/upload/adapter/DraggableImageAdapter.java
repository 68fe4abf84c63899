/*
 * Feeds a draggable image grid in which each cell shows a Fresco-loaded image of a shared
 * UploadImage list and its 1-based position. Cells are square, with the side computed once from
 * the screen width in the constructor. onRangeChanged moves an item inside the shared list.
 * onSelected and onReset update state and refresh the grid.
 */
package com.dormera.yt.upload.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dormera.yt.R;
import com.dormera.yt.base.MainApp;
import com.dormera.yt.base.view.listener.SelectionListener;
import com.dormera.yt.upload.model.UploadImage;

import java.util.Collections;
import java.util.List;

public class DraggableImageAdapter extends BaseAdapter implements SelectionListener {

    private LayoutInflater inflater;
    private Context context;
    private List<UploadImage> items;
    private int selectedPosition = -1;
    /**
     * The 60 is replaced in the constructor, so getView always uses the width computed from the
     * screen.
     */
    int itemSize = 60;

    public DraggableImageAdapter(Context context, List<UploadImage> dataList) {
        items = dataList;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Two cells fit per row: half the screen minus 20 pixels, for example 1080 / 2 - 20 = 520.
        itemSize = MainApp.getInstance().getScreenWidth() / 2 - 20;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_gd_drag, null);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.item_image);
        TextView text = (TextView) view.findViewById(R.id.item_text);

        applyItemSize(itemSize, image);

        image.setImageBitmap(items.get(position).getThumbnail());
        // The label is the 1-based position, not an id, so it renumbers after every reorder or
        // removal.
        text.setText((position + 1) + "");

        ImageRequest imageRequest ;

        Uri uri = items.get(position).getUri();

        // Asks Fresco to decode the item's Uri downsampled to an itemSize square, which keeps
        // memory low for large photos.
        imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(itemSize, itemSize))
                        .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(image.getController())
                .setImageRequest(imageRequest)
                .build();
        image.setController(controller);
        return view;
    }

    @Override
    public void onRangeChanged(int fromPos, int toPos) {
        // Shifts the item from fromPos to toPos by adjacent swaps, moving the items in between one
        // step toward fromPos. Moving from 3 to 1 in [A,B,C,D] gives [A,B,D,C] and then [A,D,B,C].
        // With fromPos equal to toPos, no swap runs and set writes the item back in place.
        UploadImage image = this.items.get(fromPos);
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(this.items, i, i + 1);
            }
        } else if (fromPos > toPos) {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(this.items, i, i - 1);
            }
        }
        items.set(toPos, image);
    }

    @Override
    public void onSelected(int pos) {
        this.selectedPosition = pos;
        this.notifyDataSetChanged();
    }

    @Override
    public void onReset(int pos) {
        // Removes the item at pos and refreshes, so the position labels of the cells after it drop
        // by one.
        this.items.remove(pos);
        this.notifyDataSetChanged();
    }

    public void applyItemSize(int itemSize, SimpleDraweeView image) {
        // Square RelativeLayout params sized to itemSize on both sides.
        ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(itemSize, itemSize);
        image.setLayoutParams(param);
    }
}
