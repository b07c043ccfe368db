/*
 * Queues videos for download after a per-channel daily limit check on plays plus downloads. A
 * video that passes gets a download history entry and, if it is not in the database yet, is stored
 * as not started and its id is handed to the application's download service. Videos already stored
 * only get a toast, and a video over the limit opens the APK download page instead.
 * canContinuePlayOrDownload counts today's play and download history for the video's channel.
 */
package com.rallezo.pocketplayer.utils;

import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.DownloadHistory;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.payment.AlertDownloadApkPage;
import com.rallezo.pocketplayer.services.download.IDownloadService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DownloadUtil {
	/**
	 * Stops at the first video that fails, yet returns true in every case, including a null or
	 * empty list.
	 */
	public static boolean download(Context mContext,List<FeedVideo> videos) {
		if (null != videos && !videos.isEmpty()) {
			// 遇到第一个失败即停止
			for (FeedVideo v:videos) {
				if (!download(mContext,v))
					break;
			}
		}
		
		return true;
	}

	// 下载方法
	public static boolean download(Context mContext,
			FeedVideo videoResource) {
		if (null == videoResource) {
			ToastUtil.showShort(mContext, "无法获取视频信息!");
			return false;
		}
        // Records an analytics event by video class only; it does not affect the result.
        switch (videoResource.getVideoClassEmun()){
            case SHORT_VIDEO:
                StatisticsYoumentEvent.onEvent(mContext, "shortvideo__channel_detail_download_count");
                break;
            case TV:
                StatisticsYoumentEvent.onEvent(mContext, "tv_channel_detail_download_count");
                break;
            case MOVIE:
                StatisticsYoumentEvent.onEvent(mContext, "movie__channel_detail_download_count");
                break;
            case VARIETY_SHOWS:
                StatisticsYoumentEvent.onEvent(mContext, "varietyshow__channel_detail_download_count");
                break;
            default:
                break;
        }
		// 检查是否达到下载播放次数限制
		if (canContinuePlayOrDownload(videoResource)) {
			//添加到下载历史记录
			addDownloadHistory(videoResource);
			StatisticsYoumentEvent.onEvent(mContext, "click_download");

			DbHelper<FeedVideo,String> videoResourceDb = new DbHelper<FeedVideo,String>();
			// 检查数据库中是否已存储此下载条目
			FeedVideo isDonwload = videoResourceDb.query(FeedVideo.class, videoResource.getId());
			// 如果已存在，则检查是否已下载完
			if (null != isDonwload) {
				if (FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE == isDonwload.getDownloadStatus()) {
					ToastUtil.showShort(mContext, "该视频已被下载完成,请在已下载列表中查看");
				}else {
					ToastUtil.showShort(mContext, "该视频已下载下载列表中");
				}
			}else {
				// The new entry is stored before the service call, so it stays in the database
				// even if that call throws, and a retry then reports it as already in the download
				// list.
				videoResource.setDownloadStatus(FeedVideo.DownloadStatus.DWONLOAD_NOSTARTED);
				videoResourceDb.create(videoResource);
				ToastUtil.showShort(mContext,
						"已添加到下载列表,并开始下载");
				List<String> startResourceIds = new ArrayList<String>();
				startResourceIds.add(videoResource.getId());
				try {
					IDownloadService service = ((HHApplication)mContext.getApplicationContext()).getDownloadService();
                    service.addDownloadItems(startResourceIds);
				} catch (Exception e) {
					ToastUtil.showShort(mContext, "无法启动下载，请重试!"+e.toString());
                    return false;
				}
			}
			return true;
		}else {
			startApkDownloadPage(mContext,videoResource.getId());
			return false;
		}
	}

	/**
	 * Starts the download service with a wifi_Connection extra instead of the auto extra the
	 * alarms use.
	 */
	public static void startServiceWhileWifiContected(Context context){
		Intent downloadServiceIntent = new Intent("com.newplayer.app.downloadservice");
		downloadServiceIntent.putExtra("wifi_Connection", true);
	    context.startService(downloadServiceIntent);
	}
	private static void addDownloadHistory(FeedVideo video) {
		if (null != video) {
			DownloadHistory mHistory = DownloadHistory.newInstance(video);
			// __modifyTime is the field canContinuePlayOrDownload filters on, so this entry counts
			// toward today.
			mHistory.set__modifyTime(System.currentTimeMillis());
			DbHelper<DownloadHistory,String> db= new DbHelper<DownloadHistory,String>();
			db.createOrUpdate(mHistory);
		}
	}

	/**
	 * 
	 * @param video ,要播放或下载的视频
	 */
	public  static boolean canContinuePlayOrDownload(FeedVideo video) {
	    // No APK info, no channel, or a negative limit all mean no limit applies.
	    if (ApplicationManager.getInstance().mApkInfo == null)
            return true;
		FeedChannel channel = video.getChannel();
		if (null == channel) {
			return true;
		}else if(channel.getLimit() <= -1){
		    return true;
		}

		//当天已记录过则不再限制
		long dayOfYearFromSetting = SettingsManager.getLong("setting","DOWNLOAD_VERSION");
		long dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (dayOfYear == dayOfYearFromSetting){
			return true;
		}

		DbHelper<PlayerHistory,String> playerHistoryDb =
				new DbHelper<PlayerHistory,String>();

		DbHelper<DownloadHistory,String> downloadHistoryDb =
				new DbHelper<DownloadHistory,String>();
		//查询今天的时间
		Calendar curDay = Calendar.getInstance();
		curDay.set(Calendar.HOUR_OF_DAY,0);
		curDay.set(Calendar.MINUTE,0);
		curDay.set(Calendar.SECOND,0);
		curDay.set(Calendar.MILLISECOND, 0);
		//查询第二天的时间
		Calendar tommorrow = Calendar.getInstance();
		tommorrow.setTimeInMillis(curDay.getTimeInMillis());
		// A lenient Calendar rolls day 366 or 367 into the next year, so the window is midnight
		// today to midnight tomorrow.
		tommorrow.set(Calendar.DAY_OF_YEAR,curDay.get(Calendar.DAY_OF_YEAR) + 1);

		HashMap<String,Object> fields = new HashMap<String,Object>();
		fields.put("channelId", channel.getId());
        List<PlayerHistory> playedHistory =
        		playerHistoryDb.queryForAll(PlayerHistory.class, fields,
        				"__modifyTime", curDay.getTimeInMillis(),tommorrow.getTimeInMillis(),channel.getLimit()+1);
        List<DownloadHistory> downloadHistory = 
        		downloadHistoryDb.queryForAll(DownloadHistory.class,fields,
        				"__modifyTime",curDay.getTimeInMillis(),tommorrow.getTimeInMillis(),channel.getLimit()+1);
		// If either query returns null, the video is allowed.
		if (null == playedHistory || null == downloadHistory) {
			return true;
		}
		
		String videoId = video.getId();
		//去除重复播放
		int dConnt = downloadHistory.size();
		// Download entries are only scanned inside this loop, so with no play history today
		// neither the repeat check nor the pairing runs on them.
		for (PlayerHistory pHistory:playedHistory) {
			//如果有重复播放，可以播放
			if (pHistory.getId().equals(videoId)) {
				return true;
			}
			for (DownloadHistory dHistory:downloadHistory) {
				//如果有重复下载，可以下载
				if (dHistory.getId().equals(videoId)) {
					return true;
				}
				//播放历史与下载历史中的同一视频只计一次
				if (pHistory.getId() != null && pHistory.getId().equals(dHistory.getId()) && dConnt>1) {
					dConnt--;
				}
			}
		}

		// Example with limit 3: two plays and two downloads, one of them the same video as a play,
		// give 2 + 1 = 3, which is allowed; three downloads with no overlap give 5 > 3, which is
		// refused.
		if (playedHistory.size() + dConnt > channel.getLimit()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Opens AlertDownloadApkPage and passes the refused video's id under the key "VIDEOID".
	 */
	public static void startApkDownloadPage(Context context,String videoId){
		Intent intent = new Intent(context,AlertDownloadApkPage.class);
		intent.putExtra("VIDEOID",videoId);
		context.startActivity(intent);
	}
}
