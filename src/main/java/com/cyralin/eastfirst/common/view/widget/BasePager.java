/*
 * Builds a vertical page with a hidden title bar above a content frame that takes the remaining
 * height. Subclasses fill the page later through initData and react to theme changes through
 * applyTheme.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 首页各个选项页的基类：一个标题区（rl_title）和一个内容区（fl_content），子类在 initData 中往内容区添加自己的视图
 */
public class BasePager {

    public Activity mActivity;
    public View rootView;
    public RelativeLayout rl_title;
    public FrameLayout fl_content;

    public BasePager(Activity activity) {
        this.mActivity = activity;
        // initView runs inside this constructor, so an override runs before any subclass field
        // initializers or constructor body.
        this.rootView = initView();
    }

    public View initView() {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        rl_title = new RelativeLayout(mActivity);
        // Starts hidden, so a page that needs a title must make it visible.
        rl_title.setVisibility(View.GONE);
        root.addView(rl_title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fl_content = new FrameLayout(mActivity);
        // Height 0 with weight 1 makes the content fill whatever height the title leaves.
        root.addView(fl_content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * 初始化数据，子类覆盖时先调用 super
     */
    public void initData() {
    }

    /**
     * 日夜间模式切换，子类按需覆盖
     */
    public void applyTheme() {
    }
}
