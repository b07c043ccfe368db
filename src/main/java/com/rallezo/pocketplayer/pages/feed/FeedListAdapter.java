/*
 * Binds feed videos to card views and plays a tapped card's video on the shared Player. Each card
 * keeps its FeedVideo as its tag, so the one click listener knows which video a recycled card
 * shows. Playing state lives in two fields: mPlayingVideoId sets the scale whenever a card is
 * rebound, while mPlayingCard is the view that was shrunk and that changeCardSizeAnimate restores.
 * Watched and downloaded ids are sets swapped in whole by setHistoryIds and updateDownloadList,
 * and every bind reads them.
 */
package com.rallezo.pocketplayer.pages.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.view.ViewHelper;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.upnews.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Video cards of the feed. A tap on a card plays its video on the given player and shrinks the
 * card until changeCardSizeAnimate brings it back; watched and downloaded videos are marked, and
 * each card has a download button.
 */
public class FeedListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The playing video's card is drawn at 90% of full size on both axes.
     */
    private static final float PLAYING_SCALE = 0.9f;

    protected Activity mContext;
    protected LayoutInflater mInflater;
    protected List<? extends BaseData> mDatas;
    private Player mPlayer;
    // Replaced whole by the loaders' threads; a tap adds to the history ids on the main thread.
    private volatile Set<String> mHistoryIds = new HashSet<String>();
    /**
     * Read only in getView; it changes only by being replaced in updateDownloadList.
     */
    private volatile Set<String> mDownloadIds = new HashSet<String>();
    /**
     * Holds the id of the video started from this feed, or null. getView compares it with every
     * row, so recycled views get the right scale.
     */
    private String mPlayingVideoId;
    /**
     * Because views are recycled, this card may show another video by the time playback ends, and
     * changeCardSizeAnimate checks that through its tag.
     */
    private View mPlayingCard;

    public FeedListAdapter(Activity context, MeTab tab, LinkedList<FeedVideo> feeds, Player player) {
        this(context, feeds, player);
    }

    protected FeedListAdapter(Activity context, List<? extends BaseData> datas, Player player) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        mPlayer = player;
    }

    /** Ids of played videos (PlayerHistory ids). */
    public void setHistoryIds(List<String> ids) {
        // A new set is built from the ids, so later edits to the caller's list are not seen. The
        // adapter is not notified, so the marks change on the next rebind.
        mHistoryIds = new HashSet<String>(ids);
    }

    /** Ids of the videos in the download list (marked 已下载). */
    public void updateDownloadList(List<String> ids) {
        mDownloadIds = new HashSet<String>(ids);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.feed_list_item, null);
            // The listener is attached once, at inflation. The tag set on each bind then tells it
            // which video the recycled card currently holds.
            convertView.setOnClickListener(this);
        }
        // Every item is cast to FeedVideo, so the list must hold only FeedVideo even though its
        // declared type is wider.
        FeedVideo video = (FeedVideo) getItem(position);
        String id = video.getId();
        boolean watched = mHistoryIds.contains(id);
        boolean downloaded = mDownloadIds.contains(id);
        convertView.setTag(video);
        TextView title = (TextView) convertView.findViewById(R.id.feed_title);
        title.setText(video.getResourceName());
        title.setTextColor(mContext.getResources().getColor(watched ? R.color.gray : R.color.black));
        ((TextView) convertView.findViewById(R.id.feed_channel)).setText(video.getChannelName());
        ((TextView) convertView.findViewById(R.id.feed_duration)).setText(video.getDurationStr());
        ((TextView) convertView.findViewById(R.id.feed_status)).setText(watched ? "已看过" : "");
        // GONE rather than INVISIBLE, so the download mark takes no space on cards that are not
        // downloaded.
        convertView.findViewById(R.id.feed_download).setVisibility(downloaded ? View.VISIBLE : View.GONE);
        ImageUtil.setImageView(mContext, (ImageView) convertView.findViewById(R.id.feed_cover),
                video.getResourceImageId(), ImageSize.Size360_180.WIDTH, ImageSize.Size360_180.HEIGTH);
        // The scale is set directly on every bind, which clears any scale left by recycling. For
        // example, playing id "7" gives 0.9 on the row with id "7" and 1.0 on all other rows.
        float scale = id != null && id.equals(mPlayingVideoId) ? PLAYING_SCALE : 1f;
        ViewHelper.setScaleX(convertView, scale);
        ViewHelper.setScaleY(convertView, scale);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        playVideo(v, (FeedVideo) v.getTag());
    }

    private void playVideo(View card, FeedVideo video) {
        // The playing id and watched mark are updated before notifyDataSetChanged, so the rebind
        // that follows draws the new state.
        mPlayingVideoId = video.getId();
        mPlayingCard = card;
        mHistoryIds.add(video.getId());
        // The tapped card animates to 0.9 over 300 ms.
        animateCard(card, PLAYING_SCALE);
        notifyDataSetChanged();
        mPlayer.playVideos(null, video);
    }

    /**
     * Brings the card of this video back to full size once its player has closed or finished.
     */
    public void changeCardSizeAnimate(FeedVideo video) {
        // Only the video marked as playing is restored; a null or stale video is ignored. For
        // example, closing video "3" after "5" was tapped changes nothing.
        if (video == null || video.getId() == null || !video.getId().equals(mPlayingVideoId)) {
            return;
        }
        mPlayingVideoId = null;
        // The card animates back only if its tag still holds the same video id. A card that now
        // shows another video is left alone, and its next bind uses the cleared playing id.
        if (mPlayingCard != null && video.getId().equals(((FeedVideo) mPlayingCard.getTag()).getId())) {
            animateCard(mPlayingCard, 1f);
        }
        mPlayingCard = null;
    }

    /**
     * Both axes animate together to the target scale over 300 ms, through the nineoldandroids
     * animation library.
     */
    private void animateCard(View card, float scale) {
        ObjectAnimator.ofPropertyValuesHolder(card, PropertyValuesHolder.ofFloat("scaleX", scale),
                PropertyValuesHolder.ofFloat("scaleY", scale)).setDuration(300).start();
    }
}
