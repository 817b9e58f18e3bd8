/*
 * Feeds a list of fragments into a state-saving pager, taking each page title from a parallel
 * TitleInfo list. Returning POSITION_NONE for every item makes each notifyDataSetChanged drop and
 * rebuild all pages from the current list.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cyralin.common.base.BaseFragment;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.util.List;

/**
 * 类描述：fragment pager adapter
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private List<BaseFragment> fragments;
    private List<TitleInfo> titles;

    public NewsFragmentPagerAdapter(Activity context, FragmentManager fm, List<BaseFragment> fragments, List<TitleInfo> titles) {
        super(fm);
        fragmentManager = fm;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String pageTitle;
        // A position past the end of titles gets an empty title, so titles may be shorter than
        // fragments.
        if (position>=0 && position < titles.size()){
            pageTitle = titles.get(position).getName();
        } else {
            pageTitle = "";
        }

        return pageTitle;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // An IllegalStateException from the superclass's removal is printed and swallowed instead
        // of thrown.
        try {
            super.destroyItem(container, position, object);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
