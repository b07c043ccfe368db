package com.rallezo.pocketplayer.utils;

import android.app.Activity;

import com.rallezo.pocketplayer.utils.lpd.BlueLoadProgressDialog;
import com.rallezo.pocketplayer.utils.lpd.LoadProgressDialog;

public class LoadProgressDialogUtil {

    /**
     * The loading animation laid over the activity's window; null without an activity.
     */
    public static LoadProgressDialog createLoadProgressDialog(Activity activity) {
        if (activity == null) {
            return null;
        }
        return new BlueLoadProgressDialog(activity);
    }
}
