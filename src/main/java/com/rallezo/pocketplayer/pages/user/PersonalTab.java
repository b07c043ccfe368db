/*
 * Builds the personal tab: a login panel or a logged-in panel with avatar and name, plus up to
 * three recent play-history entries, with links to interests, settings and full history. A
 * receiver is registered on the host activity in onCreate and removed in onDestroy; when its
 * broadcast arrives it switches the tab to the logged-in panel. Clicks on login or logout check
 * the Sina authorization: if authorized they ask to confirm logout, otherwise they start Sina
 * OAuth. openTagPage fetches recommended channels and opens the search result page with their
 * names as a tag cloud.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.db.OauthHelper;
import com.rallezo.pocketplayer.actions.chanage.CategoryChannelAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.pages.history.HistoryPage;
import com.rallezo.pocketplayer.pages.interset.InterestPage;
import com.rallezo.pocketplayer.pages.search.SearchResultPage;
import com.rallezo.pocketplayer.pages.setting.SettingPage;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.upnews.R;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalTab extends BaseFragment implements View.OnClickListener {
    public final static String TAG = "PersonalTab";
    View personalTabView;
    View personalHistoryView, personalInterestView, personalSettingView;
    View userLoginView, userLoginedView;
    TextView userName;
    ImageView userIcon;
    View userLogout;
    /**
     * Created with the fragment so that the same instance is registered in onCreate and
     * unregistered in onDestroy; unregistering an instance that was never registered throws
     * IllegalArgumentException.
     */
    LoginReceiver loginReceiver = new LoginReceiver();
    @Override
    public String getStatisticsYoumentPageName(){
       return TAG;
    }



    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        IntentFilter itf = new IntentFilter();
        // Only intents with exactly this action string reach LoginReceiver.
        itf.addAction("com.rallezo.pocketplayer.pages.user.PersonalTab.LoginReceiver");
        // Registration is tied to the activity and lasts from this fragment's onCreate to its
        // onDestroy, whether or not the view currently exists.
        getActivity().registerReceiver(loginReceiver, itf);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        getActivity().unregisterReceiver(loginReceiver);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout parameters on the root of
        // tab_personal are not resolved against the container.
        personalTabView = inflater.inflate(R.layout.tab_personal, null);
        // initView reads every child from personalTabView, so it must run after the inflate above.
        initView();
        return personalTabView;
    }

    private void initView(){
        personalInterestView = personalTabView.findViewById(R.id.personal_interesting);
        personalInterestView.setOnClickListener(this);
        userLoginView = personalTabView.findViewById(R.id.user_login);
        userLoginView.setOnClickListener(this);
        userLoginedView = personalTabView.findViewById(R.id.user_logined);
        userName = (TextView) personalTabView.findViewById(R.id.user_name);
        userIcon = (ImageView) personalTabView.findViewById(R.id.user_icon);
        userLogout = personalTabView.findViewById(R.id.user_logout);
        userLogout.setOnClickListener(this);
        personalSettingView = personalTabView.findViewById(R.id.personal_setting);
        personalSettingView.setOnClickListener(this);
        personalHistoryView = personalTabView.findViewById(R.id.personal_history);
        personalHistoryView.setOnClickListener(this);
        // A user counts as logged in only with a stored user whose uuid is non-empty; a stored
        // user whose Sina authorization has lapsed is logged out here, so the stored state and the
        // panels agree.
        User user = UserDataManager.getUser();
        if(user != null && !TextUtils.isEmpty(user.getUuid())){
        	if(!OauthHelper.isAuthenticated(getActivity(), SHARE_MEDIA.SINA)){
                ToastUtil.showShort(getActivity(), "微博授权已过期,请重新授权!");
        		UserDataManager.logout(getActivity());
                userLoginView.setVisibility(View.VISIBLE);
                userLoginedView.setVisibility(View.GONE);
        	}else{
	            // This branch does not set panel visibility, so the layout's defaults decide which
	            // of the two panels shows.
	            ImageUtil.setImageView(getActivity(), userIcon, user.getAvatar(), userIcon.getWidth(), userIcon.getHeight(), R.drawable.default_user_avatar,  ImageUtil.dip2px(getActivity(), 45.0F), false, true);
	            userName.setText(user.getName());
        	}
        }else{
            userLoginView.setVisibility(View.VISIBLE);
            userLoginedView.setVisibility(View.GONE);
        }

        DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();
        // Entries fill the slots in the order the query returns them: entry i goes into
        // video_item(i+1).
        List<PlayerHistory> phs = db.queryForAll(PlayerHistory.class, 3L, "__modifyTime", false);
        List<View> items = new ArrayList<View>();
        items.add(personalTabView.findViewById(R.id.video_item1));
        items.add(personalTabView.findViewById(R.id.video_item2));
        items.add(personalTabView.findViewById(R.id.video_item3));
        // All three slots are hidden first so unused ones stay hidden; with one history entry,
        // only video_item1 shows.
        for(View view : items){
        	view.setVisibility(View.GONE);
        }
        for(int i = 0; i < phs.size(); i++){
            final PlayerHistory h = phs.get(i);
            View item = items.get(i);
            item.setVisibility(View.VISIBLE);
            TextView tv = (TextView) item.findViewById(R.id.video_name);
            tv.setText(h.getResourceName());
            tv = (TextView) item.findViewById(R.id.video_progress);
            // The progress line shows one of two fixed labels, chosen by isPlayCompleted.
            if(h.isPlayCompleted())
            tv.setText("已看完");
            else tv.setText("未看完");
            tv = (TextView) item.findViewById(R.id.video_duration);
            // The duration line is filled only when getDurationStr is non-empty; getDuration is
            // parsed as a long and formatted by StringUtils.generateTime, and otherwise the text
            // is cleared.
            if(!TextUtils.isEmpty(h.getDurationStr()))tv.setText("时长 " + ": "+StringUtils.generateTime(Long.parseLong(h.getDuration())));
            else tv.setText("");
            tv = (TextView) item.findViewById(R.id.video_tag);
            List<String> tags = h.getTagList();
            // Only the first tag is shown, and the tag view is hidden when the list is empty;
            // getTagList must not return null here.
            if(tags.size() > 0){
            	tv.setVisibility(View.VISIBLE);
                tv.setText(tags.get(0));
            }else{
            	tv.setVisibility(View.GONE);
            }
            
        }
    }
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if(vid == R.id.personal_interesting){
            Intent intent = new Intent(getActivity(), InterestPage.class);
            getActivity().startActivity(intent);
        }else if(vid == R.id.user_logout || vid == R.id.user_login){
        	if(ShareHelper.isAuthenticated(getActivity(), SHARE_MEDIA.SINA)){
               showLogout();
	        }else if (!ShareHelper.isAuthenticated(getActivity(), SHARE_MEDIA.SINA)) {
                ShareHelper.oAuthSina(getActivity(), null);
                StatisticsYoumentEvent.onEvent(getActivity(),"feed_click_login_btn");
            }
        }else if(vid == R.id.personal_setting){
            startActivity(new Intent(getActivity(), SettingPage.class));
        }else if(vid == R.id.personal_history){
            startActivity(new Intent(getActivity(), HistoryPage.class));
        }
    }
    
    /**
     * Posts the recommended-channels action; on success it collects each channel's name, in list
     * order, into the tag cloud of a SearchResult and passes that object as the serializable
     * "datas" extra to SearchResultPage. A null or empty result opens nothing, and the empty
     * callbacks mean failures are ignored.
     */
    private void openTagPage(){
        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("action", CategoryChannelAction.ACTION_RECOMMENDED_CHANNELS);
        ActionController.post(getActivity(), CategoryChannelAction.class, params, new CategoryChannelAction.ICategoryChannelReusltListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(final List<FeedChannel> cs) {
                // The callback's thread is not fixed by this code, so the activity start is posted
                // through mHandler.
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(cs != null && cs.size() > 0){
                            SearchResult searchResult = new SearchResult();
                            List<String> tagList = new ArrayList<String>();
                            for(FeedChannel channel:cs){
                                tagList.add(channel.getChannelName());
                            }
                            searchResult.setTagClouds(tagList);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("datas", searchResult);
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), SearchResultPage.class);
                            getActivity().startActivity(intent);
                        }
                    }});
            }

            @Override
            public void onSubOrUnSubFinish(FeedChannel channel) {
                
            }

            @Override
            public void onFinish() {
                
            }

            @Override
            public void onFail(int errorMsgId, String errorCode, String error,
                    String module, String method) {
                
            }

            @Override
            public void onSubChannelStatus(int subChannelStatus) {
                
            }
        }, true);
    }
    /**
     * Kept as a field so that the button listeners, which are built before show() returns, can
     * dismiss the dialog; by the time a click happens, the field already holds the shown dialog.
     */
    AlertDialogImpl dialog = null;
    private void showLogout() {
        dialog = new AlertDialogImpl.Builder(getActivity())
        .setTitle("退出登录")
        .setMessage("确定要退出登陆吗？")
        .setPositive(this.getString(R.string.common_ok), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Logout order: reset the push alias to the app uid with null tags, log the event,
                // delete the Sina share authorization, clear the stored user, then switch back to
                // the login panel.
                JPushInterface.setAliasAndTags(getActivity(), ApplicationManager.getInstance().getUid(), null);
                StatisticsYoumentEvent.onEvent(getActivity(),"feed_click_logout_btn");
                ShareHelper.deleteShareSina(getActivity());
                UserDataManager.logout(getActivity());
                userLoginView.setVisibility(View.VISIBLE);
                userLoginedView.setVisibility(View.GONE);
                dialog.dismiss();
            }
        })
        .setNegative(this.getString(R.string.common_cancel), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        })
        .show();
        // Set after show() so that only the two buttons can close the dialog, not the back key or
        // an outside tap.
        dialog.setCancelable(false);
    }


    /**
     * Assumes a stored user exists when the broadcast arrives, because getUser() is dereferenced
     * without a null check.
     */
    class LoginReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.showShort(getActivity(), "登陆成功,微博视频已同步到订阅动态!");
            userLoginView.setVisibility(View.GONE);
            userLoginedView.setVisibility(View.VISIBLE);
            User user = UserDataManager.getUser();
            ImageUtil.setImageView(getActivity(), userIcon, user.getAvatar(), userIcon.getWidth(), userIcon.getHeight(), R.drawable.default_user_avatar,  ImageUtil.dip2px(getActivity(), 45.0F), false, true);
            userName.setText(user.getName());
        }
    }

}
