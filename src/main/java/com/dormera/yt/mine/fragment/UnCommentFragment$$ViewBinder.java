package com.dormera.yt.mine.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dormera.yt.R;

public class UnCommentFragment$$ViewBinder<T extends com.dormera.yt.mine.fragment.UnCommentFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every field is required, so a layout missing one of these ids fails here. countText has no
   * binding and is set in initViews.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ArticleInviteList, "field 'ArticleInviteList'");
    target.ArticleInviteList = finder.castView(view, R.id.ArticleInviteList, "field 'ArticleInviteList'");
    view = finder.findRequiredView(source, R.id.MyArticleLv, "field 'MyArticleLv'");
    target.MyArticleLv = finder.castView(view, R.id.MyArticleLv, "field 'MyArticleLv'");
    view = finder.findRequiredView(source, R.id.ArticleShowS, "field 'ArticleShowS'");
    target.ArticleShowS = finder.castView(view, R.id.ArticleShowS, "field 'ArticleShowS'");
    view = finder.findRequiredView(source, R.id.ArticleSAll, "field 'ArticleSAll'");
    target.ArticleSAll = finder.castView(view, R.id.ArticleSAll, "field 'ArticleSAll'");
    view = finder.findRequiredView(source, R.id.ArticleDelect, "field 'ArticleDelect'");
    target.ArticleDelect = finder.castView(view, R.id.ArticleDelect, "field 'ArticleDelect'");
  }

  /**
   * Drops the view references; countText is left untouched.
   */
  @Override public void unbind(T target) {
    target.ArticleInviteList = null;
    target.MyArticleLv = null;
    target.ArticleShowS = null;
    target.ArticleSAll = null;
    target.ArticleDelect = null;
  }
}
