/*
 * A search page that takes a keyword, offers suggestions or past searches in a drop-down, and
 * sends the search request. Typing non-empty text asks SeachSuggestAction for suggestions, while
 * an emptied box shows the saved history instead. An IME action, a tap on the box or a picked
 * drop-down item runs query. query blocks overlapping requests through isLoading, records the
 * keyword in the history, and on a non-empty SearchResult starts SearchResultPage and finishes
 * this page. finish hides the keyboard, plays a slide animation and sends two broadcasts.
 */
package com.rallezo.pocketplayer.pages.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.rallezo.pocketplayer.actions.search.SeachSuggestAction;
import com.rallezo.pocketplayer.actions.search.SearchAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.search.SearchSuggestResult;
import com.rallezo.pocketplayer.pages.search.AutoComplateTextViewAdapater;
import com.rallezo.pocketplayer.pages.search.SearchResultPage;
import com.rallezo.pocketplayer.utils.LoadProgressDialogUtil;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.pocketplayer.utils.lpd.LoadProgressDialog;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HomeSearch extends BasePage implements View.OnClickListener {
	private final String TAG = "HomeSearch";
	/**
	 * The time in milliseconds, 20 s, within which the same keyword is not requested again; it is
	 * compared against SystemClock.uptimeMillis.
	 */
	private final int SEARCH_INTERVAL = 20 * 1000;

	private View mHomeSearchCancel, mHomeSearchBox;
	private AutoCompleteTextView mSearchKeyEditText;

	/**
	 * True from posting a search until onFail or onFinish; while it is set, query ignores every
	 * call.
	 */
	private boolean isLoading = false;
	private String lastSearchKeyWord = "";
	/**
	 * Set back to -1 after a response or failure, so uptime minus -1 is normally far past 20000
	 * and the same keyword can be searched again at once.
	 */
	private long lastSearchTime = -1;
	private Handler mHandler = new Handler();

	private AutoComplateTextViewAdapater mAutoCompleteAdapter;

	/**
	 * Holds the latest suggestions; onTextChanged makes no request for text already in this list,
	 * such as a suggestion the user just picked.
	 */
	private ArrayList<String> mSuggestResultList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_header_for_searching);
		mHomeSearchCancel = findViewById(R.id.mHomeSearchCancel);
		mHomeSearchBox = findViewById(R.id.mHomeSearchBox);

		mHomeSearchBox.setOnClickListener(this);
		mHomeSearchCancel.setOnClickListener(this);

		mSearchKeyEditText = (AutoCompleteTextView) findViewById(R.id.search_keyword);
		mSearchKeyEditText.setOnClickListener(this);
		showSoftInput(mSearchKeyEditText);

		mSearchKeyEditText.setDropDownAnchor(R.id.mHomeSearchBox);
		mAutoCompleteAdapter = new AutoComplateTextViewAdapater(this);

		mSearchKeyEditText.setAdapter(mAutoCompleteAdapter);
		mSearchKeyEditText.setThreshold(1);
		mSearchKeyEditText.setHintTextColor(getResources().getColor(R.color.gray_light));
		mSearchKeyEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Any of these five IME actions runs the search; returning false lets the
						// default handling run as well.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_GO
								|| actionId == EditorInfo.IME_ACTION_NEXT
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_SEND) {
							String keyword = v.getText().toString();
							query(keyword);
							mSearchKeyEditText.dismissDropDown();
							hideSoftInput(mSearchKeyEditText);
						}

						return false;
					}
				});

		mSearchKeyEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For example, typing "ab" requests suggestions for "ab", but no request is made
				// if "ab" is already one of the shown suggestions.
				String keyWord = s.toString().trim();
				if (!TextUtils.isEmpty(keyWord)
						&& !mSuggestResultList.contains(keyWord)) {
					getSuggestKeyWord(keyWord);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after the box's own watcher, which closes the drop-down of an emptied box.
				if (TextUtils.isEmpty(s.toString().trim())) {
					getSuggestKeyWord(s.toString());
				}
			}
		});

		mSearchKeyEditText
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Picking an item puts its text in the box, and this call reuses the
                        // search_keyword branch of onClick to query that text.
                        onClick(mSearchKeyEditText);
                    }
                });
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void query(String keyWord) {
		//原则上同一个关键词，需间隔20s。否则返回；其他情况需要判断是否框加载。
		if (isLoading) {
			return;
		}

		// The same keyword within SEARCH_INTERVAL of lastSearchTime is dropped; a different
		// keyword skips this check.
		if (lastSearchKeyWord.equals(keyWord)) {
			if ((SystemClock.uptimeMillis() - lastSearchTime) < SEARCH_INTERVAL) {
				isLoading = false;
				return;
			}
		}

		// An empty or whitespace-only keyword sends nothing and leaves the history untouched.
		if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(keyWord.trim())) {
			isLoading = true;
			// Set before posting, so the repeat check covers the time the request is pending.
			lastSearchTime = SystemClock.uptimeMillis();
			// 请求网络
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("key_word", keyWord);
			params.put("pageIndex", 0);

			ActionController.post(this, SearchAction.class, params,
					new SearchAction.ISearchActionListener() {
						@Override
						public void onFail(final int msgStringId,
								String errCode, String errorMsg,
								String module, String method) {
							// Resetting both fields lets the same keyword be retried at once after
							// a failure.
							lastSearchTime = -1;
							isLoading = false;
							// 提示失败
							mHandler.post(new Runnable() {
								@Override
								public void run() {
								    ToastUtil.showShort(HomeSearch.this,
											msgStringId);
								}
							});
							hiddenCustomProgressDialog(HomeSearch.this);
						}

						@Override
						public void onStart() {
							showCustomProgressDialog(HomeSearch.this);
						}

						@Override
						public void onFinish(
								final SearchResult searchResult, final String  keyWord) {
							isLoading = false;
							lastSearchTime = -1;
							// "No result" covers a null result, a null channel or video list, or
							// both lists empty; the toast goes through mHandler and the page stays
							// open.
							if (searchResult == null
									|| searchResult.getChannles() == null
									|| searchResult.getVideos() == null
									|| (searchResult.getChannles().isEmpty() && searchResult
											.getVideos().isEmpty())) {
							    ToastUtil.showShortByMainThreadHander(
										HomeSearch.this, mHandler,
										R.string.search_no_result);
								hiddenCustomProgressDialog(HomeSearch.this);
								return;
							}

							// 跳到搜索结果页面
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// keyWord here is the callback's own argument, which shadows
									// query's parameter; it is sent to SearchResultPage under
									// "keyword", with the result under "datas".
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"datas",
											searchResult);
									bundle.putString("keyword",
											keyWord);

									intent.putExtras(bundle);
									intent.setClass(HomeSearch.this,
											SearchResultPage.class);
									HomeSearch.this.startActivity(intent);

									hideSoftInput(mSearchKeyEditText);
									// This calls the overridden finish, so the keyboard is hidden,
									// the slide animation plays and both broadcasts are sent.
									HomeSearch.this.finish();
								}
							});
							hiddenCustomProgressDialog(HomeSearch.this);
						}
					}, true);
			// Recorded after the request is posted, so the repeat check compares against the
			// keyword of the last search sent.
			lastSearchKeyWord = keyWord;
			// 保存提交历史
			saveSearchHistory(keyWord);
		} else {
			isLoading = false;
			return;
		}
	}

	private void getSuggestKeyWord(String keyWord) {

		// An empty or blank keyword shows the saved history instead of requesting suggestions.
		if (TextUtils.isEmpty(keyWord) || TextUtils.isEmpty(keyWord.trim())) {
			showSearchHistory();
			return;
		}
		// 请求网络
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", keyWord);
		ActionController.post(HomeSearch.this, SeachSuggestAction.class,
				params, new SeachSuggestAction.ISearchSuggestActionListener() {
					@Override
					public void onFail(final int msgStringId, String errCode,
							String errorMsg, String module,
							String method) {
						// 获取建议词的事情，让天空飞一点会，我们听会不到
					}

					@Override
					public void onFinish(final SearchSuggestResult searchResult) {

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Replaces the suggestions as a whole; an empty list refreshes the
								// adapter but does not open the drop-down.
								mSuggestResultList.clear();
								mSuggestResultList.addAll(searchResult.keywords());
								mAutoCompleteAdapter.clearAndAddAll(mSuggestResultList);
								if (!mSuggestResultList.isEmpty()) {
									mSearchKeyEditText.showDropDown();
								}
							}
						});
					}
				}, true);
	}

    public void hideSoftInput(View view) {
		// Focus moves to the view first; HIDE_NOT_ALWAYS hides the keyboard unless it was shown
		// with SHOW_FORCED.
		view.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) view
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void showSoftInput(final View view) {
		// The keyboard is requested 600 ms later on the main thread, not straight away.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) view
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(view, 0);
			}
		}, 600);
	}

	/**
	 * History is one string in which each keyword is followed by "___HUOHUA___", newest first. For
	 * example, saving "b" after "a" gives "b___HUOHUA___a___HUOHUA___". A keyword already saved
	 * whole is neither moved nor added again.
	 */
	private void saveSearchHistory(String keyWord) {
		String searchHistoryKeys = SettingsManager.get("search_history",
				"search_keys");
		String newkey= keyWord + "___HUOHUA___";

		// Adding the separator in front makes a match start at an entry boundary. With history
		// "ab___HUOHUA___", saving "b" looks for "___HUOHUA___b___HUOHUA___" in
		// "___HUOHUA___ab___HUOHUA___", finds nothing, and adds "b".
		if (!("___HUOHUA___" + searchHistoryKeys).contains("___HUOHUA___" + newkey)) {
			StringBuilder sb=new StringBuilder(searchHistoryKeys);
			sb.insert(0, newkey);
			
			SettingsManager.save("search_history", "search_keys", sb.toString());
		}
	}

	/**
	* 补齐输入框，显示最近搜索记录
	* 记录按两个规则排序：键盘只记录关键词；关键词倒序排列
	* 显示最近50条记录
	*/
	private void showSearchHistory() {
		String searchHistoryKeys = SettingsManager.get("search_history",
				"search_keys");
		// split drops trailing empty strings, so "b___HUOHUA___a___HUOHUA___" gives ["b", "a"]; an
		// empty history gives [""], which the isEmpty check below catches.
		String[] historys = searchHistoryKeys.split("___HUOHUA___");
		if (historys == null || historys.length == 0 || TextUtils.isEmpty(searchHistoryKeys)) {
			return;
		}
		
		// The newest entries come first, so keeping the first 50 keeps the 50 most recent.
		if(historys.length >50){
			String[] newArrays=new String[50];
			System.arraycopy(historys, 0, newArrays, 0, 50);
			historys=newArrays;
		}
		mAutoCompleteAdapter.clearAndAddAll(Arrays.asList(historys));
		// The hint at the foot of the drop-down shows how many records are listed.
		mSearchKeyEditText.setCompletionHint(String.format("最近的%d条记录",
				historys.length));
		// Posted after the box's reaction to the adapter change, which closes the drop-down of an
		// empty box.
		mSearchKeyEditText.post(new Runnable() {
			@Override
			public void run() {
				mSearchKeyEditText.showDropDown();
			}
		});
	}

	/**
	 * Created lazily on first use and reused for every later search.
	 */
	private LoadProgressDialog loadProgressDialog = null;

	@Override
	public void showCustomProgressDialog(final Context context) {
		// Show and hide both run through mHandler, so the dialog is created and changed on the
		// thread that built this page, even when a search callback calls them.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loadProgressDialog == null) {
					// The context is cast to Activity; every call in this class passes
					// HomeSearch.this.
					loadProgressDialog = LoadProgressDialogUtil
							.createLoadProgressDialog((Activity) context);
				}
				if (loadProgressDialog != null) {
					loadProgressDialog.start();
				}
			}

		});

	}

	@Override
	public void hiddenCustomProgressDialog(Context context) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loadProgressDialog != null) {
					loadProgressDialog.stop();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mHomeSearchCancel:
			finish();
			break;
		case R.id.search_keyword:
			String keyWord = mSearchKeyEditText.getText().toString();
			// Only a truly empty box shows the no-keyword toast; a blank one goes to query, which
			// sends nothing.
			if (TextUtils.isEmpty(keyWord)) {
			    ToastUtil.showShort(HomeSearch.this,
						R.string.search_action_no_keyword);
			} else {
				query(keyWord);
				hideSoftInput(v);
			}
			break;

		case R.id.mHomeSearchBox:
			showSoftInput(mSearchKeyEditText);
			break;
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return "HomeSearch";
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.e(">>>>>", "search onTouchEvent>>" + event.getX() + ">>>" + event.getY());
		// Only touches that no view consumed reach here; one lower than 200 pixels closes the
		// page, and the isFinishing check stops a second finish.
		if (!isFinishing() && event.getY() > 200) {
			finish();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void finish() {
		// Cancel, an outside touch and a successful search all close the page through here, so
		// each of them gets the keyboard hiding, the slide animation and both broadcasts.
		super.finish();
		hideSoftInput(mSearchKeyEditText);
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
		sendBroadcast(new Intent("notify_metab_recover_place"));
		sendBroadcast(new Intent("searchtab_recover_location"));
	}
}
