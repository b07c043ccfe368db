package com.rallezo.pocketplayer.pages.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSsoHandler;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.upnews.R;

/**
 * Sina login. Finishes with 1000 when Sina ends up authenticated and 1001 otherwise; it closes on
 * the login broadcast, on cancel or on back.
 */
public class SNSLoginPage extends BasePage implements View.OnClickListener {

    private final String TAG = "SNSLoginPage";

    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishWithResult();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_login_page);
        findViewById(R.id.sns_login_cancel).setOnClickListener(this);
        // Sent once the login has stored the user.
        registerReceiver(mLoginReceiver, new IntentFilter(ShareHelper.LOGIN_ACTION));
        ShareHelper.oAuthSina(this, null);
    }

    private void finishWithResult() {
        if (!isFinishing()) {
            setResult(ShareHelper.isAuthenticated(this, SHARE_MEDIA.SINA) ? 1000 : 1001);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO result goes to the handler of this request code, which finishes the authorization.
        UMSsoHandler ssoHandler = ShareHelper.mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mLoginReceiver);
    }

    @Override
    public String getStatisticsYoumentPageName() {
        return TAG;
    }
}
