/*
 * Routes each launch: until the guide flag is saved, it subscribes channels by application name,
 * saves the flag and opens Indicator3Page in a cleared task; after that it opens HomeActivity.
 * Either way it adds a shortcut and finishes itself inside onCreate, which then still configures
 * analytics and clears cached files.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.umeng.analytics.MobclickAgent;
import com.rallezo.pocketplayer.HomeActivity;
import com.rallezo.pocketplayer.actions.tag.SubChannelByAppNameAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.widget.CustomGallery;
import com.rallezo.pocketplayer.utils.ShortCutUtil;

import java.util.HashMap;

public class WelcomePage extends BasePage {

	private CustomGallery mGuideGallery;
	private String TAG = "WelcomePage";
	boolean isLast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// startNext calls finish, but onCreate continues, so the analytics and cache steps below
		// still run.
		startNext();
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		clearCache();

	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	private void startNext() {
		Intent intent = null;
		// The same guide key is written by submitTags here and in UserSelectTagsPage, so the guide
		// branch is taken only while the flag is unsaved.
		boolean hasFirstTagGuide = SettingsManager.getBoolean(
				"guide", "guide_key_first_tag_category", false);
		if (!hasFirstTagGuide) {
			submitTags();
			intent = new Intent(WelcomePage.this, Indicator3Page.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent = new Intent(WelcomePage.this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		startActivity(intent);
		ShortCutUtil.addShortcut(this);
		finish();
	}

	void submitTags() {
		try {
			HashMap<String, Object> params;
			params = new HashMap<String, Object>();
			params.put("appName", ApplicationManager.getInstance()
					.getApplicationName());
			ActionController.post(this, SubChannelByAppNameAction.class,
					params, null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The flag is saved even when the post throws, so a failed subscription is not retried on
		// the next launch.
		SettingsManager.save("guide", "guide_key_first_tag_category",
				true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private void clearCache() {
		// 7 * 24 * 3600 * 1000L is 604,800,000, seven days in milliseconds, given for the image
		// path; the video temp path is given 0.
		SavePathManager.clearCacheFile(this, 7 * 24 * 3600 * 1000L, null,
				SavePathManager.getImagePath());
		SavePathManager.clearCacheFile(this, 0L, null, SavePathManager.getVideoTempPath());
	}
}
