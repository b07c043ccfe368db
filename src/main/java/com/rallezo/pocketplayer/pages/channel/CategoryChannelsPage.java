/*
 * Shows the channels of one category in a pull-to-refresh grid, 18 per request, using the same
 * request flow as the list page. initViews reads the title and category id from the intent and
 * sets the refresh, last-item and click listeners, and then loadData sends the current page index.
 * The column count and the adapter are set only when a non-empty first page arrives, using the
 * VideoClass of its first non-null channel. Later pages are appended to mChannels, the same list
 * the adapter reads, and a tap opens the tapped channel's detail page.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rallezo.pocketplayer.actions.chanage.FeedChannelByCategoryAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryChannelsPage extends BasePage implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Returned as the statistics page name.
     */
    private String TAG = "CategoryChannelsPage";
    /**
     * Built again for each accepted first page, so a refresh creates a new one with the video
     * class of the new answer.
     */
    private CategoryChannelGridAdapter mAdapter;
    private PullToRefreshGridView mPullRefreshGridView;// 下拉刷新的gridview
    private TextView mTitle;// 标题
    private ImageButton mLeftImageBtn;//返回按钮
    private GridView mGridView;
    /**
     * Handed to the adapter, which keeps this same list, so clearing and adding here is what the
     * grid shows after notifyDataSetChanged.
     */
    private List<FeedChannel> mChannels = new ArrayList<FeedChannel>();
    private String mCategoryId;// 分类ID
    /**
     * Index of the next page; it advances for each accepted non-empty page and is reset to 0 by a
     * pull-to-refresh.
     */
    private int mPageIndex = 0;
    /**
     * Set while a request runs, so the last-item listener does not stack requests.
     */
    private boolean isLoading = false;
    public static final String CATEGORY_NAME_KEY = "category_name_key";
    public static final String CATEGORY_ID_KEY = "category_id_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_channels_grid);
        initViews();
        // Must follow initViews, which sets mCategoryId and mPullRefreshGridView, both used by the
        // request and its callbacks.
        loadData();
    }

    private void initViews() {
        findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
        mLeftImageBtn = (ImageButton) findViewById(R.id.left_image_btn);
        mLeftImageBtn.setOnClickListener(CategoryChannelsPage.this);
        mLeftImageBtn.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setOnClickListener(CategoryChannelsPage.this);
        Intent intent = getIntent();
        String title = intent.getStringExtra(CATEGORY_NAME_KEY);
        mTitle.setText(title);
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.categorychannels_refresh_grid);
        mGridView = mPullRefreshGridView.getRefreshableView();
        // Only a pull from the top refreshes; further pages come from the last-item listener.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Reset before loading, so the request asks for start 0, and a pending answer for
                // an older index is dropped by the pageIndex check.
                mPageIndex = 0;
                loadData();
            }
        });
        mPullRefreshGridView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // The index advances when a page arrives, so a failed page is asked for
                        // again and the third page (index 2) asks for start 36.
                        if (!isLoading) {
                            loadData();
                        }
                    }
                });
        // Read after the listeners are set, but still before onCreate calls loadData.
        mCategoryId = intent.getStringExtra(CATEGORY_ID_KEY);
    }

    private void loadData() {
        isLoading = true;
        // The page this request asks for; an answer that arrives after a refresh reset the index
        // is not shown.
        final int pageIndex = mPageIndex;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("categoryid_key", mCategoryId);
        // Offset of the page's first channel: index 0 asks from 0, and index 1 asks from 18.
        params.put("start", pageIndex * 18);

        ActionController.post(CategoryChannelsPage.this,
                FeedChannelByCategoryAction.class, params,
                new FeedChannelByCategoryAction.IChannelsByCategoryListener() {

                    @Override
                    public void onFail(int msgStringId, String errCode, String errorMsg,
                            String module, String method) {

                        // A failure leaves mPageIndex unchanged, so the next scroll asks for the
                        // same page again.
                        showToast(msgStringId);
                        isLoading = false;
                        hiddenCustomProgressDialog(CategoryChannelsPage.this);
                        // A failed pull closes its refresh header too.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mPullRefreshGridView.onRefreshComplete();
                            }
                        });
                    }

                    @Override
                    public void onStart() {

                        showCustomProgressDialog(CategoryChannelsPage.this);
                    }

                    @Override
                    public void onFinish(final List<FeedChannel> channels) {
                        isLoading = false;

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                if (channels != null && channels.size() > 0 && pageIndex == mPageIndex) {
                                    // Defaults to MOVIE, and it stays MOVIE if every channel of
                                    // the first page is null.
                                    VideoClass mVideoClass = VideoClass.MOVIE;
                                    // The grid, adapter and click listener are set up only here.
                                    // Later pages call mAdapter, which exists once a non-empty
                                    // first page has arrived, as the index only advances then.
                                    if (mPageIndex == 0) {
                                        // Only the first non-null channel decides the class for
                                        // the whole grid and for every later page.
                                        for(FeedChannel feedChannel : channels){ // 拿到videoclass
                                            if(feedChannel != null){
                                                mVideoClass = feedChannel.getVideoClassEmun();
                                                break;
                                            }
                                        }

                                        mGridView = mPullRefreshGridView.getRefreshableView();
                                        // 分组数量
                                        switch (mVideoClass){
                                            case TV:
                                            case MOVIE:  // 电影、TV剧

                                                mGridView.setNumColumns(3);
                                                break;
                                            case VARIETY_SHOWS: // 综艺
                                            case SHORT_VIDEO: // 短视频
                                            case GAME_VIDEO: // 游戏视频
                                                mGridView.setNumColumns(2);
                                                break;
                                            default:
                                                mGridView.setNumColumns(3);
                                                break;
                                        }

                                        // The adapter receives mChannels itself, so the clear and
                                        // addAll that follow show up in it.
                                        mAdapter = new CategoryChannelGridAdapter(CategoryChannelsPage.this,mChannels,mVideoClass);
                                        mGridView.setAdapter(mAdapter);
                                        mGridView.setOnItemClickListener(CategoryChannelsPage.this);
                                        // Clearing after the adapter is built drops the rows from
                                        // before a refresh; a first load starts with an empty list
                                        // anyway.
                                        mChannels.clear();
                                    }
                                    // Advanced only for a non-empty current answer, so an empty
                                    // page leaves the index unchanged.
                                    mPageIndex++;
                                    mChannels.addAll(channels);
                                    // mAdapter is set at this point: the line runs only after a
                                    // page 0 answer has built it, or when the index is above 0,
                                    // which needs that earlier answer.
                                    mAdapter.notifyDataSetChanged();
                                }

                                // Closes the pull header after every answer, whether it is
                                // accepted or not.
                                mPullRefreshGridView.onRefreshComplete();

                            }
                        });

                        // The progress dialog is hidden once the grid update is queued, not after
                        // the update runs.
                        hiddenCustomProgressDialog(CategoryChannelsPage.this);
                    }

                }, true);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The grid position is used directly as the index into mChannels, with no header offset as
        // in the list page.
        FeedChannel modelChannel = mChannels.get(position);
        ChannelHelper.openChannelDetailPage(this, modelChannel, "category");
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.left_image_btn:
                finish();
                break;

            case R.id.title:
                // mGridView is taken when the views are set up, so this works before any page loads.
                mGridView.setSelection(0);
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
