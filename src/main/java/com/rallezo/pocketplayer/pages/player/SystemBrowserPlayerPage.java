/*
 * Plays a video page in an embedded WebView with JavaScript enabled, loading the "videoUrl" extra.
 * The left image button closes it and the right button is hidden.
 */
package com.rallezo.pocketplayer.pages.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.rallezo.upnews.R;

public class SystemBrowserPlayerPage extends Activity {
	private WebView mPlayer_system_browser;
	private ImageButton left_image_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_system_browser_page);
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		left_image_btn = (ImageButton) findViewById(R.id.left_image_btn);
		left_image_btn.setVisibility(View.VISIBLE);
		left_image_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPlayer_system_browser = (WebView) findViewById(R.id.mPlayer_system_browser);

		WebSettings settings = mPlayer_system_browser.getSettings();
		settings.setJavaScriptEnabled(true);
		String videoUrl = getIntent().getStringExtra("videoUrl");
		mPlayer_system_browser.loadUrl(videoUrl);
		// Every followed link is loaded back into the same WebView and reported as handled, so
		// navigation stays inside this page instead of opening an external browser.
		mPlayer_system_browser.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the activity lifecycle to the WebView so it can pause its extra processing
		// while hidden and restart it on return.
		mPlayer_system_browser.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayer_system_browser.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
