/*
 * Shows search results for a keyword from the launching intent by placing a SearchTab fragment in
 * the content container, and closes on a rightward swipe. dispatchTouchEvent feeds touches to
 * onTouch, which keeps the gesture's start and latest X in shared fields and finishes when the
 * finger lifts further right than the touch slop read in onCreate. initViews builds a tabbed pager
 * whose header icon subscribes or unsubscribes the current tab's title via subOrCancelTag, which
 * updates the shared user tag set, broadcasts the change and posts SubTagsAction. Orientation
 * changes show or hide the header, indicator and status bar.
 */
package com.rallezo.pocketplayer.pages.search;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.my.SearchTitlePageIndicator;
import com.rallezo.pocketplayer.actions.tag.SubTagsAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseTabsPage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.widget.ComViewPager;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchResultPage extends BaseTabsPage implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Serves both as the log tag and as the page name returned for statistics.
	 */
	static String TAG = "SearchResultPage";

    private ComViewPager mainPager;
    private SearchTabAdapter mainAdapter;
    private SearchTitlePageIndicator mainIndicator;
    /**
     * mTitles and mPages are filled together by handleData, so index i in each describes the same
     * tab, and the pager position indexes both.
     */
    private List<String> mTitles = new ArrayList<String>();
    private List<Fragment> mPages = new ArrayList<Fragment>();
    private List<String> mTagsStr = new ArrayList<String>();
    private SearchTab mSearchTab;
    private View mHomeLeftMenuHeaderMenu;
    private TextView mHomeLeftMenuHeaderTitle;
    View titleFooterLine;
	
	@Override
	public String getStatisticsYoumentPageName() {
		return SearchResultPage.TAG;
	}

	View mSearchResultContent;
	String searchKeyWord;
	SearchResult searchResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.page_for_search);

        mSearchResultContent = findViewById(R.id.mSearchResultContent);
        mSearchResultContent.setOnTouchListener(this);
        
        // Touch slop in pixels for this device; onTouch closes the page only when the rightward
        // travel exceeds it.
        mScaleSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the intent must carry extras; a missing
        // SearchResult closes the page just below.
        searchResult = (SearchResult) intent.getExtras().getSerializable("datas");
        searchKeyWord = intent.getExtras().getString("keyword");
        
        
        if(searchResult == null){
        	// finish() does not return from onCreate; the method simply ends after this branch.
        	finish();
        }else{
        	// These flags differ from the tabs built in handleData, which pass false as the second
        	// argument.
        	mSearchTab = new SearchTab(searchKeyWord, true, false ,false);

        	// replace removes any fragment already in the container, so only this SearchTab is
        	// shown there.
        	getSupportFragmentManager().beginTransaction().replace(R.id.mSearchResultContent, mSearchTab).commit();
        }
	}
	
	/**
	 * Adds one tab per non-empty keyword; a null or empty keyword leaves all three lists
	 * unchanged, so the adapter gets no pages.
	 */
	private void handleData(){
 
		if(!TextUtils.isEmpty(searchKeyWord)){
			mTagsStr.add(searchKeyWord);
			mTitles.add(searchKeyWord);
	        mPages.add(new SearchTab(searchKeyWord, false, false ,false));
		}
	}
	
    Paint paint = new Paint();
    ImageView subTagIcon = null ;
    int mCurrentPage = 0;
    private void initViews() {
        
		paint.setTextSize(getResources().getDimension(R.dimen.size_18));
        
        subTagIcon = (ImageView)findViewById(R.id.mHomeLeftMenuHeaderSubscribe);
        subTagIcon.setOnClickListener(this);
        
        mHomeLeftMenuHeaderTitle = (TextView) findViewById(R.id.mHomeLeftMenuHeaderTitle);
        
        mHomeLeftMenuHeaderTitle.setText(searchKeyWord);
        
        mHomeLeftMenuHeaderMenu = findViewById(R.id.mHomeLeftMenuHeaderMenu);
        mHomeLeftMenuHeaderMenu.setVisibility(View.GONE);
        
        mainPager = (ComViewPager) findViewById(R.id.search_pager);
        // The adapter takes the mTitles and mPages lists that handleData fills.
        mainAdapter = new SearchTabAdapter(getSupportFragmentManager(), mTitles, mPages);
        mainPager.setAdapter(mainAdapter);

		
        // swiping right on the first page closes the page
        mainPager.setOnTouchListener(new View.OnTouchListener() {
			// The listener's own slop, set by the instance initializer below when it is
			// constructed; it shadows the activity's field of the same name.
			private int mScaleSlop;

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()){

				case MotionEvent.ACTION_DOWN:
					mDownX = mMoveX = (int) arg1.getX();

					break;
				case MotionEvent.ACTION_MOVE:
					// A zero mDownX means no DOWN was recorded since the last UP, so the previous
					// move position stands in as the start.
					if(mDownX == 0){
						mDownX = mMoveX;
					}
						
					mMoveX = (int)arg1.getX();
					
					break;
				case MotionEvent.ACTION_UP:
					// Example: slop 16, down at 100 and last move at 130 give 30 > 16, so on page
					// 0 the page closes; on any other page the swipe only pages.
					if(mCurrentPage==0&&mMoveX - mDownX> mScaleSlop){
						finish();
					}
					mDownX = 0;
					break;
				}
				// Returning false lets the pager still handle the event and page as usual.
				return false;
			}
			private int mDownX;
			private int mMoveX;

			{
				mScaleSlop = ViewConfiguration.get(SearchResultPage.this).getScaledTouchSlop();
			}
		});
                        
        
        mainIndicator = (SearchTitlePageIndicator) findViewById(R.id.search_indicator);
        mainIndicator.setViewPager(mainPager);
        mainIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// The cast relies on every entry of mPages being a SearchTab, which is all handleData
			// adds.
			@Override
			public void onPageScrolled(int i, float v, int j) {
				// stop the player of the current tab once the page is half-way scrolled
				if(v >= 0.3 && v <= 0.7){
					((SearchTab)mPages.get(mainPager.getCurrentItem())).mFeedPlayer.exit(false);
				}
			}
			@Override
			public void onPageSelected(int i) {

				// Only the swipe-to-close check reads this, to allow closing from the first tab
				// alone.
				mCurrentPage = i;
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
        
	}
    
    private void updateSubTagIcon(int pos){
    	
		// pos must be a valid index in both the adapter's clipped titles and mTitles.
		String s = mainAdapter.getClipTitles().get(pos);
		String title = mTitles.get(pos);
		if(!ApplicationManager.getInstance().getUserTags().contains(title)){
			subTagIcon.setImageResource(R.drawable.tag_icon_subscribed);
		}else{
			subTagIcon.setImageResource(R.drawable.tag_icon_unsubscrobed);
		}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The result list consumes its touches, so the content's swipe check sees them here.
        if (mSearchResultContent != null) {
            onTouch(mSearchResultContent, ev);
        }
        // onTouch's result is ignored, so dispatch always continues to the views as usual.
        return super.dispatchTouchEvent(ev);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the header and indicator and locks paging; portrait restores them. The
		// pager, header and line exist only where initViews and a layout gave them.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mainPager != null) {
				mainPager.enableScrolling();
				// subTagIcon and mainIndicator are set in initViews together with mainPager, so
				// the mainPager check guards them as well.
				subTagIcon.setVisibility(View.VISIBLE);
				mainIndicator.setVisibility(View.VISIBLE);
			}
			if (titleFooterLine != null) {
				titleFooterLine.setVisibility(View.VISIBLE);
			}
			showStatusBar();
		} else {
			if (mainPager != null) {
				mainPager.disableScrolling();
				subTagIcon.setVisibility(View.GONE);
				mainIndicator.setVisibility(View.GONE);
			}
			if (titleFooterLine != null) {
				titleFooterLine.setVisibility(View.GONE);
			}
			hideStatusBar();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mHomeLeftMenuHeaderSubscribe:
			Logger.e(TAG, ">>>>mHomeLeftMenuHeaderSubscribe onclick  ");
			Set<String> sets = ApplicationManager.getInstance().getUserTags();
			// The tag toggled is the title of the pager's current item, looked up in the shared
			// user tag set.
			String title = mTitles.get(mainPager.getCurrentItem());
			Logger.e(TAG, ">>>title>>"+title);
			// Example: a title already in the set is unsubscribed and shows the unsubscribed icon;
			// any other title is subscribed.
			if(sets.contains(title)){
				subOrCancelTag(title, false);
				subTagIcon.setImageResource(R.drawable.tag_icon_unsubscrobed);
				Logger.e(TAG, ">>>title contains>>"+title);
			}else{
				subOrCancelTag(title, true);
				subTagIcon.setImageResource(R.drawable.tag_icon_subscribed);
				Logger.e(TAG, ">>>title not contains >>"+title);
			}

			
			break;
		}
	}
	
	private void subOrCancelTag(String tagName, boolean isSub) {
		
		// params tells SubTagsAction which tag to change and in which direction.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tagName", tagName);
		params.put("isSub", isSub);
		if (isSub) {
			Intent intent = new Intent("user_subscribed_tag");
			intent.putExtra("tagName", tagName);
			sendBroadcast(intent);
			// The shared set changes before the action is posted, so later contains checks see the
			// new state without waiting for the request.
			ApplicationManager.getInstance().getUserTags().add(tagName);
		} else {

			Intent intent = new Intent("user_unsubscribed_tag");
			intent.putExtra("tagName", tagName);
			sendBroadcast(intent);
			ApplicationManager.getInstance().getUserTags().remove(tagName);
		}
		ActionController.post(this, SubTagsAction.class, params, null, true);
	}

	// swiping right past the touch slop closes the page
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		
		Logger.e(">>>>"+TAG, ">>>>onTouchEvent");
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mMoveX = (int) arg1.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if(mDownX == 0){
				mDownX = mMoveX;
			}
			mMoveX = (int)arg1.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Unlike the pager's listener, this check ignores the current page and runs for every
			// event the activity dispatches.
			if(mMoveX - mDownX> mScaleSlop){
				finish();
			}
			// Resetting to zero marks the gesture as ended for the MOVE branch above.
			mDownX = 0;
			break;
		}
		// Returning false never consumes the event, leaving the content view and dispatch
		// unaffected.
		return false;
	}
	/**
	 * Start and latest X of the current gesture, shared by onTouch across the events of one
	 * gesture.
	 */
	private int mDownX;
	private int mMoveX;
	/**
	 * Read once in onCreate; onTouch compares the rightward travel against it.
	 */
	private int mScaleSlop;
}
