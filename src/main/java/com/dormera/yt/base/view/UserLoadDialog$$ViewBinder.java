/*
 * Binds UserLoadDialog's message text and loading layout from its view hierarchy by id for
 * ButterKnife, and clears both references on unbind.
 */
package com.dormera.yt.base.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dormera.yt.R;

public class UserLoadDialog$$ViewBinder<T extends UserLoadDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, when the id is not found, rather than
    // leaving the field null.
    view = finder.findRequiredView(source, R.id.id_tv_loadingmsg, "field 'loadingMsg'");
    target.loadingMsg = (TextView) finder.castView(view, R.id.id_tv_loadingmsg, "field 'loadingMsg'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingLayout'");
    target.loadingLayout = (LinearLayout) finder.castView(view, R.id.loading_view, "field 'loadingLayout'");
  }

  @Override public void unbind(T target) {
    target.loadingMsg = null;
    target.loadingLayout = null;
  }
}
