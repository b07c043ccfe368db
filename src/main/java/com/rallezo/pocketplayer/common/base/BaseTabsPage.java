package com.rallezo.pocketplayer.common.base;

import android.view.WindowManager;

/**
 * Base of the tabbed pages (support fragments through getSupportFragmentManager). The status bar
 * is hidden while a player shows landscape and shown again in portrait.
 */
public abstract class BaseTabsPage extends BasePage {

    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
