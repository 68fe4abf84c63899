/*
 * Shows upload images in a drag-and-drop grid and reorders or removes them through the
 * SelectionListener callbacks. getView builds each cell from the shared dataList. onRangeChanged
 * moves one item inside that same list. onSelected and onReset change state and refresh the grid,
 * so the list the caller passed in is edited in place.
 */
package com.dormera.yt.upload.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.MainApp;
import com.dormera.yt.base.view.listener.SelectionListener;
import com.dormera.yt.upload.model.UploadImage;

import java.util.Collections;
import java.util.List;

public class DragGridAdapter extends BaseAdapter implements SelectionListener{

	/**
	 * Held by reference, so every move or removal here also changes the caller's list.
	 */
	private List<UploadImage> dataList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts at -1 and is set by onSelected.
     */
    private int selectedPosition = -1;

    public DragGridAdapter(Context context, List<UploadImage> dataList) {
    	this.dataList = dataList;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new cell is inflated on every call and convertView is not reused, so no state carries
        // from one position to another.
        View view = inflater.inflate(R.layout.item_gd_drag, null);
        ImageView image = (ImageView) view.findViewById(R.id.item_image);
        TextView text = (TextView) view.findViewById(R.id.item_text);

        // The application context must be a MainApp, or this cast throws.
        int screenWidth = ((MainApp) context.getApplicationContext()).getScreenWidth();

        // Each thumbnail is a square one sixth of the screen wide; for example, a 1080 pixel
        // screen gives 180 pixel cells.
        applyItemSize(screenWidth/6, image);

        image.setImageBitmap(dataList.get(position).getThumbnail());
        text.setText(dataList.get(position).getId());

        return view;
    }

    @Override
    public void onRangeChanged(int fromPos, int toPos) {
    	
    	// Moves the item at fromPos to toPos by swapping neighbours one step at a time. For
    	// [A,B,C,D] moved from 0 to 2, the swaps give [B,A,C,D] and then [B,C,A,D], and set writes
    	// A at index 2.
    	UploadImage image = this.dataList.get(fromPos);
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(this.dataList, i, i + 1);
            }
        } else if (fromPos > toPos) {
                for (int i= fromPos; i > toPos; i--) {
                    Collections.swap(this.dataList, i, i-1);
                }
        }
        dataList.set(toPos, image);
    }

    @Override
    public void onSelected(int pos) {
        this.selectedPosition = pos;
        this.notifyDataSetChanged();
    }

    @Override
    public void onReset(int pos) {
        // Removes the item at pos from the shared list and rebuilds the grid.
        this.dataList.remove(pos);
        this.notifyDataSetChanged();
    }

    public void applyItemSize(int itemSize, ImageView image) {
        // Square RelativeLayout params with the same width and height.
        ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(itemSize, itemSize);
        image.setLayoutParams(param);
    }
}
