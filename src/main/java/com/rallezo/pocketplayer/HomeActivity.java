/*
 * Hosts the main screen: a sliding left menu with login, offline, settings and recent entries,
 * plus a center area whose fragment any code can swap through a static method. onCreate stores the
 * static instance, shows MeTab, binds views and registers a login broadcast receiver. It then
 * checks free SD card space before asking for updates, and schedules player setup and a download
 * restart. The menu header follows SINA authentication: it shows the avatar and name when
 * authenticated and a login prompt otherwise, switched by initializeViews, the login receiver and
 * the logout dialog. Back presses close the menu first, then shrink a playing feed player, and
 * otherwise need a second press within two seconds to exit.
 */
package com.rallezo.pocketplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseTabsPage;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.pages.feed.MeTab;
import com.rallezo.pocketplayer.pages.history.HistoryPage;
import com.rallezo.pocketplayer.pages.home.HomeLocalOffline;
import com.rallezo.pocketplayer.pages.setting.SettingPage;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.pocketplayer.widget.CustomSlidingMenu;
import com.rallezo.upnews.R;

import io.vov.vitamio.Vitamio;

public class HomeActivity extends BaseTabsPage implements OnClickListener{

	/**
	 * Also returned as the statistics page name by getStatisticsYoumentPageName.
	 */
	private String TAG = "HomeActivity";

	private CustomSlidingMenu mHome_CustomSlidingMenu;

	private View mHomeLeftMenuOffline,mHomeLeftMenuSetting,
			mHomeLeftMenuRecent, mHomeLeftMenuUserLogin;

	private ViewGroup mHomeLeftMenuWrapper, mHomeCenterContentWrapper;
	private LinearLayout mHomeCustomSlidingMenuWarpper;
	
	private ImageView mHomeLeftMenuUserIcon;
	private TextView mHomeLeftMenuUserName;
	/**
	 * Set in onCreate and cleared in onDestroy, and read by replaceCenterContentFm, so that static
	 * call targets the most recently created HomeActivity while it lives.
	 */
	private static HomeActivity mHomeActivity;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives login broadcasts only
	 * while this activity exists.
	 */
	private LoginReceiver mLoginReceiver = new LoginReceiver();
	
	/**
	 * Time in milliseconds of the previous back press that reached the exit check; 0 until then,
	 * so the first press always shows the toast.
	 */
	private long mLastPressedBackKeyTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before the replaceCenterContentFm call below, which does nothing while the static
		// instance is null.
		mHomeActivity = this;
		setContentView(R.layout.page_home);
		// Runs after setContentView so the R.id.mHomeCenterContent container already exists for
		// the transaction.
		replaceCenterContentFm(new MeTab());

		mHome_CustomSlidingMenu = (CustomSlidingMenu) findViewById(R.id.mHome_CustomSlidingMenu);
		mHomeLeftMenuWrapper = (ViewGroup) findViewById(R.id.mHomeLeftMenuWrapper);
		mHomeCenterContentWrapper = (ViewGroup) findViewById(R.id.mHomeCenterContentWrapper);

		// initializeViews needs mHome_CustomSlidingMenu, which is found just above.
		initializeViews();
		registerReceivers();
		checkSDcardMemory();
		initPlayerAndRestartDownload();
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.updateOnlineConfig(this);

		// Re-registers the push alias with the current uid on every resume.
		JPushInterface.setAliasAndTags(this,
				ApplicationManager.getInstance().getUid(), null);
		// 初始化播放位置

