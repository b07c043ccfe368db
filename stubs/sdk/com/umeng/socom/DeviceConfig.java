// Stand-in for the Umeng common library's com.umeng.socom.DeviceConfig (no registry serves it).
package com.umeng.socom;

import android.content.Context;

public class DeviceConfig {

    /**
     * The app's label from the package manager.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
