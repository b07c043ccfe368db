package com.rallezo.pocketplayer.utils;

import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.common.manager.ApplicationManager;

/**
 * Asks the launcher for a home-screen shortcut to the app; "duplicate" false lets the launcher
 * ignore repeats, so it can be called on every start.
 */
public class ShortCutUtil {

    public static void addShortcut(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, ApplicationManager.getInstance().getApplicationName());
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        int icon = context.getApplicationInfo().icon;
        if (icon != 0) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, icon));
        }
        context.sendBroadcast(shortcut);
    }
}
