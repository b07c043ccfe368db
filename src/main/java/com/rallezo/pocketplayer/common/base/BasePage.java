package com.rallezo.pocketplayer.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.rallezo.pocketplayer.utils.LoadProgressDialogUtil;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.pocketplayer.utils.lpd.LoadProgressDialog;

/**
 * Base of the app's pages. mHandler runs on the main thread. showToast and the progress dialog
 * methods may be called from any thread (action callbacks); their work is posted to mHandler, so
 * show and hide run in the order they were called. Hiding when nothing shows does nothing.
 */
public abstract class BasePage extends FragmentActivity {

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private LoadProgressDialog mLoadProgressDialog;

    /**
     * The page name reported to the statistics on resume and pause.
     */
    public String getStatisticsYoumentPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsYoumentEvent.onPageStart(this, getStatisticsYoumentPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsYoumentEvent.onPageEnd(this, getStatisticsYoumentPageName());
    }

    public void showToast(int resId) {
        ToastUtil.showShortByMainThreadHander(this, mHandler, resId);
    }

    public void showToast(String text) {
        ToastUtil.showByMainThreadHander(this, mHandler, text, Toast.LENGTH_SHORT);
    }

    public void showCustomProgressDialog(final Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mLoadProgressDialog == null) {
                    mLoadProgressDialog = LoadProgressDialogUtil.createLoadProgressDialog(
                            context instanceof Activity ? (Activity) context : BasePage.this);
                }
                if (mLoadProgressDialog != null) {
                    mLoadProgressDialog.start();
                }
            }
        });
    }

    public void hiddenCustomProgressDialog(Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadProgressDialog != null) {
                    mLoadProgressDialog.stop();
                }
            }
        });
    }
}
