// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (no registry serves it).
// No update is ever available, so no dialog shows and the dialog listener is never called.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static UmengDialogButtonListener sDialogListener;

    public static void setDialogListener(UmengDialogButtonListener listener) {
        sDialogListener = listener;
    }

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update check: no update available");
    }
}
