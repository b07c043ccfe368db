/*
 * Adapts a list of tab fragments to a view pager: position N is the Nth list entry, the count is
 * the list size and the page title is that fragment's getTitle().
 */
package com.rallezo.pocketplayer.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the given tabs in list order; each page title is the tab's getTitle().
 */
public class BaseTabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is kept as given, so the pager sees later changes to it only after
     * notifyDataSetChanged.
     */
    private final List<? extends BaseTabFragment> mFragments;

    public BaseTabsPagerAdapter(FragmentManager fm, List<? extends BaseTabFragment> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getTitle();
    }
}
