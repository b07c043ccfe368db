/*
 * Settings screen that shows four stored on/off switches, a cache-size readout with a clear
 * action, a video parser server picker, and links to the about, feedback and storage-info screens.
 * initViews binds the views and measures the cache on a worker thread, posting the text back
 * through mHandler. It also fills the server spinner from VideoParserServer and loads each box
 * from the "setting" store before attaching listeners. Box changes go through onCheckedChanged,
 * which maps the view id to a store key and saves the new state; clicks are routed by view id in
 * onClick.
 */
package com.rallezo.pocketplayer.pages.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.common.base.BaseFragmentPage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.util.FileUtil;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.utils.AutoActionAlarm;
import com.rallezo.pocketplayer.utils.StatisticsSystemEvent;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.upnews.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingPage extends BaseFragmentPage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private final String TAG = "SettingPage";

	private CheckBox mAutoCheckVideosBox;
	private CheckBox mOnlyWifiCheckBox;
	private CheckBox mOfflineNotify;
	private CheckBox mFeedPlayerAutoFullScreen;
	private View mNotifyTimeSettingView;
	private View mFeedbackView;
	private View mAboutView;
	private View mClearCacheView;
	private TextView mCacheText;
	private ImageButton mBack;
	/**
	 * Created with the page on the UI thread, so runnables posted here run on that thread; the
	 * cache-size worker and the time-config reload both rely on it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Holds whichever dialog was opened last, so that dialog's own button listeners can dismiss
	 * it; each dialog click replaces it.
	 */
	private AlertDialogImpl dialog;
	private View mSdInfo;
	private Spinner mServerSelector;
	/**
	 * Filled once in initViews; spinner positions index straight into this list, because the
	 * adapter's names are built from it in the same order.
	 */
	private List<VideoParserServer> mParserVideoServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initViews();
		// The agent is only created after initViews, and onClick checks it for null before opening
		// feedback.
		agent = new FeedbackAgent(this);
	}

	private void initViews() {
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(ApplicationManager.getInstance().getApplicationName());
		findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		mBack = (ImageButton) findViewById(R.id.left_image_btn);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mAutoCheckVideosBox = (CheckBox) findViewById(R.id.auto_check_update_video_checkbox);
		mOnlyWifiCheckBox = (CheckBox) findViewById(R.id.download_only_wifi_checkbox);
		mOfflineNotify = (CheckBox) findViewById(R.id.offline_alarm_remind_checkbox);
		mFeedPlayerAutoFullScreen = (CheckBox) findViewById (R.id.feed_auto_fullscreen_checkbox);
		mNotifyTimeSettingView = findViewById(R.id.alarm_remind_time);
		mFeedbackView = findViewById(R.id.feedback);
		mAboutView = findViewById(R.id.about);
		mClearCacheView = findViewById(R.id.clear_cache);
		mCacheText = (TextView) findViewById(R.id.cacheText);
		mSdInfo = findViewById(R.id.sd_info);
		mSdInfo.setOnClickListener(this);
		// Placeholder label shown until the worker thread posts the measured size.
		mCacheText.setText(getString(R.string.setting_clear_cache, "计算中"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The shown size is the sum of the image folder and the temporary video folder,
				// formatted once by MemoryStatus.size; the label update is posted because views
				// may only be changed on the UI thread.
				long size = FileUtil.getSize(new File(SavePathManager.getImagePath()));
				final String sizeStr = MemoryStatus.size(size + FileUtil.getSize(new File(SavePathManager.getVideoTempPath())));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCacheText.setText(getString(R.string.setting_clear_cache, sizeStr));
					}
				});
			}
		}).start();
		mClearCacheView.setOnClickListener(this);
		mFeedbackView.setOnClickListener(this);
		mAboutView.setOnClickListener(this);
		// 获取解析视频服务器列表
		mServerSelector = (Spinner) findViewById(R.id.server_selector);
		mParserVideoServer = VideoParserServer.getParserVideoServers();
		// With a null or empty server list the whole picker row is hidden and no spinner listener
		// is attached.
		if (mParserVideoServer != null && mParserVideoServer.size() > 0) {
			List<String> serverNames = new ArrayList<String>();
			for (VideoParserServer server : mParserVideoServer) {
				serverNames.add(server.getName());
			}
			// 将可选内容与ArrayAdapter连接起来
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, serverNames);
			// 设置下拉列表的风格
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将adapter 添加到spinner中
			mServerSelector.setAdapter(adapter);
			// 添加事件Spinner事件监听
			mServerSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The position maps directly to mParserVideoServer because the adapter was
					// built from that list in order; the chosen server's key is what gets stored.
					VideoParserServer.setSeletctedVideoParserServer(mParserVideoServer.get(position).getKey());
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// 设置默认值
			for (int i = 0; i < mParserVideoServer.size(); i++) {
				if (mParserVideoServer.get(i).getKey().equals(VideoParserServer.getSelectedVideoParserServer().getKey())) {
					mServerSelector.setSelection(i);
				}
			}
			mServerSelector.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.select_parser_server_lay).setVisibility(View.GONE);
		}
		mAutoCheckVideosBox.setChecked(SettingsManager.getBoolean("setting", "auto_check_videos"));
		// The wifi-only and feed auto-fullscreen boxes pass an explicit default of true for when
		// nothing has been saved yet.
		mOnlyWifiCheckBox.setChecked(SettingsManager.getBoolean("setting", "only_wifi_download", true));
		mOfflineNotify.setChecked(SettingsManager.getBoolean("setting", "offline_notify"));
		mFeedPlayerAutoFullScreen.setChecked (SettingsManager.getBoolean ("setting", "FEED_PLAYER_AUTOFULLSCREEN", true));
		// The box listeners are attached after the stored values are applied, so opening the page
		// logs, cancels or schedules nothing; only the user's changes do.
		mAutoCheckVideosBox.setOnCheckedChangeListener(this);
		mOnlyWifiCheckBox.setOnCheckedChangeListener(this);
		mOfflineNotify.setOnCheckedChangeListener(this);
		mFeedPlayerAutoFullScreen.setOnCheckedChangeListener (this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; ids with no branch are ignored.
		int vid = v.getId();
		if (vid == R.id.left_image_btn) {
			finish();
		} else if (vid == R.id.about) {
			startActivity(new Intent(SettingPage.this, AboutPage.class));
		} else if (vid == R.id.feedback) {
			if (agent != null) {
				agent.startFeedbackActivity();
			}
		} else if (vid == R.id.clear_cache) {
			dialog = new AlertDialogImpl.Builder(this).setTitle("清除图片缓存").setMessage("确定要清除缓存吗(不会清除已下载的视频)？")
					.setPositive(getString(R.string.common_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] cachePaths = {SavePathManager.getImagePath(), SavePathManager.getVideoTempPath()};
							// Both cache folders are handed to clearCacheFile together, and the
							// label is set to zero right away instead of being measured again.
							SavePathManager.clearCacheFile(SettingPage.this, 0L, mHandler, cachePaths);
							mCacheText.setText(getString(R.string.setting_clear_cache, "0M"));
							dialog.dismiss();
						}
					}).setNegative(getString(R.string.common_cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}).show();
			// Set after show(), so the dialog can only be closed through its buttons.
			dialog.setCancelable(false);
		} else if (vid == R.id.sd_info) {
			dialog = new AlertDialogImpl.Builder(this).setTitle("视频存储路径")
					.setMessage("为保证用户体验视频默认存储在存储空间最大的地方通常在SD卡中的huohuacache文件夹下的videos文件夹中")
					.setPositive(getString(R.string.common_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}).show();
			dialog.setCancelable(false);
		} else if (vid == R.id.sd_info) {
			dialog = new AlertDialogImpl.Builder(this).setTitle("视频存储路径")
					.setMessage("为保证用户体验视频默认存储在存储空间最大的地方通常在SD卡中的huohuacache文件夹下的videos文件夹中")
					.setPositive(getString(R.string.common_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}).show();
			dialog.setCancelable(false);
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stays null for an unknown box id, and the isEmpty check below then skips the save.
		String key = null;
		int vid = buttonView.getId();

		if (vid == R.id.auto_check_update_video_checkbox) {
			key = "auto_check_videos";
		} else if (vid == R.id.download_only_wifi_checkbox) {
			key = "only_wifi_download";
			// This is logged on every change the user makes to the box.
			StatisticsYoumentEvent.onEvent(this, isChecked ? "auto_download_on" : "auto_download_off");
			StatisticsSystemEvent.onEvent(isChecked ? StatisticsSystemEvent.EventAction.AUTO_DOWNLOAD_ON : StatisticsSystemEvent.EventAction.AUTO_DOWNLOAD_OFF,
					"", "", this);

			// 取消自动下载
			if (!isChecked) {
				// Turning wifi-only off cancels all scheduled auto actions and tells the user that
				// auto download was cancelled.
				AutoActionAlarm.cancelAll(getApplicationContext());
				ToastUtil.showShort(this, R.string.canceled_auto_download);
				// 设置自动下载
			} else {
				// Posting defers the time-config reload until this change callback has returned.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						((HHApplication) getApplication()).getTimeConfig(true);
					}
				});
			}

		} else if (vid == R.id.offline_alarm_remind_checkbox) {
			key = "offline_notify";
		} else if (vid == R.id.feed_auto_fullscreen_checkbox) {
			key = "FEED_PLAYER_AUTOFULLSCREEN";
		}

		if (!TextUtils.isEmpty(key)) {
			// The stored value always mirrors the box's new state under the key chosen above.
			SettingsManager.save("setting", key, isChecked);
		}
	}

	private FeedbackAgent agent;
}
