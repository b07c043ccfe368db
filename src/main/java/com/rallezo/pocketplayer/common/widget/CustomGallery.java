/*
 * Plain Gallery subclass with only the attribute-set constructor, so it is meant to be declared in
 * layouts rather than built in code.
 */
package com.rallezo.pocketplayer.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 引导图用的 Gallery。
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
