package com.rallezo.pocketplayer.common.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of the app's support fragments. mHandler runs on the main thread. mThreadPools runs the
 * fragment's background work (database reads) one task after another, in order; its thread ends
 * when idle, so it needs no shutdown and lasts as long as the fragment.
 */
public abstract class BaseFragment extends Fragment {

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected ExecutorService mThreadPools = newSerialExecutor();

    private static ExecutorService newSerialExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "fragment-work");
                        t.setDaemon(true);
                        return t;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * The page name reported to the statistics on resume and pause.
     */
    public String getStatisticsYoumentPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsYoumentEvent.onPageStart(null, getStatisticsYoumentPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsYoumentEvent.onPageEnd(null, getStatisticsYoumentPageName());
    }
}
