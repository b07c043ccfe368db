/*
 * Shows the offline layout and gives "HomeLocalOffline" as its statistics page name, adding
 * nothing else to BasePage.
 */
package com.rallezo.pocketplayer.pages.home;

import android.os.Bundle;

import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.upnews.R;

public class HomeLocalOffline extends BasePage {
	private final String TAG = "HomeLocalOffline";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_home_left_offline);
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return "HomeLocalOffline";
	}

}