		try {
			HHApplication app = (HHApplication) getApplicationContext();
			app.initFeedPlayedViewedRation();
			if (app.getDownloadService() == null) {
				app.bindDownloadService();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		HHApplication.getApkInfo(this);

	}

	private void initPlayerAndRestartDownload() {
		final HHApplication app = (HHApplication) getApplication();
		/**
		 * 如果为Wi-Fi则后台启动
		 */
		if (SettingsManager.getBoolean("setting", "only_wifi_download", true)) {
			app.getTimeConfig(false);
		}
		// 解析视屏地址
		app.getParserVideoServers();

		app.initFeedPlayedViewedRation();

		// Vitamio is set up one second after creation on a separate thread, keeping that work off
		// the main thread; errors are only printed.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Vitamio.initialize(HomeActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}, 1000);

		// After two seconds, the download service is started only if the current network counts as
		// Wi-Fi.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (NetworkStatus.isWifiOnly(HomeActivity.this)) {
					DownloadUtil.startServiceWhileWifiContected(HomeActivity.this);
				}
			}
		}, 2000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The rest of this method resizes the center area for the new orientation.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			Logger.e("onConfig >>>", "landscape");

			mHomeLeftMenuWrapper.setVisibility(View.GONE);
			Logger.e(">>>", "before mHomeCenterContentWrapper  height"
					+ mHomeCenterContentWrapper.getHeight() + ">>>width>"
					+ mHomeCenterContentWrapper.getWidth());
			// Landscape always uses a fixed 1280 by 800 pixel area centered horizontally, whatever
			// the screen size, with the left menu hidden.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					1280, 800);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			mHomeCenterContentWrapper.setLayoutParams(params);
			// getHeight and getWidth still report the old size here, because no layout pass has
			// run since setLayoutParams.
			Logger.e(">>>", "after mHomeCenterContentWrapper  height"
					+ mHomeCenterContentWrapper.getHeight() + ">>>width>"
					+ mHomeCenterContentWrapper.getWidth());
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.e("onConfig >>>", "portrait");
			mHomeLeftMenuWrapper.setVisibility(View.VISIBLE);
			// Portrait uses the current display size, so a 720 by 1280 pixel screen gives 720 by
			// 1280 params, and the left menu is shown again.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					getScreenWidth(), getScreenHeight());
			mHomeCenterContentWrapper.setLayoutParams(params);

		}

		super.onConfigurationChanged(newConfig);
	}
	
	private void registerReceivers(){
		IntentFilter itf = new IntentFilter();
		itf.addAction("com.rallezo.pocketplayer.pages.user.PersonalTab.LoginReceiver");
		registerReceiver(mLoginReceiver, itf);
	}
	
	private void unRegisterReceivers(){
		unregisterReceiver(mLoginReceiver);
	}
	/**
	 * Handles the login broadcast: it shows a toast and refreshes the menu header with the stored
	 * user's avatar and name.
	 */
	class LoginReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			ToastUtil.showShort(HomeActivity.this, "登陆成功,微博视频已同步到订阅动态!");
			setSinaUserLogin();
		}
		
	}
	
	private void initializeViews() {

		mHomeLeftMenuUserLogin = mHome_CustomSlidingMenu
				.findViewById(R.id.mHomeLeftMenuUserLogin);
		
		 // The icon and name views must be found before setSinaUserLogin or setSinaUserLogout run
		 // below, since both write to them.
		 mHomeLeftMenuUserIcon = (ImageView) mHome_CustomSlidingMenu
				 				.findViewById(R.id.mHomeLeftMenuUserIcon);
		 
		 mHomeLeftMenuUserName = (TextView) mHome_CustomSlidingMenu
					.findViewById(R.id.mHomeLeftMenuUserName);
		
		User user = UserDataManager.getUser();

		// A stored user whose SINA authorization is gone is logged out locally. When there is no
		// stored user or the uuid is empty, the header keeps its layout defaults.
		if (user != null && !TextUtils.isEmpty(user.getUuid())) {

			if (!OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
				UserDataManager.logout(this);

				setSinaUserLogout();
			} else {

				setSinaUserLogin();

			}
		}

		mHomeLeftMenuOffline = mHome_CustomSlidingMenu
				.findViewById(R.id.mHomeLeftMenuOffline);

		mHomeLeftMenuSetting = mHome_CustomSlidingMenu
				.findViewById(R.id.mHomeLeftMenuSetting);
		mHomeLeftMenuRecent = mHome_CustomSlidingMenu
				.findViewById(R.id.mHomeLeftMenuRecent);
		mHomeLeftMenuUserLogin.setOnClickListener(this);
		mHomeLeftMenuOffline.setOnClickListener(this);
		mHomeLeftMenuSetting.setOnClickListener(this);
		mHomeLeftMenuRecent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mHomeLeftMenuUserLogin:
			
			// Authenticated users get the logout confirmation; others start SINA OAuth, whose
			// result comes back through onActivityResult.
			if (ShareHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			
				showLogout();

			} else if (!ShareHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
				ShareHelper.oAuthSina(this, null);
				StatisticsYoumentEvent.onEvent(this,
						"feed_click_login_btn");
			}
			break;

		case R.id.mHomeLeftMenuOffline:
			startActivity(new Intent(this, HomeLocalOffline.class));
			break;
		case R.id.mHomeLeftMenuSetting:
			startActivity(new Intent(this, SettingPage.class));
			break;
		case R.id.mHomeLeftMenuRecent:
			startActivity(new Intent(this, HistoryPage.class));
			break;

		default:
			break;
		}

	}
	
	private void checkSDcardMemory() {
		// At more than 100 of free SD card space, as reported by MemoryStatus, the update check
		// runs; otherwise only a warning dialog is shown and no update check happens.
		if (Integer.parseInt(MemoryStatus.getMaxAvailableSdcardSizeM()) > 100) {
			checkUpdate();
		} else {
			checkSDcardDialog = new AlertDialogImpl.Builder(this).setTitle(
					"SD卡空间不足").setMessage("SD卡空间不足,会影响软件更新，请及时清理空间").setPositive(
					getString(R.string.common_ok), new OnClickListener() {
						@Override
						public void onClick(View v) {
							checkSDcardDialog.dismiss();
						}
					}).show();
		}
	}

	
	private AlertDialogImpl checkSDcardDialog;
	/**
	 * 检测软件版本更新资讯
	 */
	private void checkUpdate() {
		// Each of the three statuses in the switch shows its own short toast; any other status
		// does nothing.
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				case 5:
					Toast.makeText(HomeActivity.this, "已开始更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(HomeActivity.this, "以后再说",
							Toast.LENGTH_SHORT).show();
					break;
				case 7:
					Toast.makeText(HomeActivity.this, "忽略更新",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	/**静态方法可以全局调用更替HomeActivity内的Fragment*/
	public static void replaceCenterContentFm(Fragment originFm) {
		if (mHomeActivity != null) {
			// commitAllowingStateLoss does not throw when called after the activity has saved its
			// state, but then the change can be lost on restore.
			mHomeActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.mHomeCenterContent, originFm).commitAllowingStateLoss();
		}
	}

	/**
	 * Held in a field so the button listeners can dismiss the dialog that show() returned.
	 */
	AlertDialogImpl dialog;

	private void showLogout() {

		dialog = new AlertDialogImpl.Builder(this).setTitle("退出登录")
				.setMessage("确定要退出登陆吗？")
				.setPositive(getString(R.string.common_ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logout order: re-set the push alias, log the event, remove the SINA
						// share authorization, clear local user data, then reset the header.
						JPushInterface.setAliasAndTags(HomeActivity.this,
								ApplicationManager.getInstance().getUid(), null);
						StatisticsYoumentEvent.onEvent(HomeActivity.this,
								"feed_click_logout_btn");
						ShareHelper.deleteShareSina(HomeActivity.this);
						UserDataManager.logout(HomeActivity.this);

						setSinaUserLogout();
						dialog.dismiss();
					}
				}).setNegative(getString(R.string.common_cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}).show();
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
	}
	
	private void setSinaUserLogin(){
		User user = UserDataManager.getUser();
		 
    	// The avatar request uses the view's current width and height, with default_user_avatar as
    	// the fallback image and a 45 dip value converted to pixels.
    	ImageUtil.setImageView(this, mHomeLeftMenuUserIcon, user
				.getAvatar(), mHomeLeftMenuUserIcon.getWidth(),
				mHomeLeftMenuUserIcon.getHeight(),
				R.drawable.default_user_avatar, ImageUtil.dip2px(this, 45), false,
				true);
    		 
    	mHomeLeftMenuUserName
    			.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    	mHomeLeftMenuUserName.setText(user.getName());
	}
	
	private void setSinaUserLogout(){
		mHomeLeftMenuUserIcon.setImageResource(R.drawable.web_login);
		mHomeLeftMenuUserName.setText("微博登陆");
		mHomeLeftMenuUserName
				.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}
	
	public void closeLeftMenu() {
		this.mHome_CustomSlidingMenu.closeLeftMenu();
	}

	public void toggleLeftMenu() {
		this.mHome_CustomSlidingMenu.toggle();
	}
	
	@Override
	public void onBackPressed() {
		// An open menu takes the first back press and nothing else happens on that press.
		if (mHome_CustomSlidingMenu.isOpen()) {
			mHome_CustomSlidingMenu.closeLeftMenu();

		} else {
			// 0: feed player is playing
			if(ApplicationManager.getInstance().mFeedPlayerState == 0){
				// While the feed player is playing, back never exits. When the screen is not
				// locked, it sends the resize broadcast; otherwise it does nothing.
				if(!ApplicationManager.getInstance().mFeedPlayerIsLockScreen){
					sendBroadcast(new Intent("com.rallezo.pocketplayer.intent.resmall_size"));
				}
				return;
			}
			long pressedBackKeyTime = System.currentTimeMillis();
			// Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
			// is 1500 ms later and finishes the activity, while one at 12500 ms shows the toast
			// again.
			if(pressedBackKeyTime - mLastPressedBackKeyTime < 2000){
				finish();
			}else{
				ToastUtil.showToastWithIcon(this, R.string.press_back_again_exit, R.drawable.release_time_logo);
			}
			// Updated on every press, so each new toast restarts the two-second window.
			mLastPressedBackKeyTime = pressedBackKeyTime;
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceivers();
		// Cleared only if it still points to this instance, so a newer HomeActivity keeps its
		// reference when an older one is destroyed.
		if (mHomeActivity == this) {
			mHomeActivity = null;
		}
	}
	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The SSO handler is looked up by request code; a null result means the activity result
		// did not come from a SINA sign-in, so it is ignored.
		UMSsoHandler ssoHandler = ShareHelper.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	private int getScreenWidth(){
		
		return getDisplayMetrics().widthPixels;
	}
	
	private int getScreenHeight(){
		return getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Fills a new DisplayMetrics from the default display, so the sizes match the current
	 * orientation.
	 */
	private DisplayMetrics getDisplayMetrics(){
		WindowManager mManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		mManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}

}
