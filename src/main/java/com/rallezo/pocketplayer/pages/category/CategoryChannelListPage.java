/*
 * Shows the channels of one category, named and identified by intent extras, in a pull-to-refresh
 * list that loads them in pages of 18. onCreate builds the views and reads the category id before
 * the first loadData, which posts a FeedChannelByCategoryAction request for the current page
 * index. Reaching the last row asks for the next page when no request is running, and pulling down
 * resets the index to 0 so the next answer replaces the rows. Answers are applied through
 * mHandler, which appends to mFeedChannels, advances the index and closes the refresh header.
 */
package com.rallezo.pocketplayer.pages.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.actions.chanage.FeedChannelByCategoryAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseFragmentPage;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryChannelListPage extends BaseFragmentPage implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Returned as the statistics page name.
	 */
	private String TAG = "CategoryChannelListPage";

	/**
	 * Filled page by page, and cleared only when a non-empty page 0 is accepted.
	 */
	private List<FeedChannel> mFeedChannels = new ArrayList<FeedChannel>(); // 频道数据

	public static final String CATEGORY_ID_KEY = "category_id_key";
	public static final String CATEGORY_NAME_KEY = "category_name_key";

	private String mCategoryId; // 分类ID

	private ListView mListView;

	private TextView mTitle;

	/**
	 * True from the start of loadData until onFinish or onFail; the last-item listener checks it
	 * so that scrolling does not start a second request.
	 */
	private boolean isLoading = false;

	/**
	 * Index of the next page to request; it grows by one for each accepted non-empty page and is
	 * reset to 0 by a pull-to-refresh.
	 */
	private int mPageIndex = 0;

	private CategoryChannelListAdapter mAdapter; // 用于绑定data

	private PullToRefreshListView mChanelListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_channels);
		// initView must run first, because it creates the adapter and reads mCategoryId, which
		// loadData sends.
		initView();
		loadData();
	}

	/**
	 * Called from onCreate, the last-item listener and the refresh listener; each call sends one
	 * request for the index held at call time.
	 */
	private synchronized void loadData() {
		isLoading = true;
		// The page this request asks for; an answer that arrives after a refresh reset the index
		// is not shown.
		final int pageIndex = mPageIndex;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("categoryid_key", mCategoryId);
		// Offset of the first channel asked for, at 18 per page: index 0 asks from 0, and index 2
		// asks from 36.
		params.put("start", pageIndex * 18);

		ActionController.post(CategoryChannelListPage.this,
				FeedChannelByCategoryAction.class, params,
				new FeedChannelByCategoryAction.IChannelsByCategoryListener() {

					@Override
					public void onFail(int msgStringId, String errCode,
							String errorMsg, String module,
							String method) {
						// A failure leaves mPageIndex unchanged, so the next scroll asks for the
						// same page again.
						showToast(msgStringId);
						isLoading = false;
						hiddenCustomProgressDialog(CategoryChannelListPage.this);
						// A failed pull closes its refresh header too.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mChanelListView.onRefreshComplete();
							}
						});
					}

					@Override
					public void onStart() {
						showCustomProgressDialog(CategoryChannelListPage.this);
					}

					@Override
					public void onFinish(final List<FeedChannel> listChannel) {
						isLoading = false;

						mHandler.post(new Runnable() {

							@Override
							public void run() {

								if (listChannel != null
										&& !listChannel.isEmpty() && pageIndex == mPageIndex) {

									// A fresh first page, from start-up or a refresh, replaces the
									// old rows instead of adding to them.
									if (mPageIndex == 0) {
										mFeedChannels.clear();
									}
									// Advanced only for a non-empty current answer, so an empty
									// page leaves the index unchanged and the same page is asked
									// for at the next scroll.
									mPageIndex++;

									mFeedChannels.addAll(listChannel);
									mAdapter.notifyDataSetChanged();
								}
								// Runs for every answer, accepted or not, so the pull header does
								// not stay open.
								mChanelListView.onRefreshComplete();
							}
						});
						hiddenCustomProgressDialog(CategoryChannelListPage.this);
					}

				}, true);

	}

	private void initView() {

		findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.left_image_btn);
		mChanelListView = (PullToRefreshListView) findViewById(R.id.category_channel_list);
		mAdapter = new CategoryChannelListAdapter(CategoryChannelListPage.this,
				mFeedChannels);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setOnClickListener(CategoryChannelListPage.this);
		leftBtn.setOnClickListener(CategoryChannelListPage.this);
		leftBtn.setVisibility(View.VISIBLE);
		// Only a pull from the top is enabled; further pages come from the last-item listener, not
		// from a bottom pull.
		mChanelListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 下拉刷新
		mChanelListView.setScrollingWhileRefreshingEnabled(true);

		mChanelListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!isLoading) {
					loadData();
				}
			}
		});
		mChanelListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting before loadData makes the request ask for start 0, and any answer
				// still pending for a later page then fails the index check.
				mPageIndex = 0;
				Logger.e("", "---------");
				loadData();
			}
		});

		mListView = mChanelListView.getRefreshableView();
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setDrawSelectorOnTop(false);
		mListView.setOnItemClickListener(CategoryChannelListPage.this);
		mListView.setAdapter(mAdapter);

		mTitle.setOnClickListener(CategoryChannelListPage.this);

		Intent intent = getIntent();
		String title = intent.getStringExtra(CATEGORY_NAME_KEY);
		mTitle.setText(title);

		mCategoryId = intent.getStringExtra(CATEGORY_ID_KEY);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 is taken as a header, so adapter items start at list position 1; position 3
		// reads item 2.
		if (position < 1) { // headerView
			return;
		}

		// Any exception while reading or opening the row is printed, and the tap is ignored.
		try {
			FeedChannel channel = mAdapter.getItem(position - 1);

			if (channel != null) {
				ChannelHelper.openChannelDetailPage(this, channel,
						"categoryChannelList");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.left_image_btn:
			finish();
			break;

		case R.id.title:
			// Tapping the title jumps the list back to its first row.
			mListView.setSelection(0);
			break;
		default:
			break;
		}

	}

	@Override
	public String getStatisticsYoumentPageName() {

		return TAG;
	}
}
