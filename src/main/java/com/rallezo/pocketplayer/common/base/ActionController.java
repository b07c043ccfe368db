package com.rallezo.pocketplayer.common.base;

import android.content.Context;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.upnews.R;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs actions. With async true the action runs on a background thread, so listeners are called
 * off the main thread. A thrown MessageException, or any other failure (reported with
 * R.string.common_network_error), reaches the listener's onFail when it is an IFailListener.
 */
public class ActionController {

    private static final String TAG = "ActionController";

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "action");
            t.setDaemon(true);
            return t;
        }
    });

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void post(final Context ctx, final Class<? extends BaseAction> actionClass,
            final Map<String, Object> params, final IAction.IResultListener listener, boolean async) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    BaseAction action = actionClass.newInstance();
                    action.onExecute(ctx, params, listener);
                } catch (MessageException e) {
                    Logger.e(TAG, actionClass.getSimpleName() + " failed: " + e.getMessage());
                    fail(listener, e.getmMsgStringId(), e.getmErrCode(), e.getmErrorMsg(), e.getmModule(), e.getmMethod());
                } catch (Throwable e) {
                    Logger.e(TAG, actionClass.getSimpleName() + " failed: " + e);
                    fail(listener, R.string.common_network_error, "", String.valueOf(e.getMessage()),
                            actionClass.getSimpleName(), "onExecute");
                }
            }
        };
        if (async) {
            sExecutor.execute(run);
        } else {
            run.run();
        }
    }

    /**
     * Runs framework work (server calls of the application and helpers) on the same background
     * threads as the actions; a failure is logged.
     */
    public static void execute(final Runnable run) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    run.run();
                } catch (Throwable e) {
                    Logger.e(TAG, "background work failed: " + e);
                }
            }
        });
    }

    private static void fail(IAction.IResultListener listener, int msgStringId, String errCode, String errorMsg,
            String module, String method) {
        if (listener instanceof IAction.IFailListener) {
            try {
                ((IAction.IFailListener) listener).onFail(msgStringId, errCode, errorMsg, module, method);
            } catch (Throwable e) {
                Logger.e(TAG, "onFail threw: " + e);
            }
        }
    }
}
