package com.rallezo.pocketplayer.common.base;

/**
 * A tab page of a BaseTabsPagerAdapter. Tabs override getTitle(): it is the text of their tab.
 */
public class BaseTabFragment extends BaseFragment {

    public String getTitle() {
        return "";
    }
}
