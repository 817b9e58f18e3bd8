/*
 * Binds the views of an inflated NewsView layout into the view's fields and clears them again.
 * bind looks up each required view by id in the given source, casts it to the field's type and
 * stores it on the target. It then returns an unbinder that holds the target until unbind nulls
 * every field that bind set.
 */
package com.cyralin.eastfirst.business.newsstream.view.widget;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.cyralin.eastfirst.common.view.widget.LoadingView;
import com.cyralin.eastnews.R;

public class NewsView$$ViewBinder<T extends NewsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so it can be returned once all fields are set; a subclass can
    // supply its own through createUnbinder.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // No cast is needed here because the status bar field is a plain View.
    target.mViewStatusbar = finder.findRequiredView(source, R.id.statusbar, "field 'mViewStatusbar'");
    view = finder.findRequiredView(source, R.id.ll_news_tab, "field 'll_tab'");
    target.ll_tab = finder.castView(view, R.id.ll_news_tab, "field 'll_tab'");
    view = finder.findRequiredView(source, R.id.rl_news_tab, "field 'rl_tab'");
    target.rl_tab = finder.castView(view, R.id.rl_news_tab, "field 'rl_tab'");
    view = finder.findRequiredView(source, R.id.rl_news_root, "field 'rl_root'");
    target.rl_root = finder.castView(view, R.id.rl_news_root, "field 'rl_root'");
    view = finder.findRequiredView(source, R.id.iv_news_arrow, "field 'mIVArrow'");
    target.mIVArrow = finder.castView(view, R.id.iv_news_arrow, "field 'mIVArrow'");
    view = finder.findRequiredView(source, R.id.loadingView, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loadingView, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.newsviewpager, "field 'mViewpager'");
    target.mViewpager = finder.castView(view, R.id.newsviewpager, "field 'mViewpager'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends NewsView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call to unbind fails, because the first call drops the target reference.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Nulls the same seven fields that bind assigned, so the target no longer holds on to the
     * layout's views.
     */
    protected void clearFields(T target) {
      target.mViewStatusbar = null;
      target.ll_tab = null;
      target.rl_tab = null;
      target.rl_root = null;
      target.mIVArrow = null;
      target.mLoadingView = null;
      target.mViewpager = null;
    }
  }
}
