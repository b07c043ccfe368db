/*
 * A fragment that shows the user's subscribed channels and tags in a grid and keeps the grid in
 * step with subscription broadcasts. Its receiver is registered in onAttach and unregistered in
 * onDetach. The receiver edits mInterestDatas, the list that InterestAdapter was built on.
 * onResume and a re-query broadcast both call loadData, which fetches the interests through
 * GetInterestAction, replaces the list on the fragment's handler, and stores the set of names in
 * ApplicationManager.
 */
package com.rallezo.pocketplayer.pages.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.rallezo.pocketplayer.actions.tag.GetInterestAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.pages.interset.InterestAdapter;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class HomeLeftMenu extends BaseFragment {
	public final String TAG = "HomeLeftMenu";
	private GridView mHomeLeftMenuGridView;
	private TextView mHomeLeftMenuGridViewEmpty;

	/**
	 * These three are the intent actions the receiver listens for; the tag or channel name arrives
	 * in the "tagName" extra.
	 */
	public static final String USER_SUBSCRIBED_TAG = "user_subscribed_tag";
	public static final String USER_UNSUBSCRIBED_TAG = "user_unsubscribed_tag";

	public static final String USER_QUEST_SUBSCRIBED_TAG = "user_quest_subscribed_tag";

	private InterestAdapter mInterestAdapter;
	private List<BaseData> mInterestDatas = new ArrayList<BaseData>();
	/**
	 * Created with the fragment, so the same instance is both registered and unregistered.
	 */
	private MyBroadcastReceiver4Sub mMyBroRec4Sub = new MyBroadcastReceiver4Sub();

	public class MyBroadcastReceiver4Sub extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String tagName = intent.getStringExtra("tagName");
			Logger.e(">>>>onReceive " + action, "tagName  " + tagName
					+ ">>>data size " + mInterestDatas.size());

			Iterator<BaseData> dataIterator = mInterestDatas.iterator();
			// An unsubscribe removes each FeedChannel whose channel name, or Tag whose name,
			// equals tagName, and then refreshes the grid.
			if (USER_UNSUBSCRIBED_TAG.equals(action)) {
				while (dataIterator.hasNext()) {
					BaseData next = dataIterator.next();
					if (next instanceof FeedChannel
							&& tagName.equals(((FeedChannel) next)
									.getChannelName())) {
						dataIterator.remove();
					}
					if (next instanceof Tag
							&& tagName.equals(((Tag) next).getName())) {
						dataIterator.remove();
					}
				}
				Logger.e(">>>>remove>>", "data size " + mInterestDatas.size());
				mInterestAdapter.notifyDataSetChanged();
			} else if (USER_SUBSCRIBED_TAG.equals(action)) {
				// A subscribe appends a new Tag with only its name set, without checking it
				// against entries already in the list.
				Tag tag = new Tag();
				tag.setName(tagName);
				mInterestDatas.add(tag);
				Logger.e(">>>>add>>", "data size " + mInterestDatas.size());
				mInterestAdapter.notifyDataSetChanged();
			} else if (USER_QUEST_SUBSCRIBED_TAG.equals(action)) {
				Logger.e(">>>>", ">>>>>need to query sub");
				loadData();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_home_leftmenu, null);
		mHomeLeftMenuGridView = (GridView) v
				.findViewById(R.id.mHomeLeftMenuGridView);
		mHomeLeftMenuGridViewEmpty = (TextView) v
				.findViewById(R.id.mHomeLeftMenuGridViewEmpty);

		mInterestAdapter = new InterestAdapter(getActivity(), mInterestDatas);
		mHomeLeftMenuGridView.setAdapter(mInterestAdapter);

		return v;
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return "HomeLeftMenu";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		IntentFilter itf = new IntentFilter();

		itf.addAction(USER_SUBSCRIBED_TAG);
		itf.addAction(USER_UNSUBSCRIBED_TAG);
		itf.addAction(USER_QUEST_SUBSCRIBED_TAG);
		// Registered on the activity, so the unregister in onDetach must reach the same activity
		// with the same receiver.
		activity.registerReceiver(mMyBroRec4Sub, itf);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();

	}

	// 查询感兴趣的频道或者标签
	private void loadData() {

		ActionController.post(getActivity(), GetInterestAction.class, null,
				new GetInterestAction.IRespones() {

					@Override
					public void onResponse(final List<BaseData> datas,
							IAction.ActionError error) {
						// The response is applied through mHandler, so the list and the adapter
						// are changed on that handler's thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// A null or empty response leaves both the current grid and the
								// stored user tags as they were.
								if (datas != null && datas.size() > 0) {
									mInterestDatas.clear();
									mInterestDatas.addAll(datas);
									ApplicationManager
											.getInstance()
											.setUserTags(
													convertTags(datas));
									mInterestAdapter.notifyDataSetChanged();
								}
							}
						});

					}

				}, true);

	}

	/**
	 * Collects channel names and tag names into a set, so a name held by both a channel and a tag
	 * is kept once; entries of other types add nothing.
	 */
	private HashSet convertTags(List<BaseData> datas) {
		HashSet hs = new HashSet();
		for (BaseData bd : datas) {
			if(bd instanceof  FeedChannel){
				hs.add(((FeedChannel)bd).getChannelName());
			}
			if(bd instanceof  Tag){
				hs.add(((Tag)bd).getName());
			}
		}
		for(Object o:hs){
			Logger.e(">>>>HashSet",o.toString());
		}
		return hs;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unregisterReceiver(mMyBroRec4Sub);
	}
}
