/*
 * Picks per-app UI variations by comparing the application name reported by ApplicationManager
 * with five fixed display names. A single lazily created instance offers three lookups: title-line
 * visibility, the start mark icon, and a feed title. A name that matches none of the five leaves
 * the view untouched, or gives an empty string from getFeedName.
 */
package com.rallezo.pocketplayer.utils;

import android.view.View;
import android.widget.ImageView;

import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.upnews.R;

public class MutilAppUtil {

    static final String UP_NEWS = "UP!新闻";
    static final String NUANSE = "暖色";
    static final String LOL_DOUBI = "LOL逗比视频";
    static final String SAN_BA = "三八视频";
    static final String UP_PLAYER = "UP!视频";
    private  static MutilAppUtil moreAppUtil;

    private MutilAppUtil(){

    }
    /**
     * The instance is created on the first call and reused after that.
     */
    public static MutilAppUtil getInstance(){
        if (moreAppUtil == null)
            moreAppUtil = new MutilAppUtil();
        return moreAppUtil;
    }

    /**
     * The line is shown for UP_NEWS and UP_PLAYER and hidden for the other three names; any other
     * name keeps the current visibility.
     */
    public void setTitleLineInVisible(View view){
        String name = ApplicationManager.getInstance().getApplicationName();
        if (UP_NEWS.equals(name))
            view.setVisibility(View.VISIBLE);
        else if (NUANSE.equals(name))
            view.setVisibility(View.GONE);
        else if (LOL_DOUBI.equals(name))
            view.setVisibility(View.GONE);
        else if (SAN_BA.equals(name))
            view.setVisibility(View.GONE);
        else if (UP_PLAYER.equals(name))
            view.setVisibility(View.VISIBLE);
    }

    /**
     * SAN_BA hides the icon instead of setting one, and UP_NEWS and UP_PLAYER share the same
     * drawable.
     */
    public void setFirstAppIcon(ImageView view){
        String name = ApplicationManager.getInstance().getApplicationName();
        if (UP_NEWS.equals(name))
            view.setImageResource(R.drawable.start_up_mark);
        else if (NUANSE.equals(name))
            view.setImageResource(R.drawable.start_up_mark_nuanse);
        else if (LOL_DOUBI.equals(name))
            view.setImageResource(R.drawable.start_up_mark_doubi);
        else if (SAN_BA.equals(name))
            view.setVisibility(View.GONE);
        else if (UP_PLAYER.equals(name))
            view.setImageResource(R.drawable.start_up_mark);
    }
    public  String getFeedName(){
        String name = ApplicationManager.getInstance().getApplicationName();
        if (UP_NEWS.equals(name))
            return "我的故事";
        else if (NUANSE.equals(name))
            return "我的私房";
        else if (LOL_DOUBI.equals(name))
            return "我的斗魂";
        else if (SAN_BA.equals(name))
            return "你娱我乐";
        else if (UP_PLAYER.equals(name))
            return "我的故事";
        // Reached for any unmatched name, including null, because equals is called on the
        // constants.
        return "";
    }
}
