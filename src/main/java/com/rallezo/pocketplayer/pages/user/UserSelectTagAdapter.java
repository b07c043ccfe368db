/*
 * Adapter that shows one row per TagCategory, each with a header and a selectable TagListView
 * coloured from the category. Tag clicks toggle membership in one shared set and report the new
 * size to the owning page. Rows are cached by position and reused instead of the recycled
 * convertView, so each row is inflated once and its tags are added only once. Because the set is
 * shared, the same tag text in two categories counts as a single selection.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.widget.tags.TagListView;
import com.rallezo.pocketplayer.entitys.tag.TagCategory;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class UserSelectTagAdapter extends BaseAdapter implements TagListView.OnItemClickCallBack{
	private UserSelectTagsPage context;
    private List<TagCategory> mTagCategories = new ArrayList<TagCategory>();
    private LayoutInflater mInflater;
    private HashSet<String> mSelectedTag = new HashSet<String>();
    private Handler mHandler = new Handler();
    /**
     * The cache is keyed by position and holds each row for the adapter's lifetime.
     */
    private HashMap<Integer, View> mItemViews = new HashMap<Integer, View>();
    public UserSelectTagAdapter(UserSelectTagsPage context, List<TagCategory> categories) {
        this.context = context;
    	mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, so getCount follows any later changes to it.
        mTagCategories = categories;
    }

    @Override
    public int getCount() {
        return mTagCategories.size();
    }

    @Override
    public TagCategory getItem(int position) {
        return mTagCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	// convertView is ignored; a cached row is returned whenever one exists for this position.
    	if(!mItemViews.containsKey(position)){
    		holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.user_select_tags_item, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tag_category_name);
            holder.tagListView = (TagListView) convertView
                    .findViewById(R.id.taglist);
            TagCategory tagCategory = getItem(position);
            if(tagCategory != null){
                holder.name.setText(tagCategory.getName());
                holder.tagListView.setSelectedAble(true);
                // getColor is used for unselected tags and getBgColor for selected tags and the
                // header; a string Color.parseColor cannot parse throws IllegalArgumentException.
                int itemColor = Color.parseColor(tagCategory.getColor());
                int itemSelectedColor = Color.parseColor(tagCategory.getBgColor());
                holder.name.setBackgroundColor(itemSelectedColor);
                holder.tagListView.setItemBackGroundColor(itemColor);
                holder.tagListView.setItemSelectedBackgroundColor(itemSelectedColor);
                holder.tagListView.setOnItemClickCallBack(this);
                String[] tags = tagCategory.getTags();
                // This return happens before setTag and caching, so a category with no tags is
                // inflated again on every getView call.
                if(null == tags || tags.length == 0){
                	holder.tagListView.setVisibility(View.GONE);
                	return convertView;
                }
                for (String tag : tagCategory.getTags()) {
                    holder.tagListView.addTag(tag);
                }
                holder.tagListView.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
            mItemViews.put(position, convertView);
    	}else{
            convertView = mItemViews.get(position);
            holder = (ViewHolder) convertView.getTag();
    	}
        return convertView;
    }

    /**
     * This returns the live set, not a copy.
     */
    public HashSet<String> getSelectedTag() {
        return mSelectedTag;
    }
    
    class ViewHolder {
        TextView name;
        TagListView tagListView;
    }

	@Override
	public void onItemClickCallBack(String tag) {
        // Clicking the same tag twice adds it and then removes it; for example, the page is told
        // the size 1 and then 0.
        if(mSelectedTag.contains(tag)){
        	mSelectedTag.remove(tag);
        }else{
        	mSelectedTag.add(tag);
        }
        context.onSelecetdSizeChanged(mSelectedTag.size());
	}
}
