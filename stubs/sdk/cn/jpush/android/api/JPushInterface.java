// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (no registry serves it).
// It keeps the alias and tags it is given; nothing is sent anywhere.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    private static String sAlias;
    private static Set<String> sTags;

    public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags) {
        sAlias = alias;
        sTags = tags;
    }

    public static synchronized String getAlias() {
        return sAlias;
    }

    public static synchronized Set<String> getTags() {
        return sTags;
    }
}
