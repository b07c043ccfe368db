/*
 * Shows a four-image guide in a ViewPager, with a row of dot views that marks the current page,
 * and opens HomeActivity once the user touches the pager while the last page is selected. onCreate
 * has initPager build the page views and the dots, then attaches the adapter, a page-change
 * listener that stores curPageIndex and moves the dot selection, and the activity itself as touch
 * listener. onTouch reads curPageIndex and sets isOpenedHome so that home is opened once only.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallezo.pocketplayer.HomeActivity;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.upnews.R;

import java.util.ArrayList;

public class Indicator3Page extends BasePage implements View.OnTouchListener {

    private final String TAG = "Indicator3Page";

    @Override
    public String getStatisticsYoumentPageName() {
        return TAG;
    }

    private ViewPager mGuideViewpager;
    private LinearLayout mGuideDots;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Set on the first launch, so that the many touch events of one gesture on the last page start
     * HomeActivity only once.
     */
    private boolean isOpenedHome;
    private ArrayList<View> viewList;
    /**
     * Index of the selected page, written by onPageSelected and read by onTouch; it starts at 0.
     */
    private int curPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_indicator3);

        mGuideViewpager = (ViewPager) findViewById(R.id.mGuideViewpager);
        mGuideDots = (LinearLayout) findViewById(R.id.mGuideDots);

        mScreenWidth = getScreenWidth(this);
        mScreenHeight = getScreenHeight(this);
        initPager();
        mGuideViewpager.setOnTouchListener(this);
        mGuideViewpager.setAdapter(new ViewPagerAdapter(viewList));
        mGuideViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Dot and page indices match because initDots makes one dot per image, so after
                // this loop exactly the dot of the new page is selected.
                curPageIndex = index;
                for (int j = 0; j < mGuideDots.getChildCount(); j++) {
                    if (j == index) {
                        mGuideDots.getChildAt(j).setSelected(true);
                    } else {
                        mGuideDots.getChildAt(j).setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Logs the page position, the offset fraction and the pixel offset on every scroll
                // frame.
                Logger.e(">>>onPageScrollStateChanged>", "i=" + i + ">>v=" + v
                        + ">>>i2=" + i2);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Logger.e(">>>onPageScrollStateChanged>", "i=" + i);
            }
        });
    }

    /**
     * Must run before the adapter is set because it fills viewList; the dot count follows imgRes,
     * so adding an image to the array adds both its page and its dot.
     */
    private void initPager() {
        viewList = new ArrayList<View>();

        int[] imgRes = new int[] { R.drawable.indicator3_pic1,
                R.drawable.indicator3_pic2, R.drawable.indicator3_pic3,
                R.drawable.indicator3_pic4 };
        for (int i = 0; i < imgRes.length; i++) {
            viewList.add(initView(imgRes[i]));
        }
        initDots(imgRes.length);
    }

    private View initView(int resId) {
        ImageView img = new ImageView(this);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setBackgroundResource(resId);

        return img;
    }

    private void initDots(int size) {
        for (int j = 0; j < size; j++) {
            mGuideDots.addView(initDot());
        }
        // The pager opens on page 0 and onPageSelected is not called for it, so the first dot is
        // selected here; this needs at least one image, since getChildAt(0) on an empty layout
        // returns null.
        mGuideDots.getChildAt(0).setSelected(true);
    }

    private View initDot() {
        // Inflated with a null parent, so the root layout parameters of indicator_dot are dropped
        // and the LinearLayout gives each dot its default parameters.
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.indicator_dot, null);
        return view;
    }

    /**
     * Finishing this page means back from home does not return to the guide.
     */
    private void openHome() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }

    // 定义一个方法来获取屏幕宽度：
    private int getScreenWidth(Context context) {
        WindowManager mManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        mManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    // 定义一个方法来获取屏幕高度：
    private int getScreenHeight(Context context) {
        WindowManager mManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        mManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    private int dp2Px(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch event counts, ACTION_DOWN included, so with four images a plain touch while
        // index 3 is selected opens home. Returning false leaves the gesture to the pager either
        // way.
        if (curPageIndex == viewList.size() - 1 && !isOpenedHome) {
            isOpenedHome = true;
            openHome();
            Logger.e(">>pager result", "zeze");
        }
        return false;
    }
}
