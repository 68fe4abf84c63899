/*
 * Base for list adapters that holds the caller's list, a context and an inflater, and answers
 * count, item and id from that list while subclasses supply getView.
 */
package com.dormera.yt.base.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapterBase<T> extends BaseAdapter {

    protected Context       context  = null;
    protected List<T>       items    = null;
    protected LayoutInflater inflater = null;

    public ListAdapterBase (Context context, List<T> items)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.items = items;

        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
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
        // Ids equal positions, so an item's id changes when it moves.
        return position;
    }


}
