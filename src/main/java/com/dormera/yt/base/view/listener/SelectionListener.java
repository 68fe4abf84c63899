/*
 * Receives a selected index, a changed total and position, or a reset.
 */
package com.dormera.yt.base.view.listener;

public interface SelectionListener {
    public void onSelected(int index);
    public void onRangeChanged(int total, int current);
    public void onReset(int total);
}
