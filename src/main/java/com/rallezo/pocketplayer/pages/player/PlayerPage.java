/*
 * Hosts a Player widget that plays one FeedVideo received as a serializable extra. The page
 * receives the player's events: it closes when the player goes to mini mode or is hidden, pauses
 * and resumes along with its own lifecycle, blocks back while the player is locked, shows an error
 * dialog and passes download requests to DownloadUtil.
 */
package com.rallezo.pocketplayer.pages.player;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.rallezo.pocketplayer.common.base.BaseFragmentPage;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.common.widget.player.PlayerEventListener;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.upnews.R;

public class PlayerPage extends BaseFragmentPage implements PlayerEventListener {
	public final static String VIDEO_KEY = "VIDEO_KEY";

	private String TAG = "PlayerPage";
	private FeedVideo video = null;
	private Player mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_page);
		try {
			// The cast sits inside the try, so an extra of the wrong type leaves video null and
			// leads to the toast rather than a crash.
			video = (FeedVideo) getIntent().getSerializableExtra(VIDEO_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPlayer = (Player) findViewById(R.id.feedPlayer);
		// Activity, listener and keep-screen-on are set before playVideos, so events from the
		// first playback reach this page.
		mPlayer.setActivity(this, true);
		mPlayer.setPlayerEventListener(this);
		mPlayer.setKeepScreenOn(true);
		if (video != null) {
			mPlayer.playVideos(null, video);
		} else {
			ToastUtil.showShort(this, "无法获取视频信息!");
		}
	}

	@Override
	protected void onPause() {
		mPlayer.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume runs after onResume returns, ahead of any messages already queued on mHandler.
		mHandler.postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				if (mPlayer != null) {
					mPlayer.resume();
				}
			}
		});
	}

	@Override
	public void onFullScreen() {
	}

	@Override
	public void onMiniPlayer() {
		finish();
	}

	@Override
	public void onPlayerShown(FeedVideo video) {
	}

	@Override
	public void onPlayerHiden(FeedVideo video) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the player is locked, back is consumed. Otherwise the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPlayer.isLocked()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPrepare(FeedVideo video) {
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	@Override
	public void onError(FeedVideo video) {
		mHandler.post(new Runnable() {
			// Kept as a field of the runnable so the button listener can reach the dialog. It is
			// assigned by show() before any click can happen.
			AlertDialogImpl impl;
			@Override
			public void run() {
				impl = new AlertDialogImpl.Builder(PlayerPage.this)
						.setTitle(getString(R.string.app_name))
						.setMessage("无法解释，确实是我们的问题")
						.setPositive(getString(R.string.common_ok),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										impl.dismiss();
									}
								}).show();
				// A non-cancelable dialog leaves the OK button as the only way to close it.
				impl.setCancelable(false);
			}
		});
	}

	@Override
	public void onComplete(FeedVideo video) {

	}

	@Override
	public void onDownload(FeedVideo video) {
		if (video != null) {
			DownloadUtil.download(this, video);
		} else {
			ToastUtil.showShort(this, R.string.feed_player_no_video_info);
		}
	}
}
