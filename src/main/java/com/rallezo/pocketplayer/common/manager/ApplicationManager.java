package com.rallezo.pocketplayer.common.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.entitys.downloadApk.DownloadApkInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * App-wide state: the application object (set in HHApplication.onCreate), install id, device and
 * package facts, the user's subscribed tag names and the players' shared state.
 */
public class ApplicationManager {

    private static ApplicationManager sInstance;

    private HHApplication mAppContext;

    /**
     * Feed player state, written by the player. 0 only while a feed player is full screen
     * (HomeActivity's back then shrinks it); any other value lets back work.
     */
    public int mFeedPlayerState = -1;

    public boolean mFeedPlayerIsLockScreen = false;

    /**
     * The offered app; null means no play/download limit applies. Filled by HHApplication.getApkInfo.
     */
    public DownloadApkInfo mApkInfo;

    /**
     * A player's hashCode to the id of the video it is playing.
     */
    public HashMap<Integer, String> mPlayerPlayingVideosIds = new HashMap<Integer, String>();

    private final Set<String> mUserTags = new HashSet<String>();

    private final Map<String, Integer> mFeedPlayedNums = new HashMap<String, Integer>();

    private ApplicationManager() {
    }

    public static synchronized ApplicationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationManager();
        }
        return sInstance;
    }

    public void setAppContext(HHApplication app) {
        this.mAppContext = app;
    }

    public HHApplication getAppContext() {
        return mAppContext;
    }

    /**
     * A stable per-install id, generated once and kept in the settings.
     */
    public synchronized String getUid() {
        String uid = SettingsManager.get("app", "uid");
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString().replace("-", "");
            SettingsManager.save("app", "uid", uid);
        }
        return uid;
    }

    /**
     * The device id when the system gives one, else the install id.
     */
    public String getImeiNum() {
        try {
            TelephonyManager tm = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            // no permission or no telephony
        }
        return getUid();
    }

    /**
     * Screen width in pixels.
     */
    public int getWidth() {
        return mAppContext.getResources().getDisplayMetrics().widthPixels;
    }

    public String getVersionName() {
        try {
            String name = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The application's label.
     */
    public String getApplicationName() {
        CharSequence label = mAppContext.getApplicationInfo().loadLabel(mAppContext.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * The live set of subscribed channel and tag names; never null.
     */
    public Set<String> getUserTags() {
        return mUserTags;
    }

    public void setUserTags(Set<String> tags) {
        mUserTags.clear();
        if (tags != null) {
            mUserTags.addAll(tags);
        }
    }

    /**
     * Adds one to the played count stored under the video's id.
     */
    public synchronized void addFeedPlayedNum(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        Integer num = mFeedPlayedNums.get(videoId);
        mFeedPlayedNums.put(videoId, num == null ? 1 : num + 1);
    }

    /**
     * Hands out the gathered played counts and starts counting again.
     */
    public synchronized Map<String, Integer> takeFeedPlayedNums() {
        Map<String, Integer> nums = new HashMap<String, Integer>(mFeedPlayedNums);
        mFeedPlayedNums.clear();
        return nums;
    }
}
