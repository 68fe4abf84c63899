/*
 * Connects the profile fragment's layout views to its fields and routes their clicks to its one
 * click handler. bind looks up each id in the inflated layout, stores most of the views in the
 * target's fields (casting the typed ones), and for six ids installs a debouncing listener that
 * forwards to target.onClick. unbind later clears the ten stored fields. bind must run after the
 * layout exists and before any field is read.
 */
package com.dormera.yt.mine.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dormera.yt.R;

public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails, with the given description in its message, when an id is absent, so
   * every listed id must exist in the layout passed as source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.IvUserSms, "field 'IvUserSms' and method 'onClick'");
    target.IvUserSms = finder.castView(view, R.id.IvUserSms, "field 'IvUserSms'");
    // The debouncing listener drops a click that arrives while an earlier click is still pending,
    // so a quick double tap opens one screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.MyArticle, "field 'MyArticle' and method 'onClick'");
    target.MyArticle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.Recommend, "field 'Recommend' and method 'onClick'");
    target.Recommend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.Set, "field 'Set' and method 'onClick'");
    target.Set = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.ShareUs, "field 'ShareUs' and method 'onClick'");
    target.ShareUs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.IvUserPhoto, "field 'IvUserPhoto'");
    target.IvUserPhoto = finder.castView(view, R.id.IvUserPhoto, "field 'IvUserPhoto'");
    view = finder.findRequiredView(source, R.id.MineUserId, "field 'MineUserId'");
    target.MineUserId = finder.castView(view, R.id.MineUserId, "field 'MineUserId'");
    view = finder.findRequiredView(source, R.id.tvMineMyComptype, "field 'tvMineMyComptype'");
    target.tvMineMyComptype = finder.castView(view, R.id.tvMineMyComptype, "field 'tvMineMyComptype'");
    view = finder.findRequiredView(source, R.id.MineView, "field 'MineView'");
    target.MineView = view;
    view = finder.findRequiredView(source, R.id.MineView2, "field 'MineView2'");
    target.MineView2 = view;
    // This container is wired only for clicks and kept in no field, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.rl_head_container, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Only the field references are nulled; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.IvUserSms = null;
    target.MyArticle = null;
    target.Recommend = null;
    target.Set = null;
    target.ShareUs = null;
    target.IvUserPhoto = null;
    target.MineUserId = null;
    target.tvMineMyComptype = null;
    target.MineView = null;
    target.MineView2 = null;
  }
}
