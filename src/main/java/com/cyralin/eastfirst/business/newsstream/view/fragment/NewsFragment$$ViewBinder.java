/*
 * Implements ButterKnife's ViewBinder for NewsFragment. bind looks up five views by id in source
 * and casts them into the fragment's fields, then attaches a debounced click listener on the
 * load-fail layout that calls onReLoadClick. It returns a ViewUnbinder that clears those five
 * fields again. findRequiredView fails instead of returning null when an id is absent, and the
 * description string names the field or method in the error.
 */
package com.cyralin.eastfirst.business.newsstream.view.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cyralin.eastfirst.common.view.widget.LoadingView;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastnews.R;

/**
 * Sets NewsFragment's annotated fields from fragment_news and wires its @OnClick, in the form of
 * NewsView$$ViewBinder (no annotation processor runs in this build).
 */
public class NewsFragment$$ViewBinder<T extends NewsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = new ViewUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, R.id.layout_notify, "field 'mLayoutNotify'");
    target.mLayoutNotify = finder.castView(view, R.id.layout_notify, "field 'mLayoutNotify'");
    view = finder.findRequiredView(source, R.id.tv_notify, "field 'mTvNotify'");
    target.mTvNotify = finder.castView(view, R.id.tv_notify, "field 'mTvNotify'");
    view = finder.findRequiredView(source, R.id.loadingView, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loadingView, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.lv_news_list, "field 'mLvNewsList'");
    target.mLvNewsList = finder.castView(view, R.id.lv_news_list, "field 'mLvNewsList'");
    view = finder.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
    target.mLayoutRoot = finder.castView(view, R.id.layout_root, "field 'mLayoutRoot'");
    // This view is looked up only to attach the listener and is stored in no field, so unbind
    // leaves the listener on it.
    view = finder.findRequiredView(source, R.id.layout_load_fail, "method 'onReLoadClick'");
    // Debounced so that a rapid double tap does not start two reloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReLoadClick();
      }
    });
    return unbinder;
  }

  /**
   * Holds the target between bind and unbind, so the five fields can be nulled later.
   */
  protected static class ViewUnbinder<T extends NewsFragment> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Because target is cleared at the end of the first unbind, a second call throws instead of
      // passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mLayoutNotify = null;
      target.mTvNotify = null;
      target.mLoadingView = null;
      target.mLvNewsList = null;
      target.mLayoutRoot = null;
      // Drops the reference to the fragment so the unbinder no longer keeps it reachable.
      target = null;
    }
  }
}
