/*
 * Shows a four-button option sheet over a mask and routes each tap by view id: the buttons go to
 * the abstract onButton0Click to onButton3Click, and the mask closes the page. onCreate sets the
 * layout before initView, so the lookups there find the views.
 */
package com.rallezo.pocketplayer.common.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rallezo.upnews.R;

/**
 * A sheet of four buttons over a dimmed mask (R.layout.base_option_page). Subclasses set the
 * button texts in initView (after super.initView()) and act in onButtonNClick. A tap on the mask
 * closes the page.
 */
public abstract class BaseOptionPage extends BasePage implements View.OnClickListener {

    protected Button button0;
    protected Button button1;
    protected Button button2;
    protected Button button3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_option_page);
        initView();
    }

    /**
     * Subclasses that override this must call super first, because the button fields stay null
     * until these lookups run.
     */
    protected void initView() {
        button0 = (Button) findViewById(R.id.button0);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        findViewById(R.id.base_option_mask).setOnClickListener(this);
    }

    /**
     * The buttons do not close the page themselves; finishing after a choice is left to each
     * onButtonNClick.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.button0) {
            onButton0Click();
        } else if (vid == R.id.button1) {
            onButton1Click();
        } else if (vid == R.id.button2) {
            onButton2Click();
        } else if (vid == R.id.button3) {
            onButton3Click();
        } else if (vid == R.id.base_option_mask) {
            // Ids other than the five handled here are ignored.
            finish();
        }
    }

    protected abstract void onButton0Click();

    protected abstract void onButton1Click();

    protected abstract void onButton2Click();

    protected abstract void onButton3Click();
}
