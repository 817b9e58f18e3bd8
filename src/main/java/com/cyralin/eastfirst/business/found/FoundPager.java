package com.cyralin.eastfirst.business.found;

import android.app.Activity;

import com.cyralin.eastfirst.common.view.widget.BasePager;
import com.cyralin.eastfirst.common.view.widget.FoundView;

/**
 * 首页“发现”选项页，内容为 FoundView
 */
public class FoundPager extends BasePager {

    private FoundView foundView;

    public FoundPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initData() {
        super.initData();
        // 只创建一次，之后只刷新主题
        if (foundView == null) {
            foundView = new FoundView(mActivity);
            fl_content.addView(foundView);
        }
        foundView.updateNightView();
    }

    @Override
    public void applyTheme() {
        if (foundView != null) {
            foundView.updateNightView();
        }
    }
}
