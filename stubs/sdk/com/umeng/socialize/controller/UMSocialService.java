// Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMSocialService (no registry
// serves it). Sign-in is a plain stand-in: authorizing a platform always succeeds with a stand-in
// account, kept by OauthHelper until deleted. Shares are kept in a list (getPosts) and reported
// to the listener; a Sina share needs the Sina authorization.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

    public static final String STAND_IN_UID = "1000000001";
    public static final String STAND_IN_NAME = "微博用户";

    private final String mDescriptor;
    private final SocializeConfig mConfig = new SocializeConfig();
    private String mShareContent = "";
    private final List<String> mPosts = new ArrayList<String>();

    UMSocialService(String descriptor) {
        this.mDescriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        OauthHelper.setUsid(context, platform, STAND_IN_UID);
        Bundle value = new Bundle();
        value.putString("uid", STAND_IN_UID);
        value.putString("access_token", mDescriptor + ":" + platform.name() + ":" + STAND_IN_UID);
        if (listener != null) {
            listener.onComplete(value, platform);
        }
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        String usid = OauthHelper.getUsid(context, platform);
        Map<String, Object> info = null;
        if (usid.length() > 0) {
            info = new HashMap<String, Object>();
            info.put("uid", usid);
            info.put("screen_name", STAND_IN_NAME);
            info.put("profile_image_url", "");
        }
        if (listener != null) {
            listener.onComplete(info != null ? 200 : 40000, info);
        }
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        OauthHelper.remove(context, platform);
        if (listener != null) {
            listener.onComplete(200);
        }
    }

    public synchronized void setShareContent(String content) {
        mShareContent = content;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        int eCode;
        synchronized (this) {
            if (platform == SHARE_MEDIA.SINA && !OauthHelper.isAuthenticated(context, platform)) {
                eCode = 40000;
            } else {
                mPosts.add(platform.name() + " " + mShareContent);
                eCode = 200;
            }
        }
        if (listener != null) {
            listener.onComplete(platform, eCode);
        }
    }

    /**
     * The shares made so far, each "PLATFORM content".
     */
    public synchronized List<String> getPosts() {
        return new ArrayList<String>(mPosts);
    }
}
