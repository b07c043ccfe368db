package com.rallezo.pocketplayer.common.base;

/**
 * Base of the pages that host fragments or full-screen players; everything comes from BasePage.
 */
public abstract class BaseFragmentPage extends BasePage {
}
