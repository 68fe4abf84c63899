/*
 * Binds CompDetailImageAdapter.ViewHolder. bind looks up ivItemVpDetails in the source view,
 * requiring it to exist, and casts it to SimpleDraweeView; unbind sets the field back to null.
 */
package com.dormera.yt.complib.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dormera.yt.R;

public class CompDetailImageAdapter$ViewHolder$$ViewBinder<T extends com.dormera.yt.complib.adapter.CompDetailImageAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivItemVpDetails, "field 'ivItemVpDetails'");
    target.ivItemVpDetails = (SimpleDraweeView) finder.castView(view, R.id.ivItemVpDetails, "field 'ivItemVpDetails'");
  }

  @Override public void unbind(T target) {
    target.ivItemVpDetails = null;
  }
}
