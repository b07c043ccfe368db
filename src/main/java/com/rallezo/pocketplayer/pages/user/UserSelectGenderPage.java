/*
 * Two-button page that sends the chosen gender as the "gender" extra to UserSelectTagsPage; this
 * page stays open beneath it.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.upnews.R;

public class UserSelectGenderPage extends BasePage implements View.OnClickListener{

	private final String TAG = "UserSelectGenderPage";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_select_gender);
        findViewById(R.id.male).setOnClickListener(this);
        findViewById(R.id.female).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
        int vid = v.getId();
        // The default "male" also covers any id other than the two buttons.
        String gender = "male";
        if (vid == R.id.male) {
            gender = "male";
        } else if (vid == R.id.female) {
        	gender = "female";
        }
        Intent i = new Intent(this, UserSelectTagsPage.class);
        i.putExtra("gender", gender);
        startActivity(i);
	}
	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

}
