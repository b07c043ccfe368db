/*
 * Places tags in rows that wrap and manages their colours. addTag creates a padded TagView, makes
 * this view its click listener and paints it. paint chooses the background from the selection
 * state and a black or white text colour by brightness, and refreshColors repaints every child
 * after a colour change. onMeasure and onLayout walk the children with the same left-to-right,
 * wrap-when-full rule, so the measured height matches where the children land.
 */
package com.rallezo.pocketplayer.common.widget.tags;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签列表：TagView 一行排满后换行。可选时点击在普通色和选中色之间切换，每次点击都回调标签文字。
 */
public class TagListView extends ViewGroup implements View.OnClickListener {

    public interface OnItemClickCallBack {
        void onItemClickCallBack(String tag);
    }

    /**
     * Gap in pixels between tags and between rows, computed once from 8 dp.
     */
    private final int mSpacing;
    private boolean mSelectedAble;
    private int mItemColor = Color.LTGRAY;
    private int mSelectedColor = Color.GRAY;
    private OnItemClickCallBack mCallBack;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = dp(8);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.5, 8 dp gives 8*1.5+0.5 = 12.5, truncated to
        // 12.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setSelectedAble(boolean selectedAble) {
        mSelectedAble = selectedAble;
    }

    public void setItemBackGroundColor(int color) {
        mItemColor = color;
        refreshColors();
    }

    public void setItemSelectedBackgroundColor(int color) {
        mSelectedColor = color;
        refreshColors();
    }

    public void setOnItemClickCallBack(OnItemClickCallBack callBack) {
        mCallBack = callBack;
    }

    public void addTag(String tag) {
        TagView view = new TagView(getContext());
        view.setText(tag);
        view.setTextSize(14);
        view.setPadding(dp(10), dp(5), dp(10), dp(5));
        view.setOnClickListener(this);
        addView(view);
        paint(view);
    }

    private void refreshColors() {
        for (int i = 0; i < getChildCount(); i++) {
            paint((TagView) getChildAt(i));
        }
    }

    /** 背景用普通色或选中色，文字取与背景对比明显的黑或白 */
    private void paint(TagView view) {
        int bg = view.isSelected() ? mSelectedColor : mItemColor;
        view.setBackgroundColor(bg);
        // Weighted brightness from 0 to 255 using 299/587/114 per thousand. LTGRAY (204,204,204)
        // gives 204, above 150, so its text is black. GRAY (136) gives white text.
        int luminance = (Color.red(bg) * 299 + Color.green(bg) * 587 + Color.blue(bg) * 114) / 1000;
        view.setTextColor(luminance > 150 ? Color.BLACK : Color.WHITE);
        view.borderPaint(mSelectedColor);
    }

    @Override
    public void onClick(View v) {
        TagView view = (TagView) v;
        if (mSelectedAble) {
            view.setSelected(!view.isSelected());
            paint(view);
        }
        if (mCallBack != null) {
            mCallBack.onItemClickCallBack(view.getText().toString());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is capped at the inner width, so a tag wider than the row is squeezed
            // rather than overflowing. With an unspecified width, children measure freely.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()),
                    unbounded ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // Wraps only when the row already holds a tag. Example: inner right edge 300, x at
            // 250, child 80 wide: 330 > 300, so y grows by the row height plus the spacing.
            if (!unbounded && x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            // x carries a trailing gap after each tag, removed here to get the real right edge.
            usedWidth = Math.max(usedWidth, x - mSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        // With no width limit the view hugs its single row. Otherwise it takes the full offered
        // width.
        setMeasuredDimension(unbounded ? usedWidth + getPaddingRight() : width,
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Uses the same wrap rule as onMeasure, so rows match the measured height when the
            // final width equals the measured width.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
