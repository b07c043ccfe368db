/*
 * Serves a fixed list of fragments to a ViewPager and supplies shortened titles for its tab
 * indicator. Titles and pages are matched by index. getCount follows the pages list, and
 * getPageTitle reads the titles at the same position.
 */
package com.rallezo.pocketplayer.pages.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One SearchTab page per title. The indicator shows the clipped titles.
 */
public class SearchTabAdapter extends FragmentPagerAdapter {

    private static final int MAX_TITLE_LENGTH = 6;

    private List<String> mTitles;
    private List<Fragment> mPages;

    public SearchTabAdapter(FragmentManager fm, List<String> titles, List<Fragment> pages) {
        super(fm);
        mTitles = titles;
        mPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The whole clipped list is rebuilt on every call, then one entry is picked from it.
        return getClipTitles().get(position);
    }

    /**
     * The titles cut to MAX_TITLE_LENGTH characters, "…" marking a cut.
     */
    public List<String> getClipTitles() {
        List<String> clips = new ArrayList<String>();
        for (String t : mTitles) {
            // With the limit at 6, a 9-character title keeps its first 6 characters plus the
            // ellipsis. A title of 6 or fewer characters is left unchanged.
            clips.add(t.length() > MAX_TITLE_LENGTH ? t.substring(0, MAX_TITLE_LENGTH) + "…" : t);
        }
        return clips;
    }
}
