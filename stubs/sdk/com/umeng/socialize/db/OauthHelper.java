// Stand-in for the Umeng social SDK's com.umeng.socialize.db.OauthHelper (no registry serves it).
// Authorizations are kept in the app's SharedPreferences "umeng_socialize_oauth", one account id
// per platform, until removed.
package com.umeng.socialize.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("umeng_socialize_oauth", Context.MODE_PRIVATE);
    }

    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return !TextUtils.isEmpty(getUsid(context, platform));
    }

    public static String getUsid(Context context, SHARE_MEDIA platform) {
        return prefs(context).getString(platform.name(), "");
    }

    public static void setUsid(Context context, SHARE_MEDIA platform, String usid) {
        prefs(context).edit().putString(platform.name(), usid).commit();
    }

    public static void remove(Context context, SHARE_MEDIA platform) {
        prefs(context).edit().remove(platform.name()).commit();
    }
}
