/*
 * Launch page that chooses between going straight on and showing a login layer. The version name
 * stored under "guide"/"guide_key" is compared with the app's version name: if they are equal, the
 * page waits one second and then opens HomeActivity; if they differ, it shows the layer with login
 * and skip buttons. A successful login or a skip opens UserSelectTagsPage. startMain stores the
 * current version name, so the next launch of the same version takes the direct path.
 */
package com.rallezo.pocketplayer.pages.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.db.OauthHelper;
import com.rallezo.pocketplayer.HomeActivity;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.utils.VideoUtil;
import com.rallezo.upnews.R;

public class SplashLoginPage extends BasePage implements View.OnClickListener

{

    private String TAG ="SplashLoginPage";
    private ImageView mMaskImage;
    private View mLoginlayer;
    private View mLoginBtn;
    private View mSkipBtn;
    private String mGuideVersion; 

    boolean isLast=false;
    private final int START_LONG = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_page);
        mMaskImage = (ImageView) findViewById(R.id.mask);
        mGuideVersion = SettingsManager.get("guide","guide_key");
        // Any mismatch, such as a different installed version name, leads to the login layer.
        if(ApplicationManager.getInstance().getVersionName().equals(mGuideVersion))
        {
             // The one-second delay keeps the splash visible before navigation.
             mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    
                    showGuideImage();
                }
            }, 1000);
        }
        else{
            mLoginlayer = findViewById(R.id.loginlayer);
            mLoginBtn = findViewById(R.id.login_btn);
            mSkipBtn = findViewById(R.id.skip);
            mLoginlayer.setVisibility(View.VISIBLE);
            mLoginBtn.setOnClickListener(this);
            mSkipBtn.setOnClickListener(this);
        }
    }
    public void showGuideImage()
    {
        // This repeats the comparison from onCreate; on that path the two are equal, so it opens
        // HomeActivity.
        if(!ApplicationManager.getInstance().getVersionName().equals(mGuideVersion))
            startMain(false);
        else
            startMain(true);
        
    }
    /**
     * true opens HomeActivity; false opens UserSelectTagsPage. Deleted video files are
     * cleaned up first.
     */
    private void startMain(boolean isMain){

        VideoUtil.delDeletedVideoFile();
        // The version is saved before navigating, so both login and skip mark this version as
        // already seen.
        SettingsManager.save("guide", "guide_key", ApplicationManager.getInstance().getVersionName());
        mHandler.post(new Runnable(){
            public void run() {
                Intent i;
                if(isMain){
                    i = new Intent(SplashLoginPage.this, HomeActivity.class);
                }else{
                    i = new Intent(SplashLoginPage.this, UserSelectTagsPage.class);
                }
                // CLEAR_TOP removes any activities above an existing instance of the target, and
                // finish() takes the splash off the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                finish();
            }});
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.login_btn) {
            // Request code 100 is the one matched in onActivityResult.
            startActivityForResult(new Intent(this, SNSLoginPage.class), 100);
        } else if (vid == R.id.skip) {
            startMain(false);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // The expected result code depends on the current Sina authorization. For example,
                // authorized with result 1000 or unauthorized with 1001 both continue to tag
                // selection, while authorized with 1001 stays on the layer.
                int code = OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA) ? 1000 : 1001;
                if(resultCode==code)
                {
                    Logger.e(TAG, "SNSLoginPage.AuthSuccess");
                    startMain(false);
                    
                }
                else
                {
                    Logger.e(TAG, "SNSLoginPage..AuthFail");
                }
            break;
            default:
                break;
            }
        // super runs for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public String getStatisticsYoumentPageName() {
        return TAG;
    }

}
