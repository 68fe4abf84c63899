/*
 * Wires CompLibFragment's four annotated fields to their views through Butter Knife. bind looks up
 * each id in the source, casts the view it finds and assigns it to the matching field.
 * findRequiredView fails with the given field description if an id is absent. unbind sets the same
 * four fields back to null.
 */
package com.dormera.yt.complib.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dormera.yt.R;

public class CompLibFragment$$ViewBinder<T extends com.dormera.yt.complib.fragment.CompLibFragment> implements
    ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvSearchContent, "field 'tvSearchContent'");
    target.tvSearchContent = finder.castView(view, R.id.tvSearchContent, "field 'tvSearchContent'");
    view = finder.findRequiredView(source, R.id.linearytJumpToSearchComp, "field 'linearytJumpToSearchComp'");
    target.linearytJumpToSearchComp = finder.castView(view, R.id.linearytJumpToSearchComp, "field 'linearytJumpToSearchComp'");
    view = finder.findRequiredView(source, R.id.ivComplibMsg, "field 'ivComplibMsg'");
    target.ivComplibMsg = finder.castView(view, R.id.ivComplibMsg, "field 'ivComplibMsg'");
    // The description names the field mSwipeWidget, not the id commSwipeWidget, so a failure
    // message points at the field.
    view = finder.findRequiredView(source, R.id.commSwipeWidget, "field 'mSwipeWidget'");
    target.mSwipeWidget = finder.castView(view, R.id.commSwipeWidget, "field 'mSwipeWidget'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the fragment's references to these views once it is unbound.
    target.tvSearchContent = null;
    target.linearytJumpToSearchComp = null;
    target.ivComplibMsg = null;
    target.mSwipeWidget = null;
  }
}
