/*
 * A TextView that can paint a thin rectangular border around its full bounds before drawing its
 * text; borderPaint sets the colour and requests a redraw, and onDraw paints the border only once
 * a paint has been set.
 */
package com.rallezo.pocketplayer.common.widget.tags;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rallezo.upnews.R;

/**
 * Simple tag view that can draw an optional border around its text.
 */
public class TagView extends TextView {

    public static final String T = "tagview";

    private Paint mBorderPaint;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagView);

        a.recycle();
    }

    /**
     * Resolves a color attribute: a resource reference wins, otherwise a literal string such as
     * "#FF0000" is parsed, and if neither is set defaultColor is read as a color resource id, not
     * as a color value.
     */
    private int parseColor(Context context, TypedArray attributes, int idx, int defaultColor) {
        int id = attributes.getResourceId(idx, -1);
        int color;
        if (id > -1) {
            color = context.getResources().getColor(id);
        } else {
            String name = attributes.getString(idx);
            if (name != null) {
                color = Color.parseColor(name);
            } else {
                color = context.getResources().getColor(defaultColor);
            }
        }
        return color;
    }

    public void borderPaint(int boardColor) {
        Paint paint = new Paint();
        paint.setColor(boardColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        mBorderPaint = paint;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int left = 0;
        int right = left + getWidth();
        int top = 0;
        int bottom = top + getHeight();

        // A null paint means borderPaint was never called, so no border is drawn.
        if(mBorderPaint != null){
            canvas.drawRoundRect(new RectF(left, top, right, bottom), 0, 0, mBorderPaint);
        }

        // Calling super after the border lets the text paint on top of it.
        super.onDraw(canvas);
    }
}
