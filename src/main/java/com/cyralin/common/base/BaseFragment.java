package com.cyralin.common.base;

import android.support.v4.app.Fragment;

/**
 * 频道页 Fragment 基类：记录所在页是否被选中，refresh 默认重新加载
 */
public class BaseFragment extends Fragment {

    /** 所在的主页面（如新闻 tab）当前是否被选中 */
    protected boolean pageSelected;

    public void setPageSelected(boolean selected) {
        this.pageSelected = selected;
    }

    public boolean isPageSelected() {
        return pageSelected;
    }

    /**
     * 刷新当前页，默认重新加载
     */
    public void refresh() {
        reload();
    }

    /**
     * 重新加载，由子类实现
     */
    public void reload() {
    }
}
