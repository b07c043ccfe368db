/*
 * Binds a caller-supplied list of PlayerHistory records to rows of the history_item layout, one
 * row per entry in list order. getCount and getItem read that shared list directly, so the rows
 * change only after the owner notifies the adapter. getView rewrites each field it shows on every
 * call, so a recycled row keeps no text from an earlier record.
 */
package com.rallezo.pocketplayer.pages.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.upnews.R;

import io.vov.vitamio.utils.StringUtils;

import java.util.List;

/**
 * One row per play record, in list order: name, watched state, duration and first tag.
 */
public class HistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PlayerHistory> mHistorys;

    public HistoryAdapter(Context context, List<PlayerHistory> historys) {
        mInflater = LayoutInflater.from(context);
        mHistorys = historys;
    }

    @Override
    public int getCount() {
        return mHistorys.size();
    }

    @Override
    public PlayerHistory getItem(int position) {
        return mHistorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, so only a new row is inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.history_item, null);
        }
        PlayerHistory h = getItem(position);
        ((TextView) convertView.findViewById(R.id.video_name)).setText(h.getResourceName());
        ((TextView) convertView.findViewById(R.id.video_progress)).setText(h.isPlayCompleted() ? "已看完" : "未看完");
        TextView tv = (TextView) convertView.findViewById(R.id.video_duration);
        // With a duration string present, the numeric duration is parsed and formatted. Otherwise
        // the text is cleared so a reused row shows no old duration.
        if (!TextUtils.isEmpty(h.getDurationStr())) {
            tv.setText("时长 : " + StringUtils.generateTime(Long.parseLong(h.getDuration())));
        } else {
            tv.setText("");
        }
        tv = (TextView) convertView.findViewById(R.id.video_tag);
        List<String> tags = h.getTagList();
        // Only the first tag is shown. With no tags the view is set to GONE, so it takes no space
        // in the row.
        if (tags != null && tags.size() > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(tags.get(0));
        } else {
            tv.setVisibility(View.GONE);
        }
        return convertView;
    }
}
