/*
 * Share picker that reads a FeedVideo from the launching intent and offers four share targets on
 * the base page's buttons. Each button handler logs statistics only when the source tag equals
 * FROM_FEED, shares through ShareHelper and records its platform in mPlatform.
 * onWindowFocusChanged closes the page once focus is lost while that platform is authenticated.
 * onActivityResult forwards results to the SSO handler registered for the request code, so an
 * authorization started from the Sina button can complete.
 */
package com.rallezo.pocketplayer.pages.share;

import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSsoHandler;
import com.rallezo.pocketplayer.common.base.BaseOptionPage;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.upnews.R;

public class ShareMaskPage extends BaseOptionPage {

	private String TAG = "ShareMaskPage";
	public static final String INTENT_KEY_BASEDATA = "data";
	public static final String INTENT_KEY_FROM_PAGE = "key_from_page";
	public static final String ACTION = "action";
	public static final String FROM_FEED = "from_feed";

	private String mResourceId = "";
	private String mChannelId = "";
	private String mImagePath = "";
	private String mText = " ";
	private SHARE_MEDIA mPlatform;
	private String mFromPage;

	private FeedVideo feedVideo;

	@Override
	protected void initView() {
		super.initView();

		final Intent intent = getIntent();

		// The intent must carry a FeedVideo under INTENT_KEY_BASEDATA; it is dereferenced right
		// away, so a missing extra fails here.
		feedVideo = (FeedVideo) intent.getSerializableExtra(INTENT_KEY_BASEDATA);
		mFromPage = intent.getStringExtra(INTENT_KEY_FROM_PAGE);
		mChannelId = String.valueOf(feedVideo.getChannelId());
		mResourceId = feedVideo.getId();
		mText = feedVideo.getResourceName();
		mImagePath = ImageUtil.getImageUrl(feedVideo.getResourceImageId(), 80, 100, 100);

		button0.setText(R.string.share_to_weixin_friend);
		button1.setText(R.string.share_to_weixin_circle);
		button2.setText(R.string.share_to_sina);
		button3.setText(R.string.share_to_renren);
	}

	private void statisticsEvent(SHARE_MEDIA shareMedia) {
		// A generic share-click event is logged for every call, followed by one platform-specific
		// event for the four known platforms.
		StatisticsYoumentEvent.onEvent(this, "feed_footer_click_share");

		if (SHARE_MEDIA.SINA.equals(shareMedia)) {
			StatisticsYoumentEvent.onEvent(this, "share_to_sina_feed");
		} else if (SHARE_MEDIA.RENREN.equals(shareMedia)) {
			StatisticsYoumentEvent.onEvent(this, "share_to_renren_feed");
		} else if (SHARE_MEDIA.WEIXIN.equals(shareMedia)) {
			StatisticsYoumentEvent.onEvent(this, "share_to_weixin_friend_feed");
		} else if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(shareMedia)) {
			StatisticsYoumentEvent.onEvent(this, "share_to_weixin_circle_feed");
		}
	}

	@Override
	protected void onButton0Click() {

		// Statistics are recorded only when the caller passed FROM_FEED as the source page; the
		// share itself happens either way.
		if (!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED)) {
			statisticsEvent(SHARE_MEDIA.WEIXIN);
		}

		ShareHelper.shareToWeiXin(this, feedVideo, false);
		mPlatform = SHARE_MEDIA.WEIXIN;
	}

	@Override
	protected void onButton1Click() {

		if (!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED)) {
			statisticsEvent(SHARE_MEDIA.WEIXIN_CIRCLE);
		}

		ShareHelper.shareToWeiXin(this, feedVideo, true);
		mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
	}

	@Override
	protected void onButton2Click() {

		if (!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED)) {
			statisticsEvent(SHARE_MEDIA.SINA);
		}
        
        // Without an existing Sina authorization the page starts OAuth with the same video instead
        // of sharing directly.
        if (ShareHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
    		ShareHelper.shareSina(this, feedVideo);	
		} else {
			ShareHelper.oAuthSina(this, feedVideo);
		}
		// Recorded whether or not the share or OAuth call succeeded; onWindowFocusChanged uses it
		// to decide when to close.
		mPlatform = SHARE_MEDIA.SINA;
	}

	@Override
	protected void onButton3Click() {

		if (!TextUtils.isEmpty(mFromPage) && mFromPage.equals(FROM_FEED)) {
			statisticsEvent(SHARE_MEDIA.RENREN);
		}

		ShareHelper.shareToRenRen(this, feedVideo);
		mPlatform = SHARE_MEDIA.RENREN;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing focus alone is not enough; the page closes only if the last chosen platform
		// reports as authenticated.
		if (!hasFocus && ShareHelper.isAuthenticated(this, mPlatform)) {
			finish();
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null handler means no SSO handler is registered for this request code, and the result
		// is left to the base class call above.
		UMSsoHandler ssoHandler = ShareHelper.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
