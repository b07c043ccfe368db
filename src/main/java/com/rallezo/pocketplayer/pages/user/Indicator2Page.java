/*
 * Shows a startup screen whose background image is scaled to the screen height and then panned
 * sideways in an endless loop until the user taps the continue button, which opens HomeActivity
 * and finishes the page. onCreate scales the bitmap, derives the pan limit limitDisX from the
 * width overflow, places the image at -limitDisX and posts the first message. The Handler then
 * moves curX by one pixel per message, reverses at each limit and reposts itself every 10 ms while
 * isFinish is false. Both the click handler and onDestroy set isFinish, which ends the loop.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.rallezo.pocketplayer.HomeActivity;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.utils.MutilAppUtil;
import com.rallezo.upnews.R;

public class Indicator2Page extends BasePage {

    public static final String TAG = "Indicator2Page";
    ImageView startNext;
    ImageView scrollView;

    @Override
    public String getStatisticsYoumentPageName() {
        return TAG;
    }

    ImageView icon;
    int limitDisX = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_indicator2);
        startNext = (ImageView) findViewById(R.id.start_up_goon);
        scrollView = (ImageView) findViewById(R.id.start_up_bg);
        icon = (ImageView) findViewById(R.id.start_up_mark);
        MutilAppUtil.getInstance().setFirstAppIcon(icon);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.start_up_bg);
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int wantHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWith = getResources().getDisplayMetrics().widthPixels;

        // The same factor is used for width and height to keep the aspect ratio; e.g. a
        // 1000-px-high image on a 1920-px-high screen gives dy 1.92, so a 1000-px width becomes
        // 1920.
        float dy = (float) wantHeight / height;

        Matrix m = new Matrix();
        m.postScale(dy, dy);// 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, m,
                true);

        scrollView.setImageBitmap(resizeBmp);
        // Half of the width overflow; e.g. scaled width 2000 on a 1080-px screen gives limitDisX
        // 460, so the pan runs over -460..460.
        limitDisX = (resizeBmp.getWidth() - screenWith) / 2;
        scrollView.scrollTo(-limitDisX, 0);
        curX = -limitDisX;
        isScrollToRight = false;
        // Starts the pan loop; from here on the handler reposts itself.
        handler.sendEmptyMessage(0);

        startNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Indicator2Page.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // Stops the pan loop, because the handler posts no further message once this is
                // set.
                isFinish = true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pan loop stops with the page however it is left, back included.
        isFinish = true;
    }

    private void scaleBitmap() {

    }

    /**
     * When true, curX counts down toward -limitDisX; when false, it counts up toward limitDisX.
     */
    boolean isScrollToRight = false;
    /**
     * Current horizontal scroll offset in pixels, kept within -limitDisX..limitDisX.
     */
    int curX = 0;

    boolean isFinish = false;

    // Pans the background back and forth between -limitDisX and limitDisX
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isFinish) {
                // A step that reaches a limit only flips the direction and clamps curX without
                // scrolling, so the next message moves the other way; at 10 ms per pixel a 920-px
                // sweep takes about 9.2 s.
                if (isScrollToRight) {
                    if (curX <= -limitDisX) {
                        isScrollToRight = false;
                        curX = -limitDisX;
                    } else {
                        curX--;
                        scrollView.scrollTo(curX, 0);
                    }
                } else {
                    if (curX >= limitDisX) {
                        isScrollToRight = true;
                        curX = limitDisX;
                    } else {
                        curX++;
                        scrollView.scrollTo(curX, 0);
                    }
                }
                // The loop lives only through this repost; a message already queued when isFinish
                // is set still runs, sees the flag and posts nothing more.
                handler.sendEmptyMessageDelayed(0, 10);
            }

        }

    };

}
