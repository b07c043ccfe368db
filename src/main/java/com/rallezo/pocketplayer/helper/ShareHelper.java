/*
 * Drives the Sina sign-in chain and the posting of share text through one static Umeng
 * UMSocialService. oAuthSina authorizes, reads the Sina uid, then reads the profile, then hands
 * off to sinaLogin. sinaLogin logs in on the app server, stores the user, broadcasts LOGIN_ACTION
 * and then shares if a video was given. The share methods all pass through share, which sets the
 * text on the shared controller and posts it. openSharePage instead opens ShareMaskPage with the
 * first video of a channel.
 */
package com.rallezo.pocketplayer.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.ServerApiManager;
import com.rallezo.pocketplayer.pages.share.ShareMaskPage;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;

import java.util.Map;

/**
 * Sina login and sharing through the Umeng social service.
 */
public class ShareHelper {

    private static final String TAG = "ShareHelper";

    /**
     * Sent once a Sina login has stored the user; HomeActivity and PersonalTab receive it.
     */
    public static final String LOGIN_ACTION = "com.rallezo.pocketplayer.pages.user.PersonalTab.LoginReceiver";

    /**
     * One controller for the whole process; share content set on it stays there until the next
     * share replaces it.
     */
    public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        // A null platform returns false before the Umeng helper is called.
        return platform != null && OauthHelper.isAuthenticated(context, platform);
    }

    /**
     * Authorizes Sina, then logs in to the app's server with the Sina account (off the main
     * thread), stores the user and sends LOGIN_ACTION. Given a video, it is shared afterwards.
     */
    public static void oAuthSina(final Activity activity, final FeedVideo video) {
        mController.doOauthVerify(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // A missing bundle or an empty uid counts as a failed authorization: the user sees
                // a toast and the chain stops.
                final String uid = value == null ? null : value.getString("uid");
                if (TextUtils.isEmpty(uid)) {
                    ToastUtil.showShort(activity, "微博授权失败");
                    return;
                }
                mController.getPlatformInfo(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // A missing screen_name or profile_image_url becomes an empty string, so
                        // the login request always gets non-null name and avatar values.
                        String name = info == null || info.get("screen_name") == null ? "" : info.get("screen_name").toString();
                        String avatar = info == null || info.get("profile_image_url") == null ? "" : info.get("profile_image_url").toString();
                        sinaLogin(activity, uid, name, avatar, video);
                    }
                });
            }
        });
    }

    private static void sinaLogin(final Activity activity, final String uid, final String name, final String avatar,
            final FeedVideo video) {
        // The application context is used for the request, the broadcast and the toasts, so those
        // steps don't need the activity; the activity is still used for the optional share.
        final Context app = activity.getApplicationContext();
        ActionController.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    User user = ServerApiManager.getInstance().sinaLogin(app, uid, name, avatar);
                    // The user is saved before the broadcast, so receivers of LOGIN_ACTION can
                    // already find the stored user.
                    UserDataManager.saveUser(user);
                    app.sendBroadcast(new Intent(LOGIN_ACTION));
                    if (video != null) {
                        // The share runs only after a successful login, so a failed login never
                        // posts the video.
                        shareSina(activity, video);
                    }
                } catch (MessageException e) {
                    Logger.e(TAG, "sinaLogin: " + e.getMessage());
                    // Not logged in to the app, so the Sina authorization is dropped too.
                    deleteShareSina(app);
                    // Shows the message resource carried by the exception.
                    ToastUtil.showShort(app, e.getmMsgStringId());
                }
            }
        });
    }

    public static void deleteShareSina(Context context) {
        mController.deleteOauth(context, SHARE_MEDIA.SINA, null);
    }

    public static void shareSina(Activity activity, FeedVideo video) {
        share(activity, SHARE_MEDIA.SINA, video);
    }

    /**
     * circle true shares to the WeChat moments, false to a friend.
     */
    public static void shareToWeiXin(Activity activity, FeedVideo video, boolean circle) {
        share(activity, circle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN, video);
    }

    public static void shareToRenRen(Activity activity, FeedVideo video) {
        share(activity, SHARE_MEDIA.RENREN, video);
    }

    private static void share(final Activity activity, SHARE_MEDIA platform, FeedVideo video) {
        // The content is set just before postShare because the controller is shared. For example,
        // resourceName X gives 我正在看《X》，一起来看吧！, and a null name is concatenated as the text null.
        mController.setShareContent("我正在看《" + video.getResourceName() + "》，一起来看吧！");
        mController.postShare(activity, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode) {
                // Only code 200 counts as success; every other code shows the failure toast.
                ToastUtil.showShort(activity, eCode == 200 ? "分享成功" : "分享失败");
            }
        });
    }

    /**
     * Opens the share sheet for the channel's first video.
     */
    public static void openSharePage(Context context, FeedChannel channel, String from) {
        // A null channel, or a channel without a first video, ends with a toast and no page.
        FeedVideo video = channel == null ? null : channel.getFirstVideo();
        if (video == null) {
            ToastUtil.showShort(context, "无法获取视频信息!");
            return;
        }
        Intent intent = new Intent(context, ShareMaskPage.class);
        intent.putExtra(ShareMaskPage.INTENT_KEY_BASEDATA, video);
        intent.putExtra(ShareMaskPage.INTENT_KEY_FROM_PAGE, from);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, so the flag is
        // added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
