/*
 * Shows a four-page introduction in a ViewPager, each page an image with a caption and a
 * CirclePageIndicator below it, and moves on to UserSelectGenderPage when a gesture ends on the
 * last page without a swipe back. onCreate builds the adapter from images, styles the indicator
 * and binds it to the pager. Once bound, the indicator receives the page callbacks and passes them
 * to its own listener, which stores mCurrentPage. The touch listener measures the finger's
 * horizontal travel against the touch slop to decide whether to launch the next step, to consume
 * the event or to leave it to the pager.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.upnews.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 引导页：ViewPager 配合 CirclePageIndicator 显示圆点，
 * radius 为圆点半径，fillColor 为选中圆点颜色，pageColor 为普通圆点颜色。
 */
public class IndicatorPage extends BasePage {

    private static final String TAG = "IndicatorPage";

    @Override
    public String getStatisticsYoumentPageName() {
        return TAG;
    }

    private ViewPager viewPager;
    private CirclePageIndicator indicator;

    /**
     * The adapter indexes these images and its textResIds by the same position, so both arrays
     * need the same length and order.
     */
    private Integer[] images = { R.drawable.lx, R.drawable.carl, R.drawable.tx,
            R.drawable.lqj };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indicator_page);

        viewPager = (ViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        List<Integer> imageLists = Arrays.asList(images);

        
        viewPager.setAdapter(new IndicatorAdapter(this, imageLists));

        indicator.setRadius(getResources().getDimension(
                R.dimen.indicator_circle_width));
        indicator.setFillColor(getResources().getColor(
                R.color.indicator_circle_red));
        indicator.setPageColor(getResources().getColor(
                R.color.indicator_circle_gray));
        // The adapter has to be set first, because CirclePageIndicator reads the pager's adapter
        // when it is bound.
        indicator.setViewPager(viewPager);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            // Finger x at ACTION_DOWN; mMoveX is reset to the same value, so a plain tap has zero
            // travel.
            private int mDownX;
            private int mMoveX;
            // System touch slop in pixels, the smallest travel that counts as a drag.
            private int mScaleSlop = ViewConfiguration.get(IndicatorPage.this)
                    .getScaledTouchSlop();

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = mMoveX = (int) arg1.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mMoveX = (int) arg1.getX();

                    break;
                case MotionEvent.ACTION_UP:
                    // On the last page, anything but a swipe back opens the next step
                    if (mCurrentPage == images.length - 1) {
                        // Leftward travel is negative, so taps and forward swipes pass; e.g. with
                        // slop 24, a drag from x 300 to 200 gives -100 and launches, while 200 to
                        // 300 gives 100 and leaves the pager to go back.
                        if ((mMoveX - mDownX) < mScaleSlop)
                        {
                            Intent intent = new Intent(IndicatorPage.this,
                                    UserSelectGenderPage.class);
                            // NEW_TASK with CLEAR_TASK empties the task, so back from the gender
                            // page does not return to the introduction.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }

                    }

                // ACTION_UP falls through to here, which only breaks.
                default:
                    break;
                }
                // On the last page, a leftward drag past the slop is returned as handled, so the
                // pager never receives it; every other event returns false and the pager scrolls
                // normally.
                if (mCurrentPage == (images.length - 1)
                        && (mMoveX - mDownX) <= -mScaleSlop) {
                    return true;
                }
                return false;
            }

        });
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // The first argument is the page at the left edge of the visible area, so
                // mCurrentPage becomes 3 only once page 3 is fully settled, but drops to 2 as soon
                // as a drag back from it begins.
                mCurrentPage = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Written by the indicator's scroll callback and read by the touch listener; both run on the
     * main thread.
     */
    private int mCurrentPage = 0;

    /**
     * Supplies one page per image, keeping each inflated page in views keyed by its position as a
     * string so it is built only once.
     */
    final class IndicatorAdapter extends PagerAdapter {

        private Context context;
        private List<Integer> data;
        private Map<String, View> views;
        private Integer[] textResIds = {R.string.indicator_lx,
                R.string.indicator_carl, R.string.indicator_tx,
                R.string.indicator_lqj };

        public IndicatorAdapter(Context context, List<Integer> data) {
            this.context = context;
            this.data = data;
            views = new HashMap<String, View>();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are matched by identity because instantiateItem returns the page view itself
            // as its key object.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // On the first request for a position the page is inflated, filled, cached and added
            // to the container; later requests return the cached view without adding it again.
            if (views.containsKey(position + "")) {
                View v = views.get(position + "");
            } else {
                View v = LayoutInflater.from(context).inflate(
                        R.layout.indicator_item, null);
                ImageView iv = (ImageView) v.findViewById(R.id.iv);
                iv.setImageResource(data.get(position));
                TextView tv = (TextView) v.findViewById(R.id.tv);
                // Caption for this position; position must stay below the four entries of
                // textResIds.
                tv.setText(context.getResources().getString(
                        textResIds[position]));
                views.put(position + "", v);
                ((ViewPager) container).addView(views.get(position + ""));
            }
            return views.get(String.valueOf(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

    }
}
