/*
 * ViewPager whose paging can be switched off. While disabled, both touch hooks return false
 * without running the parent logic, so the pager neither intercepts gestures from its children nor
 * pages. Re-enabling restores the normal behaviour.
 */
package com.rallezo.pocketplayer.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以锁住左右滑动的 ViewPager（横屏时锁住）。
 */
public class ComViewPager extends ViewPager {
    private boolean mScrollable = true;

    public ComViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableScrolling() {
        mScrollable = true;
    }

    public void disableScrolling() {
        mScrollable = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollable && super.onTouchEvent(ev);
    }
}
