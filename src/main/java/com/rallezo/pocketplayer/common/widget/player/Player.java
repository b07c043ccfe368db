/*
 * Wraps a VideoView in a view that stays hidden until something plays, adds overlay controls
 * (lock, pause, full screen, download, close) and reports each step to a PlayerEventListener.
 * playVideos calls play, which stops the previous video and checks the daily limit. It then
 * records a history row and resolves a local file or server address on a worker thread, and posts
 * back to the main thread to set the URI. onPrepared restores the saved position and starts
 * playback, and onCompletion advances through the playlist or exits. Positions are saved per video
 * id in SettingsManager, and the playing video, full-screen state and lock state are published in
 * shared ApplicationManager fields. setActivity should come before playVideos, because the
 * standalone flag it sets decides auto full screen and whether layout sizes change.
 */
package com.rallezo.pocketplayer.common.widget.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.pocketplayer.manages.ServerApiManager;
import com.rallezo.pocketplayer.services.download.DownloadService;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.upnews.R;

import java.io.File;
import java.util.List;

/**
 * 播放器：平台 VideoView 加上锁屏、全屏/小屏、下载、关闭控制。播放前隐藏（GONE）。
 * setActivity(..., true) 是独立的全屏播放页；false 是嵌在信息流、搜索或频道页里的播放器。
 */
