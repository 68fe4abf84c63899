package com.dormera.yt.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，主要避免每个Adapter都要生命对应的Items变量，以及继承类需要手动实现一些不必要的抽象方法。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context = null;
    /** 布局加载器 */
    protected LayoutInflater inflater = null;

    public BaseListAdapter(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The adapter owns this list. updateItems copies elements in, so later changes to the caller's
     * list are not seen.
     */
    private List<T> items = new ArrayList<T>();

    /**
     * With isRefresh true the content is replaced; with false it is appended. Passing the list
     * from getItems with isRefresh true clears it before the copy, so nothing is left.
     */
    public void updateItems(List<T> newItems, boolean isRefresh) {

        if (isRefresh) {
            items.clear();
            items.addAll(newItems);
        } else {
            items.addAll(newItems);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items move.
        return position;
    }

    /**
     * Cancels the image request that a recycled row's view started for its earlier item (kept in
     * the view's tag), so that its late answer does not overwrite the picture of the item shown now.
     */
    public static void cancelLoad(ImageView view) {
        if (view.getTag() instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) view.getTag()).cancelRequest();
        }
    }
}
