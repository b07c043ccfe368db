/*
 * Full-screen hint overlay. It scales the hint image's height to the screen width and closes when
 * the layer is tapped. Every finish records the current version name under
 * "setting"/"guide_feedpage".
 */
package com.rallezo.pocketplayer.pages.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.upnews.R;

public class UserGuidePage extends BasePage implements View.OnClickListener{
    private String TAG="UserGuidePage";
    private View mChannelsGuideLayer;
    private View mAllCategoryGuideView;
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_hintpage);
        int fullscreenwidth=ApplicationManager.getInstance().getWidth();
        mChannelsGuideLayer = findViewById(R.id.channels_guide_layer);
        mChannelsGuideLayer.setVisibility(View.VISIBLE);
        ImageView mChannelsGuideImage = (ImageView) mChannelsGuideLayer.findViewById(R.id.channels_guide);
        ViewGroup.LayoutParams lpChannelsGuideImage = mChannelsGuideImage.getLayoutParams();
        // Width is multiplied before dividing, so integer division keeps precision; for example, a
        // width of 1080 gives 1080*197/480 = 443.
        lpChannelsGuideImage.height = fullscreenwidth * 197 / 480;
        mChannelsGuideImage.setLayoutParams(lpChannelsGuideImage);
       
        mChannelsGuideLayer.setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.channels_guide_layer) {
            mChannelsGuideLayer.setVisibility(View.GONE);
            finish();
        } 
    }
    @Override
    public void finish() {
        // Saving here, rather than in onClick, also records the version when the page closes by
        // the back key, since the default back handling calls finish().
        SettingsManager.save("setting", "guide_feedpage", ApplicationManager.getInstance().getVersionName());
        super.finish();
    }
    @Override
    public String getStatisticsYoumentPageName() {
        return TAG;
    }

}