public class Player extends FrameLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "Player";
    private static final String HISTORY_GROUP = "player_historys";
    /**
     * Prefixed to the video id to form the key under HISTORY_GROUP that holds the last playback
     * position in milliseconds.
     */
    private static final String POSITION_KEY = "player_history_video_id_position_";
    /**
     * Milliseconds after the last showControls before the controller and the lock button hide.
     */
    private static final int CONTROLLER_TIMEOUT = 4000;

    /**
     * Bound to the main looper so that worker-thread results and all timers run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private boolean mStandalone;
    private PlayerEventListener mListener;
    private VideoView mVideoView;
    private View mController;
    private TextView mLockView, mStatusText, mPauseBtn, mFullBtn;
    private SeekBar mSeekBar;

    private List<FeedVideo> mPlaylist;
    private FeedVideo mVideo;
    private PlayerHistory mHistory;
    // mBlocked: 当前视频因每日次数限制在等待 AlertDownloadApkPage
    private boolean mPrepared, mPrepareNotified, mAutoFullScreen, mFullScreen, mLocked, mUserPaused, mPaused, mBlocked;
    /**
     * Heights this view [0] and its parent [1] had before entering full screen, restored when
     * leaving it.
     */
    private final int[] mMiniHeights = new int[2];

    private final Runnable mHideControls = new Runnable() {
        @Override
        public void run() {
            hideMediaController();
            hideLockedView();
        }
    };

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            // Updates the seek bar once a second only while prepared and while the controller is
            // visible. Once either stops being true the loop ends, and showControls starts it
            // again.
            if (mPrepared && mController.getVisibility() == VISIBLE) {
                mSeekBar.setProgress(mVideoView.getCurrentPosition());
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.player_widget, this, true);
        setBackgroundColor(Color.BLACK);
        mVideoView = (VideoView) findViewById(R.id.player_video);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mController = findViewById(R.id.player_controller);
        mLockView = (TextView) findViewById(R.id.player_lock);
        mStatusText = (TextView) findViewById(R.id.player_status);
        mPauseBtn = (TextView) findViewById(R.id.player_pause);
        mFullBtn = (TextView) findViewById(R.id.player_fullscreen);
        mSeekBar = (SeekBar) findViewById(R.id.player_seek);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls up while dragging. showControls on release re-arms the hide
                // timer.
                mHandler.removeCallbacks(mHideControls);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag that ends before the video is prepared is not applied to playback.
                if (mPrepared) {
                    mVideoView.seekTo(seekBar.getProgress());
                }
                showControls();
            }
        });
        // The player itself is registered too, so tapping the video toggles the controls. onClick
        // tells the sources apart by identity and id.
        for (View v : new View[]{this, mLockView, mPauseBtn, mFullBtn, findViewById(R.id.player_download),
                findViewById(R.id.player_close)}) {
            v.setOnClickListener(this);
        }
        // Hidden until play shows it.
        setVisibility(GONE);
    }

    public void setActivity(Activity activity, boolean standalone) {
        mActivity = activity;
        mStandalone = standalone;
        // A standalone page is full screen from the start, so toggling there only flips the flag
        // and the button text (applySize returns early).
        mFullScreen = standalone;
        mFullBtn.setText(mFullScreen ? "小屏" : "全屏");
    }

    public void setPlayerEventListener(PlayerEventListener listener) {
        mListener = listener;
    }

    /**
     * 播放 video；playlist 不为空时，播完后接着播放列表中它后面的视频。
     */
    public void playVideos(List<FeedVideo> playlist, FeedVideo video) {
        if (video == null) {
            return;
        }
        mPlaylist = playlist;
        // Auto full screen applies only to embedded players and reads true when the setting is
        // absent. onPrepared consumes it once per playVideos call.
        mAutoFullScreen = !mStandalone
                && SettingsManager.getBoolean("setting", "FEED_PLAYER_AUTOFULLSCREEN", true);
        play(video, true);
    }

    private void play(final FeedVideo video, boolean show) {
        // Stops whatever was playing, saving its position if it had been prepared, before
        // switching to the new video.
        release(false);
        mVideo = video;
        mPrepareNotified = false;
        mUserPaused = false;
        mPauseBtn.setText("暂停");
        // Published under this player's hashCode. release removes it, and resume treats its
        // absence while blocked as the signal to play.
        ApplicationManager.getInstance().mPlayerPlayingVideosIds.put(hashCode(), video.getId());
        // 达到当天播放次数限制：打开下载应用页。独立播放页在 resume 时看结果，嵌入的播放器直接关闭
        if (!DownloadUtil.canContinuePlayOrDownload(video)) {
            mBlocked = true;
            mPaused = false;
            DownloadUtil.startApkDownloadPage(getContext(), video.getId());
            if (!mStandalone) {
                exit(false);
            }
            return;
        }
        mBlocked = false;
        mStatusText.setText("正在加载 " + (video.getResourceName() == null ? "" : video.getResourceName()));
        mStatusText.setVisibility(VISIBLE);
        // show is false when advancing within a playlist, so the player is not re-shown and
        // onPlayerShown is not fired again.
        if (show) {
            setVisibility(VISIBLE);
            showControls();
            if (mListener != null) {
                mListener.onPlayerShown(video);
            }
        }
        // Database writes and address lookup run off the main thread. The posted result is applied
        // only if the same video is still current and not blocked, so a later play or exit
        // discards stale results.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PlayerHistory history = PlayerHistory.newInstance(video);
                // The history row is created or updated with the current time and its completion
                // cleared; onCompletion marks it complete.
                history.set__modifyTime(System.currentTimeMillis());
                if (video.getChannel() != null) {
                    history.setChannelId(video.getChannel().getChannelId());
                }
                history.setPlayCompleted(false);
                new DbHelper<PlayerHistory, String>().createOrUpdate(history);
                final Uri uri = resolveAddress(video);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (video != mVideo || mBlocked) {
                            return;
                        }
                        mHistory = history;
                        // An unresolvable address goes straight to fail, without any VideoView
                        // error.
                        if (uri == null) {
                            fail(video);
                        } else {
                            mVideoView.setVideoURI(uri);
                        }
                    }
                });
            }
        }, "player-address").start();
    }

    /**
     * 已下载完成的视频播放本地文件，否则用服务器解析出的地址；同时标记下载记录为已播放。在后台线程调用。
     */
    private Uri resolveAddress(FeedVideo video) {
        DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
        // Without a stored row the local-file check is skipped and only the server lookup remains.
        FeedVideo row = db.query(FeedVideo.class, video.getId());
        if (row != null) {
            if (!row.isPalyed()) {
                row.setPalyed(true);
                db.createOrUpdate(row);
            }
            File file = DownloadService.getVideoFile(video.getId());
            // The local file is used only when the row is marked complete and the file is still on
            // disk. A deleted file falls back to the server.
            if (row.getDownloadStatus() == FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE && file.exists()) {
                return Uri.fromFile(file);
            }
        }
        // Any exception from the lookup is logged and becomes a null result, which play treats as
        // a failure.
        try {
            ResourceDownloadInfo info = ServerApiManager.getInstance().getVideoUrl(getContext(), video.getId());
            PlayerLogger.logPaserVideoAddr(mActivity, info);
            if (info != null && !TextUtils.isEmpty(info.url)) {
                return Uri.parse(info.url);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getVideoUrl failed: " + e);
        }
        return null;
    }

    private void fail(FeedVideo video) {
        // The player stays visible showing the failure text. An embedded full-screen player drops
        // back to mini size first, which fires onMiniPlayer before onError.
        release(false);
        mStatusText.setText("播放失败");
        mStatusText.setVisibility(VISIBLE);
        if (mFullScreen && !mStandalone) {
            setFullScreen(false);
        }
        if (mListener != null) {
            mListener.onError(video);
        }
    }

    /** 停止当前视频；completed 为 true 时清除保存的播放位置，否则保存它 */
    private void release(boolean completed) {
        // With no current video there is nothing to save or unpublish, but playback is still
        // stopped.
        if (mVideo != null) {
            if (completed) {
                // A finished video starts from zero next time, because its saved position is
                // removed.
                SettingsManager.remove(HISTORY_GROUP, POSITION_KEY + mVideo.getId());
            } else if (mPrepared) {
                savePosition();
            }
            ApplicationManager.getInstance().mPlayerPlayingVideosIds.remove(hashCode());
        }
        mPrepared = false;
        mHandler.removeCallbacks(mProgress);
        mVideoView.stopPlayback();
    }

    private void savePosition() {
        SettingsManager.save(HISTORY_GROUP, POSITION_KEY + mVideo.getId(), (long) mVideoView.getCurrentPosition());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores prepare callbacks that arrive after exit has cleared the video.
        if (mVideo == null) {
            return;
        }
        mPrepared = true;
        mStatusText.setVisibility(GONE);
        mSeekBar.setMax(mVideoView.getDuration());
        int position = (int) SettingsManager.getLong(HISTORY_GROUP, POSITION_KEY + mVideo.getId());
        // Resumes only when the stored value is above zero. For example, a video closed at 95000
        // ms reopens at 95000.
        if (position > 0) {
            mVideoView.seekTo(position);
        }
        // After a surface re-prepare the video stays paused if either the user or the host had
        // paused it.
        if (!mUserPaused && !mPaused) {
            mVideoView.start();
        }
        showControls();
        // 表面重建后 VideoView 会再次准备，onPrepare 每个视频只回调一次
        if (!mPrepareNotified) {
            mPrepareNotified = true;
            if (mAutoFullScreen) {
                mAutoFullScreen = false;
                setFullScreen(true);
            }
            if (mListener != null) {
                mListener.onPrepare(mVideo);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Held locally because play and exit replace or clear mVideo before the listener is
        // called.
        FeedVideo done = mVideo;
        if (done == null) {
            return;
        }
        if (mHistory != null) {
            mHistory.setPlayCompleted(true);
            new DbHelper<PlayerHistory, String>().createOrUpdate(mHistory);
        }
        release(true);
        if (mPlaylist != null) {
            // Looks up the finished video by id and stops before the last item, so finishing the
            // last video, or one not in the list, ends playback. Example: with list A, B, C,
            // finishing B plays C without re-showing, and finishing C falls through to onComplete.
            for (int i = 0; i < mPlaylist.size() - 1; i++) {
                if (done.getId() != null && done.getId().equals(mPlaylist.get(i).getId())) {
                    play(mPlaylist.get(i + 1), false);
                    return;
                }
            }
        }
        if (mListener != null) {
            mListener.onComplete(done);
        }
        // Closing also gives the page back its portrait screen and title bar (onPlayerHiden).
        exit(true);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e(TAG, "play error " + what + "/" + extra);
        if (mVideo != null) {
            fail(mVideo);
        }
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls onCompletion.
        return true;
    }

    /** 暂停；没有视频时什么都不做 */
    public void pause() {
        // Set even before prepare, so that onPrepared does not start playback.
        mPaused = true;
        if (mPrepared) {
            savePosition();
            mVideoView.pause();
        }
    }

    /** 继续播放；因次数限制等待的视频在下载应用后（映射被 AlertDownloadApkPage 移除）开始播放，取消则关闭 */
    public void resume() {
        // While blocked, exiting requires a pause in between. A resume with no preceding pause,
        // while the entry is still present, does nothing.
        boolean wasPaused = mPaused;
        mPaused = false;
        if (mBlocked) {
            if (!ApplicationManager.getInstance().mPlayerPlayingVideosIds.containsKey(hashCode())) {
                play(mVideo, true);
            } else if (wasPaused) {
                exit(false);
            }
        } else if (mPrepared && !mUserPaused) {
            mVideoView.start();
        }
    }

    /**
     * 关闭播放器并回调 onPlayerHiden；completed 为 false 时保存播放位置。没有视频时什么都不做。
     */
    public void exit(boolean completed) {
        FeedVideo video = mVideo;
        // A visible player with no current video still closes and reports null to onPlayerHiden.
        if (video == null && getVisibility() != VISIBLE) {
            return;
        }
        release(completed);
        reset();
        if (mListener != null) {
            mListener.onPlayerHiden(video);
        }
    }

    /** 回到未播放的隐藏状态，不回调 */
    private void reset() {
        mVideo = null;
        mPlaylist = null;
        mHistory = null;
        mBlocked = false;
        setLocked(false);
        // Only embedded players restore their size here. The flag is cleared without onMiniPlayer,
        // so the host learns of it only through onPlayerHiden.
        if (mFullScreen && !mStandalone) {
            mFullScreen = false;
            applySize();
        }
        setVisibility(GONE);
    }

    public boolean isLocked() {
        return mLocked;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void miniPlayer() {
        setFullScreen(false);
    }

    public void miniPlayerByOrientationDetector() {
        setFullScreen(false);
    }

    public void fullScreenByOrientationDetector() {
        setFullScreen(true);
    }

    public void hideMediaController() {
        mController.setVisibility(GONE);
    }

    public void hideLockedView() {
        mLockView.setVisibility(GONE);
    }

    private void showControls() {
        mLockView.setVisibility(VISIBLE);
        // While locked only the lock button appears, so the user can still unlock.
        mController.setVisibility(mLocked ? GONE : VISIBLE);
        // Removing before posting keeps a single progress loop and a single pending hide.
        mHandler.removeCallbacks(mProgress);
        mHandler.post(mProgress);
        mHandler.removeCallbacks(mHideControls);
        mHandler.postDelayed(mHideControls, CONTROLLER_TIMEOUT);
    }

    /** 状态先改，再回调 onFullScreen/onMiniPlayer */
    private void setFullScreen(boolean full) {
        // Does nothing when already in the requested state, and refuses full screen while the
        // player is hidden.
        if (mFullScreen == full || (full && getVisibility() != VISIBLE)) {
            return;
        }
        mFullScreen = full;
        applySize();
        if (mListener != null) {
            if (full) {
                mListener.onFullScreen();
            } else {
                mListener.onMiniPlayer();
            }
        }
    }

    /** 嵌入的播放器全屏时自己和父布局都铺满高度，并维护 mFeedPlayerState（0 表示信息流播放器全屏中） */
    private void applySize() {
        mFullBtn.setText(mFullScreen ? "小屏" : "全屏");
        if (mStandalone) {
            return;
        }
        // Shared app-wide: 0 while an embedded player is full screen, 1 otherwise.
        ApplicationManager.getInstance().mFeedPlayerState = mFullScreen ? 0 : 1;
        // The parent may not be a View, and then only this view is resized. Heights are saved only
        // on entering full screen, so leaving restores them.
        View[] views = {this, getParent() instanceof View ? (View) getParent() : null};
        for (int i = 0; i < views.length; i++) {
            ViewGroup.LayoutParams lp = views[i] == null ? null : views[i].getLayoutParams();
            if (lp != null) {
                if (mFullScreen) {
                    mMiniHeights[i] = lp.height;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    lp.height = mMiniHeights[i];
                }
                views[i].setLayoutParams(lp);
            }
        }
    }

    private void setLocked(boolean locked) {
        mLocked = locked;
        mLockView.setText(locked ? "解锁" : "锁定");
        if (!mStandalone) {
            ApplicationManager.getInstance().mFeedPlayerIsLockScreen = locked;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v == this) {
            // A tap hides everything if either the controller or the lock button is showing,
            // otherwise it shows them.
            if (mController.getVisibility() == VISIBLE || mLockView.getVisibility() == VISIBLE) {
                mHideControls.run();
            } else {
                showControls();
            }
            return;
        }
        if (id == R.id.player_lock) {
            setLocked(!mLocked);
        } else if (id == R.id.player_pause) {
            if (mPrepared) {
                // Toggles by the actual playing state. Tapping while playback has stopped starts
                // it and clears mUserPaused.
                mUserPaused = mVideoView.isPlaying();
                if (mUserPaused) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                mPauseBtn.setText(mUserPaused ? "播放" : "暂停");
            }
        } else if (id == R.id.player_download) {
            if (mListener != null) {
                // A video played from the history is downloaded as a plain video: DbHelper stores a
                // row in the table of its class.
                mListener.onDownload(mVideo == null || mVideo.getClass() == FeedVideo.class ? mVideo
                        : FeedVideo.copy(mVideo, new FeedVideo()));
            }
        } else if (id == R.id.player_fullscreen) {
            setFullScreen(!mFullScreen);
        } else if (id == R.id.player_close) {
            exit(false);
            // Returns before showControls because the player is now hidden.
            return;
        }
        // Any other button press restarts the auto-hide timer.
        showControls();
    }
}
