/*
 * Shows the interest grid. onCreate builds the grid with an InterestAdapter over interestDatas,
 * and every onResume fetches the list again with GetInterestAction. The response is handed to
 * mHandler before the shared list is replaced and the adapter notified; a null or empty result
 * leaves the shown items as they were.
 */
package com.rallezo.pocketplayer.pages.interset;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.rallezo.pocketplayer.actions.tag.GetInterestAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.List;

public class InterestPage extends BasePage  {
	final static String TAG = "InterestPage";

	InterestAdapter interestAdapter;

	GridView gridView;
	TextView emptyView;

	/**
	 * This list is shared with the adapter by reference, so it is refilled in place and never
	 * reassigned.
	 */
	List<BaseData> interestDatas = new ArrayList<BaseData>();

	public InterestPage() {
		super();
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return "InterestPage";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_interest);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each return to the page. initView, called from onCreate, has already created
		// the adapter that the callback uses.
		loadData();
	}

	private void loadData() {
		ActionController.post(this, GetInterestAction.class, null,
				new GetInterestAction.IRespones() {
			@Override
			public void onResponse(final List<BaseData> datas, IAction.ActionError error) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (datas != null && datas.size() > 0) {
							interestDatas.clear();
							interestDatas.addAll(datas);
							interestAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}, true);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridView);
		interestAdapter = new InterestAdapter(this , interestDatas);
		gridView.setAdapter(interestAdapter);
		emptyView = (TextView) findViewById(R.id.empty);
	}

}
