/*
 * Lets the user drag the first child vertically within the padded area. onInterceptTouchEvent
 * claims the gesture once a move that began on that child passes the touch slop. onTouchEvent then
 * moves the child by each finger delta, and on release snaps it to the nearer end. moveBy clamps
 * every move, notifies the listener and sums the shift in mOffset. onLayout uses that sum to
 * reapply the shift after children are laid out again.
 */
package com.rallezo.pocketplayer.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可以上下拖动第一个子视图（播放器）的容器，拖动时回调 onChanging；松手后停在顶部或底部，以离得近的为准。
 * support-v4 r7 没有 ViewDragHelper，这里直接处理触摸事件。
 */
public class YoutubeLayout extends FrameLayout {

    public interface YoutubeLayoutlistener {
        void onChanging(View dragView, int left, int top);
    }

    /**
     * The distance in pixels a finger must move before a press counts as a drag, so taps still
     * reach the child.
     */
    private final int mTouchSlop;
    private YoutubeLayoutlistener mListener;
    private float mDownY, mLastY;
    private boolean mDragging;
    // 拖动的位移，重新布局后保持
    private int mOffset;

    public YoutubeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setYoutubeListener(YoutubeLayoutlistener listener) {
        mListener = listener;
    }

    private View dragView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drag = dragView();
        if (drag == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a press that landed on the child can start a drag; other touches stay with
                // the children.
                boolean onDragView = mDownY >= drag.getTop() && mDownY <= drag.getBottom();
                if (!mDragging && onDragView && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    // Resets the reference point here, so the first move does not jump by the slop
                    // distance.
                    mLastY = ev.getY();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View drag = dragView();
        if (drag == null || !mDragging) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveBy(drag, (int) (ev.getY() - mLastY), true);
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                int bottom = getHeight() - getPaddingBottom() - drag.getHeight();
                int top = getPaddingTop();
                // Snaps to whichever end is closer, with ties going to the bottom. In a 1000 px
                // area with a 300 px child and no padding, bottom is 700: a child at 300 moves to
                // the top, and one at 350 or 400 moves to the bottom.
                moveBy(drag, (drag.getTop() - top < bottom - drag.getTop() ? top : bottom) - drag.getTop(), true);
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View drag = dragView();
        // super.onLayout puts the child back at its normal place. The offset is cleared before
        // moveBy adds it back, and the listener is not told.
        if (drag != null && mOffset != 0) {
            int offset = mOffset;
            mOffset = 0;
            moveBy(drag, offset, false);
        }
    }

    private void moveBy(View drag, int dy, boolean notify) {
        int min = getPaddingTop() - drag.getTop();
        int max = getHeight() - getPaddingBottom() - drag.getBottom();
        // Keeps the child inside the padding. A child whose top is at 10 with no top padding can
        // move at most 10 px up.
        dy = Math.max(min, Math.min(max, dy));
        if (dy != 0) {
            drag.offsetTopAndBottom(dy);
            mOffset += dy;
            if (notify && mListener != null) {
                mListener.onChanging(drag, drag.getLeft(), drag.getTop());
            }
        }
    }
}
