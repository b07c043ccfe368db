/*
 * A horizontal scroller that places a left menu beside the main content and slides between them
 * like a drawer. Its single child must be a LinearLayout holding the menu and then the content.
 * The first measure pass makes the menu three quarters of the screen wide and the content a full
 * screen wide, and each changed layout scrolls the menu out of sight. Releasing a touch snaps open
 * or closed at the half-way point. Every scroll change updates the scale, offset and alpha of both
 * panes, and opening the menu sends a broadcast.
 */
package com.rallezo.pocketplayer.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.rallezo.pocketplayer.common.Logger;

public class CustomSlidingMenu extends HorizontalScrollView {
	/**
	 * Total movement since the last down event, in pixels, used to decide whether a gesture is
	 * horizontal.
	 */
	float xDelta = 0;   
	float yDelta = 0;
	float xLast = 0;
	float yLast = 0;
	private int mScreenWidth;
	private int mLeftMenuPaddingRight;
	private boolean isLeftMenuOPen = false;
	private boolean isMeasured = false;
	private Context mContext;

	private LinearLayout mWarpper;
	private ViewGroup mHome_left_menu;
	private ViewGroup mHome_center_content;
	private int mHomeLeftMenuWidth;


	public CustomSlidingMenu(Context context) {
		this(context, null);
		Logger.e("huohua", ">>>>>111");
	}

	public CustomSlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		Logger.e("huohua", ">>>>>222");
	}

	public CustomSlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		Logger.e("huohua", ">>>>>333");
		mScreenWidth = getScreenWidth(context);
		// For example, a 1080 px wide screen gives 270 here and a menu width of 810.
		mLeftMenuPaddingRight = mScreenWidth / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Layout params are set only once, so the child views must already be attached when the
		// first measure runs.
		if (!isMeasured) {
			mWarpper = (LinearLayout) this.getChildAt(0);
			mHome_left_menu = (ViewGroup) mWarpper.getChildAt(0);		
			mHome_center_content = (ViewGroup) mWarpper.getChildAt(1);
			mHomeLeftMenuWidth=(mHome_left_menu.getLayoutParams()).width
					= mScreenWidth - mLeftMenuPaddingRight;
			mHome_center_content.getLayoutParams().width = mScreenWidth;

			isMeasured = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			Logger.e("huohua", ""+mHomeLeftMenuWidth);
			// Scrolling by the menu width shows the content and hides the menu; scrollX 0 shows
			// the whole menu.
			this.scrollTo(mHomeLeftMenuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			xDelta = yDelta = 0;
			xLast = ev.getX();
			yLast = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			float curX = ev.getX();
			float curY = ev.getY();
			// xLast and yLast stay at the down position, so each move adds its distance from the
			// down point, not from the previous move.
			xDelta += Math.abs(curX - xLast);
			yDelta += Math.abs(curY - yLast);
			// mostly vertical movement: leave the event to the children
			if (xDelta < yDelta)
				return false;
			break;

		}
		// Mostly horizontal gestures are left to HorizontalScrollView to decide.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {		
		int action = ev.getAction();
		boolean handled ;
		
		switch(action){
		case MotionEvent.ACTION_UP:
			float scrollX=this.getScrollX();
			// With a menu width of 810, a release at scrollX 405 or more closes the menu and
			// anything less opens it. Up events skip the superclass, so only this snap takes
			// place.
			if(scrollX >= mHomeLeftMenuWidth/2){
				this.smoothScrollTo(mHomeLeftMenuWidth, 0);
				isLeftMenuOPen=false;
			}else{
				this.smoothScrollTo(0, 0);
				// This path ignores the current flag, so a release that leaves the menu open
				// broadcasts again.
				notifyHomeLeftMenuUpdate();
				isLeftMenuOPen=true;
			}
			handled=true;
			break;
			
		default:
			handled = super.onTouchEvent(ev);
			break;
		}
		return handled;
	}

	private void notifyHomeLeftMenuUpdate() {
		// Sent each time the menu opens, by touch or by openLeftMenu.
		mContext.sendBroadcast(new Intent("user_quest_subscribed_tag"));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// scale runs from 0 when the menu is fully open to 1 when it is closed. At 0 the menu has
		// scale 1.0 and alpha 1.0 and the content is at 0.7. At 1 the menu is at 0.7 with alpha
		// 0.6, is shifted by 0.6 of its width, and the content is back at 1.0.
		float scale = (l * 1.0f) / mHomeLeftMenuWidth;

		float leftMenuScale = 1.0f - scale * 0.3f;
		float leftMenuAlpha = 1.0f - 0.4f * scale;
		
		float rightContentScale = 0.7f + scale * 0.3f;
		
		ViewHelper.setTranslationX(mHome_left_menu, mHomeLeftMenuWidth * scale* 0.6f);	
		ViewHelper.setScaleX(mHome_left_menu, leftMenuScale);
		ViewHelper.setScaleY(mHome_left_menu, leftMenuScale);
		
		ViewHelper.setAlpha(mHome_left_menu, leftMenuAlpha);
		// Pivoting on the left edge at half height shrinks the content toward the menu's side.
		ViewHelper.setPivotX(mHome_center_content, 0);
		ViewHelper.setPivotY(mHome_center_content, mHome_center_content.getHeight() / 2);
		ViewHelper.setScaleX(mHome_center_content, rightContentScale);
		ViewHelper.setScaleY(mHome_center_content, rightContentScale);
	}

	/**
	 * Decides by the flag, not by the current scroll position.
	 */
	public void toggle() {
		if (isLeftMenuOPen) {
			closeLeftMenu();
		} else {
			openLeftMenu();
		}
	}

	public void closeLeftMenu() {
		if (isLeftMenuOPen) {
			this.smoothScrollTo(mHomeLeftMenuWidth, 0);
			isLeftMenuOPen = false;
		}
	}
	
	public void openLeftMenu() {
		if (!isLeftMenuOPen) {
			this.smoothScrollTo(0,0);
			notifyHomeLeftMenuUpdate();
			isLeftMenuOPen = true;
		}
	}
    
	public boolean isOpen() {
		return isLeftMenuOPen;
	}
	private int getScreenWidth(Context context) {
		WindowManager mManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		mManager.getDefaultDisplay().getMetrics(outMetrics);
		// Read once at construction, so every size here follows the full display width in pixels.
		return outMetrics.widthPixels;
	}
}
