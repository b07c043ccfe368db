/*
 * Builds and shows a title-less dialog from a fixed layout. The Builder collects a title, a
 * message and up to two button texts with their listeners. show() then creates a new dialog, fills
 * its text views, reveals only the buttons that were given text, displays the dialog and returns
 * it so listeners can dismiss it.
 */
package com.rallezo.pocketplayer.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rallezo.upnews.R;

/**
 * 应用统一样式的提示框。按钮只调用传入的监听，不会自己关闭对话框，由监听调用 dismiss()。
 */
public class AlertDialogImpl extends Dialog {

    /**
     * Private, so dialogs are created only through Builder.show(). The no-title feature is
     * requested before setContentView because the platform refuses window features once content
     * has been added.
     */
    private AlertDialogImpl(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog_impl);
    }

    /**
     * A null text leaves the button untouched and without a listener. Any non-null text, even an
     * empty one, makes the button visible and wires its listener.
     */
    private void setButton(int id, String text, View.OnClickListener listener) {
        if (text != null) {
            Button button = (Button) findViewById(id);
            button.setText(text);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
        }
    }

    public static class Builder {
        private Context mContext;
        private String mTitle, mMessage, mPositive, mNegative;
        private View.OnClickListener mPositiveListener, mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            mPositive = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            mNegative = text;
            mNegativeListener = listener;
            return this;
        }

        /** 创建并显示，返回对话框以便监听里 dismiss */
        public AlertDialogImpl show() {
            // A fresh dialog is made on each call, so one Builder can show several independent
            // dialogs with the same content.
            AlertDialogImpl dialog = new AlertDialogImpl(mContext);
            ((TextView) dialog.findViewById(R.id.alert_dialog_title)).setText(mTitle);
            ((TextView) dialog.findViewById(R.id.alert_dialog_message)).setText(mMessage);
            dialog.setButton(R.id.alert_dialog_positive, mPositive, mPositiveListener);
            dialog.setButton(R.id.alert_dialog_negative, mNegative, mNegativeListener);
            dialog.show();
            return dialog;
        }
    }
}
