/*
 * Schedules repeating alarms through AlarmManager: a daily one that starts the download service
 * with an "auto" extra at a chosen time of day, and a weekly broadcast that shows a notification.
 * The daily time is also saved in settings as milliseconds since midnight, and getAutoTime turns
 * it back into an hour and minute. cancelAll cancels the service alarms for request codes 0 to 9
 * only, so a request code passed to setAutoStartTime must be in that range to be cancelled there.
 */
package com.rallezo.pocketplayer.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.manager.SettingsManager;

import java.util.Calendar;
import java.util.Random;

public class AutoActionAlarm {
    private static final String TAG = "AutoActionAlarm";

    /**
     * 设置自动开始下载的时间
     */
    public static void setAutoStartTime(Context context,int minute,int hourOfDay,int requestCode) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE );
        Intent downloadServiceIntent = new Intent("com.newplayer.app.downloadservice");
        downloadServiceIntent.putExtra("auto", true);
        // An equal PendingIntent, meaning the same action and request code, makes setRepeating
        // replace the earlier alarm for that code instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, downloadServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // A target time already reached moves the first run to tomorrow; a later minute of the
        // current hour stays on today.
        if (calendar.get(Calendar.HOUR_OF_DAY) > hourOfDay
                || (calendar.get(Calendar.HOUR_OF_DAY) == hourOfDay && calendar.get(Calendar.MINUTE) >= minute)) {
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        }
        else {
            // Sets the date to its own value, so today is kept unchanged.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE));
        }
        calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
        calendar.set(Calendar.MINUTE,minute);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        Logger.d(TAG, calendar.getTime().toLocaleString());
        // RTC does not wake the device, and INTERVAL_DAY repeats the alarm every 24 hours from the
        // first trigger.
        mgr.setRepeating(AlarmManager.RTC,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        // For 7:30 this gives 7*3600000 + 30*60000 = 27,000,000 ms; the largest value, 86,340,000
        // for 23:59, fits in int arithmetic.
        long timeLong = hourOfDay*60*60*1000 + minute*60000;
        SettingsManager.save("setting","notify_time", timeLong);
    }

    public static void setAutoCycleNotifyTimer(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE );
        Intent autoNititycationTimerIntent = new Intent("com.rallezo.pocketplayer.intent.show_notifytion_by_timer");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, autoNititycationTimerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // The first broadcast comes seven days from now at 10:00:00. The 604800000 ms interval is
        // 7*24*3600*1000, one week.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 7);
        calendar.set(Calendar.HOUR_OF_DAY,10);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        // 每周重复一次
        mgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 604800000L, pendingIntent);
    }

    /**
     * 读取自动开始下载的时间
     */
    public static AutoTime getAutoTime(){
        // A stored 0 keeps the random defaults of AutoTime, and midnight is also saved as 0.
        // Example: 27,000,000 gives hour 7, then (27,000,000 - 25,200,000)/60000 = minute 30.
        long time = SettingsManager.getLong("setting","notify_time");
        AutoTime autoTime = new AutoTime();
        if (time != 0){
            autoTime.hour = ((int)time/3600000);
            autoTime.minute = (int)((time-autoTime.hour*60*60*1000))/60000;
        }
        return autoTime;
    }

    public static void cancelAll(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE );
        Intent downloadServiceIntent = new Intent("com.newplayer.app.downloadservice");
        downloadServiceIntent.putExtra("auto", true);
        // The intent is rebuilt with the same action and extra so each PendingIntent matches the
        // one setAutoStartTime registered under that request code.
        for (int i=0; i<10; ++i) {
            PendingIntent pendingIntent = PendingIntent.getService(context, i, downloadServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mgr.cancel(pendingIntent);
        }
    }

    /**
     * 自动开始下载的时间
     */
    public static class AutoTime{
        /**
         * Each new instance draws its own random default, an hour from 0 to 2 and a minute from 0
         * to 59, which getAutoTime overwrites when a time was saved.
         */
        private int initialHour = new Random().nextInt(3);
        /**
         * 24小时制
         */
        public int hour = initialHour;
        public int minute = new Random().nextInt(60);
    }
}
