/*
 * Shows a prompt offering to download an app whose details come from the shared
 * ApplicationManager.mApkInfo, opened with a video id extra. The download button starts the
 * download through AppDownloadManager, adds the app id to a JSON list kept in settings, drops the
 * video from the map of playing videos, saves the current day of the year and closes. The cancel
 * button deletes both stored playback records for the video and closes. The back key is ignored,
 * so the page closes only through its buttons or when no app info is present.
 */
package com.rallezo.pocketplayer.pages.payment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.downloadApk.DownloadApkInfo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.manages.video.AppDownloadManager;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.upnews.R;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class AlertDownloadApkPage extends BasePage implements View.OnClickListener {

	private String mApkId;
	private TextView mAlertTextTitle;
	protected ImageView mAlertApkIcon;
	protected TextView mAlertApkName;
	protected TextView mAlertApkOtherInfo;
	protected Button mAlertCancelBtn;
	protected Button mAlertDownloadApkBtn;
	private String videoId;
	/**
	 * Intent extra key for the video id. The same id names the history records deleted on cancel
	 * and is matched against the playing-videos map on download.
	 */
	public static final String VIDEOID_KEY = "VIDEOID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_alertview);
		initView();
		// The id is read after initView, so both buttons are already wired. With no id, the app
		// details are never loaded and the views keep their layout defaults.
		videoId = getIntent().getStringExtra(VIDEOID_KEY);
		if (!TextUtils.isEmpty(videoId)) {
			setApkInfo();
		}
	}

	private void setApkInfo() {
		// A null shared info means there is nothing to offer, so the page finishes at once.
		DownloadApkInfo apkInfo = ApplicationManager.getInstance().mApkInfo;
		if (apkInfo != null) {
			ImageUtil.setImageViewNoDefaultImage(this, mAlertApkIcon,
					apkInfo.getImageUrl(), 100, 100, 5);
			mAlertApkName.setText(apkInfo.getName());
			mAlertApkOtherInfo.setText("下载次数:"+apkInfo.getDownNum());
			mApkId = apkInfo.getId();
		} else {
			finish();
		}
	}

	private void initView() {
		mAlertDownloadApkBtn = (Button) findViewById(R.id.alertDownloadApk);
		mAlertTextTitle = (TextView) findViewById(R.id.alertTextId);
		mAlertCancelBtn = (Button) findViewById(R.id.alertCancel);
		mAlertApkIcon = (ImageView) findViewById(R.id.appicon);
		mAlertApkName = (TextView) findViewById(R.id.appname);
		mAlertApkOtherInfo = (TextView) findViewById(R.id.appotherinfo);

		mAlertDownloadApkBtn.setOnClickListener(this);
		mAlertCancelBtn.setOnClickListener(this);
		mAlertTextTitle.setText(setAlertTitleSpan(getApplicationContext().getString(
						R.string.player_alertviewtext)));
	}

	/**
	 * Appends the placeholder "[smile]" and covers exactly its seven characters with an image
	 * span, so the drawable is drawn in place of that text. For example, a 10-character title gets
	 * the span over 10..17.
	 */
	private Spannable setAlertTitleSpan(String alertText) {
		SpannableStringBuilder builder = new SpannableStringBuilder(alertText
				+ "[smile]");
		Drawable drawable = getResources().getDrawable(
				R.drawable.player_alertview_text_end_enmoj);
		// The drawable needs bounds because ImageSpan draws it at its bounds; without them it
		// would have zero size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		builder.setSpan(span, alertText.length(), alertText.length()
				+ "[smile]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return builder;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.alertDownloadApk) {
			// 点击下载按钮
			downloadApk();
		} else if (vid == R.id.alertCancel) {
			// 点击取消按钮
			DbHelper<PlayerHistory, String> playerHistoryDb = new DbHelper<PlayerHistory, String>();
			// Cancel clears the saved position entry "player_history_video_id_position_" plus the
			// id in "player_historys", and the PlayerHistory row keyed by the same id.
			SettingsManager.remove("player_historys", "player_history_video_id_position_"+videoId);
			playerHistoryDb.remove(PlayerHistory.class, videoId);
			finish();
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return "AlertDownloadApkPage";
	}

	public void downloadApk(){
		// Reads the shared info again rather than using mApkId. The url field is only checked for
		// presence; the request address is built from the API domain, the app id and the device
		// IMEI.
		DownloadApkInfo mApkInfo = ApplicationManager.getInstance().mApkInfo;
		if (mApkInfo != null && !TextUtils.isEmpty(mApkInfo.getUrl())) {
			String downloadUrl = ServerAddressUtil.API_DOMAIN
					+ "/payment/download.do" + "?id=" + mApkInfo.getId()
					+ "&uuid="
					+ ApplicationManager.getInstance().getImeiNum();
			AppDownloadManager appDownloadManager = new AppDownloadManager(
					AlertDownloadApkPage.this, mApkInfo.getName());
			appDownloadManager.downLoad(downloadUrl);
			// 保存下载的版本
			String downloadIds = SettingsManager.get("setting",
					"DOWNLOAD_VERSION_IDS");
			JSONArray jsonArray;
			try {
				// The stored value is a JSON array string of app ids. A value that fails to parse
				// is replaced by an empty array.
				jsonArray = new JSONArray(downloadIds);
			} catch (JSONException e) {
				jsonArray = new JSONArray();
			}
			String appid = mApkInfo.getId();

			if (!TextUtils.isEmpty(appid)) {
				// A linear scan keeps each id in the list once. Settings are written only when the
				// id is new.
				boolean hased = false;
				if (jsonArray.length() == 0) {
					// jsonarray为空,此时id一定不存在
				} else {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							String iStr = jsonArray.getString(i);
							if (appid.equals(iStr)) {
								// 包含此id
								hased = true;
								break;
							}
						} catch (JSONException e) {
						}
					}
				}
				if (!hased) {
					jsonArray.put(appid);
					SettingsManager.save("setting", "DOWNLOAD_VERSION_IDS",jsonArray.toString());
				}
			}
		} else {
			// After this toast the method still goes on to clear the video, save the day and
			// finish.
			ToastUtil.showShort(this, "下载地址不正确");
		}
		
		if (!TextUtils.isEmpty(videoId)) {// 从正在播放的视频中移除此视频
			HashMap<Integer, String> playerHashCodesPlayedVideoId = ApplicationManager.getInstance().mPlayerPlayingVideosIds;
			// The keys map player hash codes to video ids. They are copied to an array first so
			// that removing an entry does not disturb iteration over the live key set. Only the
			// first match is removed.
			Integer[] playerHashCodes = playerHashCodesPlayedVideoId.keySet().toArray(new Integer[0]);
			for (Integer i : playerHashCodes) {
				if (videoId.equals(playerHashCodesPlayedVideoId.get(i))) {
					playerHashCodesPlayedVideoId.remove(i);
					break;
				}
			}
		}
		// Saves the day of the year, from 1 to 366 (for example, 1 February gives 32). This is
		// written on every call, even when the download did not start.
		SettingsManager.save("setting",
				"DOWNLOAD_VERSION", Calendar.getInstance()
						.get(Calendar.DAY_OF_YEAR));
		finish();
	}

	/**
	 * The empty body swallows the back key, so the prompt cannot be dismissed that way.
	 */
	@Override
	public void onBackPressed() {

	}
}
