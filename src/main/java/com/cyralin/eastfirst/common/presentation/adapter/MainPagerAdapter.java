/*
 * Shows each BasePager's rootView as one page of a ViewPager. The pager list is held by reference,
 * so getCount follows later changes to it once the adapter is notified. Views are reused across
 * instantiate and destroy, which is why instantiateItem first detaches a view from any old parent.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyralin.eastfirst.common.view.widget.BasePager;

import java.util.ArrayList;

/**
 * 首页 ViewPager 的适配器，每页显示一个 BasePager 的根视图
 */
public class MainPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<BasePager> pagers;

    public MainPagerAdapter(Context context, ArrayList<BasePager> pagers) {
        this.context = context;
        this.pagers = pagers;
    }

    @Override
    public int getCount() {
        return pagers == null ? 0 : pagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so comparing identities matches
        // a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pagers.get(position).rootView;
        // A view can have only one parent, and addView would throw for a rootView that is still
        // attached elsewhere.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
