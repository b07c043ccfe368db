/*
 * Provides the feed home-screen widget. Each update gives every widget id a new RemoteViews built
 * from widget_feed. A broadcast with action_on_feedwidget and event extra 1 queues a data refresh
 * for all of this provider's widgets on a shared background thread. Other event values, including
 * a missing extra (read as -1), do nothing here, and every broadcast is still passed on to
 * AppWidgetProvider's own dispatch.
 */
package com.rallezo.pocketplayer.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.RemoteViews;

import com.rallezo.upnews.R;

public class FeedWidgetProvider extends AppWidgetProvider {
	public final static String ACTION_ON_FEEDWIDGET = "action_on_feedwidget";
	public final static String ACTION_EVENT = "action_event";
	public final static int ACTION_EVENT_ONITEMCLICK = 0;
	public final static int ACTION_EVENT_REFRUSH = 1;
	
	/**
	 * Static so that all provider instances share one thread, which lives as long as the process.
	 */
	private static Handler sWorkerQueue;
	private static HandlerThread sWorkerThread;
	
	/**
	 * The first construction starts the worker thread; the providers of later broadcasts share it.
	 */
	public FeedWidgetProvider(){
		if (sWorkerThread == null) {
			sWorkerThread = new HandlerThread("FeedWidgetProvider-worker");
			sWorkerThread.start();
			sWorkerQueue = new Handler(sWorkerThread.getLooper());
		}
	}
	
    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; ++i) {
            RemoteViews layout = buildLayout(context, appWidgetIds[i]);
            appWidgetManager.updateAppWidget(appWidgetIds[i], layout);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    private RemoteViews buildLayout(Context context, int appWidgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_feed);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_ON_FEEDWIDGET)) {
        	int event = intent.getIntExtra(ACTION_EVENT, -1);
        	switch(event){
        	case ACTION_EVENT_REFRUSH:
        		notifyViewDataChanged(context);
        		break;
        	default:
        		break;
        	}
        }
        super.onReceive(context, intent);
    }
    
    /**
     * Runs the refresh on the worker thread rather than on the broadcast's calling thread.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void notifyViewDataChanged(final Context context) {
    	sWorkerQueue.removeMessages(0);
        sWorkerQueue.post(new Runnable() {
            @Override
            public void run() {
            	// notifyAppWidgetViewDataChanged exists only from API 11, so older devices skip
            	// the refresh.
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
	                ComponentName cn = new ComponentName(context, FeedWidgetProvider.class);
	                // Looks up every placed instance of this provider and asks each of them to
	                // reload its collection data.
	                mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.layout.widget_feed);
            	}
            }
        });
    }
}
