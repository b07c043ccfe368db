package com.rallezo.pocketplayer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.rallezo.pocketplayer.actions.setting.GetParserVideoServersAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.manages.ServerApiManager;
import com.rallezo.pocketplayer.services.download.DownloadService;
import com.rallezo.pocketplayer.services.download.IDownloadService;
import com.rallezo.pocketplayer.utils.AutoActionAlarm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The application: holds the bound download service and fetches the app-wide server data (offered
 * app, auto-download times, parser servers) on background threads.
 */
public class HHApplication extends Application {

    private static final String TAG = "HHApplication";

    /**
     * New feed items announced outside the feed; MeTab and SearchTab read and reset it.
     */
    public int hasNewFeedCount = 0;

    private IDownloadService mDownloadService;

    private final ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadService = (IDownloadService) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationManager.getInstance().setAppContext(this);
    }

    public void bindDownloadService() {
        bindService(new Intent(this, DownloadService.class), mDownloadConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * null until the service is bound.
     */
    public IDownloadService getDownloadService() {
        return mDownloadService;
    }

    /**
     * Sends the feed play counts gathered by ApplicationManager.addFeedPlayedNum.
     */
    public void initFeedPlayedViewedRation() {
        final Map<String, Integer> nums = ApplicationManager.getInstance().takeFeedPlayedNums();
        if (nums.isEmpty()) {
            return;
        }
        ActionController.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerApiManager.getInstance().updateFeedPlayRation(HHApplication.this, nums);
                } catch (MessageException e) {
                    Logger.e(TAG, "updateFeedPlayRation: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the offered app into ApplicationManager.mApkInfo (null: none offered, no limit).
     * A failed request keeps what was there.
     */
    public static void getApkInfo(Context context) {
        final Context app = context.getApplicationContext();
        ActionController.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationManager.getInstance().mApkInfo = ServerApiManager.getInstance().getApkInfo(app);
                } catch (MessageException e) {
                    Logger.e(TAG, "getApkInfo: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Schedules the daily auto-download alarms at the server's times (one alarm per time, at most
     * ten); without them, at AutoActionAlarm's stored or default time. With reset (the user has
     * just turned auto download on) earlier alarms are cancelled first.
     */
    public void getTimeConfig(final boolean reset) {
        ActionController.execute(new Runnable() {
            @Override
            public void run() {
                if (reset) {
                    AutoActionAlarm.cancelAll(HHApplication.this);
                }
                boolean scheduled = false;
                try {
                    JSONArray times = new JSONArray(ServerApiManager.getInstance().getTimerConfig(HHApplication.this));
                    for (int i = 0; i < times.length() && i < 10; i++) {
                        JSONObject time = times.getJSONObject(i);
                        int hour = time.getInt("hour");
                        int minute = time.getInt("minute");
                        AutoActionAlarm.setAutoStartTime(HHApplication.this, minute, hour, i);
                        scheduled = true;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "getTimerConfig: " + e.getMessage());
                }
                if (!scheduled) {
                    AutoActionAlarm.AutoTime autoTime = AutoActionAlarm.getAutoTime();
                    AutoActionAlarm.setAutoStartTime(HHApplication.this, autoTime.minute, autoTime.hour, 0);
                }
            }
        });
    }

    /**
     * Fetches the video address parser servers for VideoParserServer (SettingPage's selector).
     */
    public void getParserVideoServers() {
        ActionController.post(this, GetParserVideoServersAction.class, null,
                new GetParserVideoServersAction.IGetParserVideoServersListener() {
                    @Override
                    public void onFinish(List<VideoParserServer> parserServerlist) {
                        VideoParserServer.setParserVideoServers(parserServerlist);
                    }

                    @Override
                    public void onFail(int msgStringId, String errCode, String errorMsg, String module, String method) {
                        Logger.e(TAG, "getParserVideoServers failed: " + errorMsg);
                    }
                }, true);
    }
}
