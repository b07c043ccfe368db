// Stand-in for the Umeng social SDK's com.umeng.socialize.controller.listener.SocializeListeners
// (no registry serves it): the callbacks UMSocialService reports through.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class SocializeListeners {

    /**
     * Authorization done; value holds "uid" and "access_token".
     */
    public interface UMAuthListener {
        void onComplete(Bundle value, SHARE_MEDIA platform);
    }

    /**
     * Account info: status 200 with "uid", "screen_name", "profile_image_url"; else info is null.
     */
    public interface UMDataListener {
        void onComplete(int status, Map<String, Object> info);
    }

    public interface SocializeClientListener {
        void onComplete(int status);
    }

    /**
     * Share done; eCode 200 on success.
     */
    public interface SnsPostListener {
        void onComplete(SHARE_MEDIA platform, int eCode);
    }
}
