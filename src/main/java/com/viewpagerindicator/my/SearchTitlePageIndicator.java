/*
 * A TitlePageIndicator subclass that adds nothing: its three constructors pass their arguments
 * straight to the matching superclass constructors.
 */
package com.viewpagerindicator.my;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.TitlePageIndicator;

/**
 * The search result pages' title indicator.
 */
public class SearchTitlePageIndicator extends TitlePageIndicator {

    public SearchTitlePageIndicator(Context context) {
        super(context);
    }

    public SearchTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchTitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
