/*
 * Shows the about screen: a titled bar with a back button that closes the page, plus the
 * application name and version read from ApplicationManager. TAG is also the page name reported to
 * statistics.
 */
package com.rallezo.pocketplayer.pages.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.upnews.R;

/**
 * 关于: the app's name and version.
 */
public class AboutPage extends BasePage implements View.OnClickListener {

    private final String TAG = "AboutPage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page);
        ((TextView) findViewById(R.id.title)).setText("关于");
        View back = findViewById(R.id.left_image_btn);
        // The left image button is made visible and serves as the back button.
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ApplicationManager am = ApplicationManager.getInstance();
        ((TextView) findViewById(R.id.about_app_name)).setText(am.getApplicationName());
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + am.getVersionName());
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so every click closes the page.
        finish();
    }

    @Override
    public String getStatisticsYoumentPageName() {
        return TAG;
    }
}
