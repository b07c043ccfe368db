/*
 * Starts PlayerPage for a given video, refusing null input.
 */
package com.rallezo.pocketplayer.pages.player;

import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.upnews.R;

public class PlayerPageHelper {
	private static final String TAG = "PlayerPageHelper";

	/**
	 * With a null context or video, it logs and shows a failure toast instead of starting the
	 * page.
	 */
	public static void openPlayerPage(Context mContext, FeedVideo mVideo) {
		if (mContext == null || mVideo == null) {
			Logger.e(TAG, "mContext or mVideo == null");
			ToastUtil.showToastWithIcon(mContext, "抱歉,无法获取视频信息!", R.drawable.toast_fail);
		} else {

			Intent intent = new Intent(mContext, PlayerPage.class);
			intent.putExtra(PlayerPage.VIDEO_KEY, mVideo);
			// NEW_TASK is required when the context is not an Activity, such as an application
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
