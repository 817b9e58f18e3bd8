/*
 * Serves a list of Fragments to a ViewPager through FragmentPagerAdapter, which calls getItem only
 * for positions that have no fragment yet.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以 Fragment 列表为页面的 ViewPager 适配器
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never reached.
        return fragments == null ? 0 : fragments.size();
    }
}
