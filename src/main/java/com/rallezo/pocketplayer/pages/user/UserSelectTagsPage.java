/*
 * Fetches tag categories for the user's gender, lets the user pick tags, and on completion submits
 * the picks and plays a timed sequence naming each picked tag before opening HomeActivity. The
 * list and its adapter share one mTagCategories instance, so loadData refills it in place and then
 * only notifies the adapter. The complete button stays hidden until the fetch ends, and
 * onSelecetdSizeChanged enables it against the server's minimum. mShowIndex drives the handler
 * sequence, and startMain resets it.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallezo.pocketplayer.HomeActivity;
import com.rallezo.pocketplayer.actions.tag.GetFirstTagsAciont;
import com.rallezo.pocketplayer.actions.tag.SubChannelByTagsAciont;
import com.rallezo.pocketplayer.common.DebugMode;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.tag.FirstTagsCategoryResult;
import com.rallezo.pocketplayer.entitys.tag.TagCategory;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSelectTagsPage extends BasePage implements View.OnClickListener {

	private TextView mBackBtn;
	private ListView mListView;
	private UserSelectTagAdapter mAdapter;
	private final String TAG = "UserSelectTagsPage";

	private String userGender = "male";// 用户性别

	private Button mComplateBtn;

	private List<TagCategory> mTagCategories = new ArrayList<TagCategory>();
	/**
	 * Minimum number of tags that must be picked; it is replaced by the server's value when the
	 * fetch returns a result, and otherwise stays 1.
	 */
	private int mLimitSelect = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_select_tags);
		String gender = getIntent().getStringExtra("gender");
		// Any value other than exactly "female" or "male", including null or empty, falls back to
		// "male", so the colour and button branches in initView only ever see these two.
		if (TextUtils.isEmpty(gender)
				|| (!gender.equals("female") && !gender
						.equals("male")))
			gender = "male";
		userGender = gender;
		initView();
		loadData();
	}

	private void initView() {
		mBackBtn = (TextView) findViewById(R.id.backBtn);
		mBackBtn.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.tags_list_view);
		// The adapter keeps the same list object that loadData later clears and refills, so the
		// list is never reassigned.
		mAdapter = new UserSelectTagAdapter(UserSelectTagsPage.this,
				mTagCategories);
		mListView.setAdapter(mAdapter);

		mComplateBtn = (Button) findViewById(R.id.complateBtn);
		// Hidden and disabled until the tag fetch completes; loadData shows it and
		// onSelecetdSizeChanged enables it.
		mComplateBtn.setVisibility(View.GONE);
		mComplateBtn.setEnabled(false);
		mComplateBtn.setOnClickListener(this);

		if ("male".equals(userGender)) {
			mComplateBtn
					.setBackgroundResource(R.drawable.first_select_tag_male_complate_btn_sec);
			mGenderColor = Color.parseColor("#3a95dd");
		} else {
			mComplateBtn
					.setBackgroundResource(R.drawable.first_select_tag_female_complate_btn_sec);
			mGenderColor = Color.parseColor("#f3637d");
		}
		mShowChannelNameProcessView = findViewById(R.id.show_channelname_process);
		mShowChannelNameProcessChannelNameView = (TextView) findViewById(R.id.channelsName);
		initOnSubmitTagsHandler();
	}

	/* 以下方法是处理频道名称的一些处理 */
	private int mGenderColor = 0xff0000ff;
	private View mShowChannelNameProcessView;
	private TextView mShowChannelNameProcessChannelNameView;
	private Handler mShowChannelNameHandler;
	private static final int SHOW_CHANNEL_NAME = 1;
	private int mShowIndex = 0;

	private void initOnSubmitTagsHandler() {
		// Each SHOW_CHANNEL_NAME message shows one step and schedules the next. With two picked
		// tags, index 0 shows the first tag and waits 500 ms, and index 1 shows the second and
		// waits 500 ms. Index 2 shows the closing notice and waits 1000 ms, and index 3 calls
		// startMain, about two seconds in all.
		mShowChannelNameHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case SHOW_CHANNEL_NAME:
					// The picked tags are read again on each message, so each step follows the
					// adapter's selection at that moment.
					String[] tags = mAdapter.getSelectedTag().toArray(
							new String[0]);
					if (mShowIndex < tags.length) {
						String channelName = tags[mShowIndex];
						String text = getString(
								R.string.show_channels_name_process,
								channelName);
						SpannableString msp = new SpannableString(text);
						// The span covers the first occurrence of the tag name in the formatted
						// string, which gets the gender colour and bold.
						int start = text.indexOf(channelName);
						int end = start + channelName.length();
						msp.setSpan(new ForegroundColorSpan(mGenderColor),
								start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						msp.setSpan(new StyleSpan(Typeface.BOLD), start, end,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mShowChannelNameProcessChannelNameView.setText(msp);
					} else if (mShowIndex == tags.length) {
						// The closing notice is coloured and bolded over its whole length, unlike
						// the tag steps, which style only the name.
						SpannableString msp = new SpannableString(
								"正在为您准备第一个视频...");
						msp.setSpan(new ForegroundColorSpan(mGenderColor), 0,
								msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						msp.setSpan(new StyleSpan(Typeface.BOLD), 0,
								msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mShowChannelNameProcessChannelNameView.setText(msp);
					}
					Message message = obtainMessage(SHOW_CHANNEL_NAME);
					// Show each selected tag, then a final notice, before opening the main page
					if (mShowIndex <= tags.length) {
						int time = 500;
						if (mShowIndex == tags.length) {
							time = 1000;
						}
						mShowIndex++;
						sendMessageDelayed(message, time);
					} else {
						startMain();
					}
					break;
				}
			};
		};
	}

	private void startMain() {
		Intent intent = new Intent(UserSelectTagsPage.this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		// Reset so that any later sequence begins again from the first tag.
		mShowIndex = 0;
		finish();
	}

	private void loadData() {
		// The gender is the only request parameter, so the categories depend on the value
		// normalized in onCreate.
		HashMap<String, Object> parmars = new HashMap<String, Object>();
		parmars.put("gender", userGender);
		ActionController.post(this, GetFirstTagsAciont.class, parmars,
				new GetFirstTagsAciont.IGetFirstTagsAciontListener() {

					@Override
					public void onFail(int msgStringId, String errCode,
							String errorMsg, String module,
							String method) {
						// On failure the user is told, the dialog is hidden and, after one second,
						// the guide is skipped by opening the main page.
						ToastUtil
								.showByMainThreadHander(UserSelectTagsPage.this,
										mHandler, "获取推荐订阅失败,下次打开时获取!",
										Toast.LENGTH_SHORT);
						UserSelectTagsPage.this.hiddenCustomProgressDialog(UserSelectTagsPage.this);
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								startMain();
							}
						}, 1000);
					}

					@Override
					public void onStart() {
						showCustomProgressDialog(UserSelectTagsPage.this);
					}

					@Override
					public void onFinish(
							final FirstTagsCategoryResult categoriesResult) {
						hiddenCustomProgressDialog(UserSelectTagsPage.this);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Cleared even when the result is null; a null result then leaves
								// an empty list and the button shown but still disabled, because
								// onSelecetdSizeChanged is not called.
								mTagCategories.clear();

								if (categoriesResult != null) {
									Logger.d(TAG,
											"onFinish == "
													+ (categoriesResult.getData() != null ? categoriesResult
															.getData().size() : 0));
									if (DebugMode.debug && categoriesResult.getData() != null) {
										for (TagCategory tag : categoriesResult
												.getData()) {
											if (tag != null)
												Logger.d(TAG, tag.toString());
										}
									}
									if (categoriesResult != null
											&& categoriesResult.getData() != null)
										mTagCategories.addAll(categoriesResult
												.getData());
									// The minimum is taken from the result before the button state
									// is recomputed with the current selection count.
									mLimitSelect = categoriesResult.getMin();
									onSelecetdSizeChanged(mAdapter
											.getSelectedTag().size());
								}
								mAdapter.notifyDataSetChanged();
								mComplateBtn.setVisibility(View.VISIBLE);
							}
						});
					}
				}, true);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.backBtn) {
			finish();
		} else if (vid == R.id.complateBtn && mShowChannelNameProcessView.getVisibility() != View.VISIBLE) {
			// A second tap while the sequence shows starts no second one.
			mShowChannelNameProcessView.setVisibility(View.VISIBLE);
			// Tags are posted before the sequence starts, and the sequence does not depend on the
			// post's outcome.
			submitTags();
			mShowChannelNameHandler.sendEmptyMessage(SHOW_CHANNEL_NAME);
		}
	}

	public void submitTags() {
		try {
			HashMap<String, Object> params;
			params = new HashMap<String, Object>();
			params.put("tagList", mAdapter.getSelectedTag());
			// No listener is passed, so the outcome of the post is not observed here.
			ActionController.post(this, SubChannelByTagsAciont.class, params,
					null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Saved after the try, so the guide flag is set even when building or posting the request
		// throws; WelcomePage reads this flag to choose its route on later launches.
		SettingsManager.save("guide", "guide_key_first_tag_category", true);
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return "UserSelectTagsPage";
	}

	public void onSelecetdSizeChanged(int size) {
		// The button enables once size reaches mLimitSelect: a limit of 3 needs size > 2, while a
		// limit of 0 or less needs at least one tag.
		boolean enable = size > (mLimitSelect > 0 ? mLimitSelect - 1 : 0);
		mComplateBtn.setEnabled(enable);
		// When disabled, the label is formatted with the limit itself, not with the count still
		// missing.
		mComplateBtn
				.setText(enable ? getString(R.string.common_complate)
						: getString(R.string.limit_select_size, mLimitSelect));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
