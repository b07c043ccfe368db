/*
 * Provides the shared base for the local list adapters: a data list held by reference, a NORMAL or
 * EDITABLE mode, and a selection kept as string ids. An id is a FeedChannel's channel id in
 * decimal or a FeedVideo's id, and getSeleted and seleteAll derive ids the same way so the
 * selection matches rows. Every change notification is posted to the handler's looper instead of
 * running at once, so callers on any thread can trigger it.
 */
package com.rallezo.pocketplayer.pages.local;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class TabLocalBaseAdapter<T> extends BaseAdapter {

	protected Model mModel = Model.NORMAL;
	protected boolean mIsSelectedAll = false;
	/**
	 * Holds ids rather than rows, so a selection still matches after the list is refilled with new
	 * objects that carry the same ids.
	 */
	protected List<String> mSelectedIds = new ArrayList<String>();
	/**
	 * Bound to the looper of the thread that constructs the adapter; notifyDataSetChanged posts
	 * there.
	 */
	private Handler mHandler = new Handler();
	protected List<T> datas = new ArrayList<T>();
	protected Context mContext;
	
	/**
	 * Orders TV episodes by number and anything else by modify time; TV episodes come before other
	 * videos. A null side, or any thrown exception, compares as equal (0).
	 */
	protected Comparator<FeedVideo> feedVideoNumberComparator = new Comparator<FeedVideo>() {

		@Override
		public int compare(FeedVideo lhs, FeedVideo rhs) {
			int i = 0;
			if( lhs == null || rhs == null) {
				return i;
			}

			try {
				VideoClass vc = lhs.getVideoClassEmun();
				boolean rhsTv = rhs.getVideoClassEmun() == VideoClass.TV;
				// Example: TV episodes numbered 3 and 5 compare by getNumber and give a negative
				// result. A TV video against a MOVIE gives -1, and the reverse gives 1. Two non-TV
				// videos compare by __modifyTime.
				if(vc!=null&&vc == VideoClass.TV&&rhsTv){
					i=lhs.getNumber().compareTo(rhs.getNumber());
				}else if(vc == VideoClass.TV || rhsTv){
					i = vc == VideoClass.TV ? -1 : 1;
				}else{
					i=Long.valueOf(lhs.get__modifyTime()).compareTo(Long.valueOf(rhs.get__modifyTime()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}
	};
	
	/**
	 * A null list keeps the field's own empty list. Otherwise the caller's list is held by
	 * reference, so its later edits show up in getCount and getItem.
	 */
	public TabLocalBaseAdapter(List<T> datas, Context context) {
		if (datas != null)
			this.datas = datas;
		if (context != null) {
			mContext = context;
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		// Returns null past the end instead of throwing.
		return datas != null && datas.size() > position ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	
	public void switchModel(Model model) {
		if (model != null) {
			this.mModel = model;
			notifyDataSetChanged();
		}
	}

	public void clearSeleted() {
		mIsSelectedAll = false;
		if(mSelectedIds != null && !mSelectedIds.isEmpty() )
			mSelectedIds.clear();
		notifyDataSetChanged();
	}
	
	public List<T> getSeleted() {
		List<T> mSeleted = new ArrayList<T>();
		if(datas != null && !datas.isEmpty() 
				&& mSelectedIds != null && !mSelectedIds.isEmpty()) {
			for( T t : datas ){
				String mId;
				if(t instanceof FeedChannel) {
					mId = String.valueOf(((FeedChannel) t).getChannelId());
				} else if (t instanceof FeedVideo) {
					mId = String.valueOf(((FeedVideo) t).getId());
				} else {
					// A row that is neither a FeedChannel nor a FeedVideo stops the scan, and only
					// what was matched so far is returned.
					return mSeleted;
				}
				if(mSelectedIds.contains(mId)) {
					mSeleted.add(t);
				}
			}
		}
		return mSeleted;
	}

	public void seleteAll(boolean seleted) {
		if (seleted) {
			mIsSelectedAll = true;
			// The flag is set even on an empty list, so the next select-all tap clears instead.
			if(datas == null || datas.isEmpty()) {
				return;
			}
			for( T t : datas ){
				String mId;
				if(t instanceof FeedChannel) {
					mId = String.valueOf(((FeedChannel) t).getChannelId());
				} else if (t instanceof FeedVideo) {
					mId = String.valueOf(((FeedVideo) t).getId());
				} else {
					return;
				}
				// An id selected earlier is kept once, so one tap still deselects it.
				if (!mSelectedIds.contains(mId)) {
					mSelectedIds.add(mId);
				}
			}
		} else {
			mIsSelectedAll = false;
			mSelectedIds.clear();
		}
		notifyDataSetChanged();
	}

	public boolean isEditable() {
		return this.mModel == Model.EDITABLE;
	}

	public boolean isSelectedAll(){
		return mIsSelectedAll;
	}
	
	// Posts the refresh to the front of the main thread queue so it can be called from any thread
	@Override
	public void notifyDataSetChanged() {
		// Because the refresh is posted, it runs after the caller returns, and posting at the
		// front makes it run before other pending messages.
		mHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChangedSupper();
			}
		});
	}
	
	private void notifyDataSetChangedSupper() {
		super.notifyDataSetChanged();
	}

	public enum Model {NORMAL, EDITABLE}
}
