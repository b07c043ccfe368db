/*
 * Shows a list of past playback entries read from the local database and opens the player for the
 * entry the user taps. onCreate wires the header's back button and title, binds HistoryAdapter to
 * the videos list, and then calls initData. initData appends the query result to that same list
 * and refreshes the adapter. Tapping a row passes the entry at that position to PlayerPageHelper,
 * and the back button finishes the page.
 */
package com.rallezo.pocketplayer.pages.history;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.player.PlayerPageHelper;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryPage extends BasePage implements
		AdapterView.OnItemClickListener,View.OnClickListener {
	static final String TAG = "HistoryPage";
	ListView listView;
	/**
	 * Shared with HistoryAdapter and filled only after the adapter is bound, so rows appear when
	 * notifyDataSetChanged is called.
	 */
	List<PlayerHistory> videos = new ArrayList<PlayerHistory>();
	HistoryAdapter historyAdapter;

	private ImageButton mLeft_btn;
	private TextView mTitle;
	@Override
	public String getStatisticsYoumentPageName() {
		return "HistoryPage";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_history);
		listView = (ListView) findViewById(R.id.history_lv);
		mLeft_btn = (ImageButton) findViewById(R.id.left_image_btn);
		mLeft_btn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mLeft_btn.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("历史记录");
		historyAdapter = new HistoryAdapter(this, videos);
		listView.setAdapter(historyAdapter);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		listView.setSelector(new BitmapDrawable());
		initData();
	}

	private void initData() {
		DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();

		List<PlayerHistory> phs = db.queryForAll(PlayerHistory.class, 20L,
				"__modifyTime", false);

		// Appends without clearing first; this is enough because initData runs once, from
		// onCreate.
		videos.addAll(phs);
		historyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes videos directly because the adapter was built on this list and the
		// ListView has no header rows.
		PlayerPageHelper.openPlayerPage(this, videos.get(position));
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.left_image_btn:
			finish();
			break;

		default:
			break;
		}
		
	}
}
