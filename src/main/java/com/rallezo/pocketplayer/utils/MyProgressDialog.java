/*
 * A progress dialog that cannot be cancelled, showing an animated image and a message from the
 * progressdialog layout. The view is inflated in the constructor so setMessage works before show,
 * and onCreate only attaches it. The animation starts on a window focus change.
 */
package com.rallezo.pocketplayer.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.upnews.R;

public class MyProgressDialog extends Dialog {

	private View mView;
	private ImageView mImageView;
	private TextView mTextView;
	/**
	 * Passed to setCancelable in the constructor, so the back key does not dismiss the dialog.
	 */
	private boolean isCancelable = false;

	private MyProgressDialog(Context context) {
		super(context,R.style.MyProgressDialog);
		mView = LayoutInflater.from(context).inflate(R.layout.progressdialog,null);
		mImageView = (ImageView)mView.findViewById(R.id.imageview);
		mTextView = (TextView)mView.findViewById(R.id.textview);
		setCancelable(isCancelable);
	}

	public static MyProgressDialog createCustomDialog(Context context) {
		return new MyProgressDialog(context);
	}
	
	public void setMessage(CharSequence message) {
		// message must be non-null because toString is called on it.
		mTextView.setText(message.toString());
	}

	/**
	 * This override does nothing, so any title passed in is dropped.
	 */
	public void setTitle(CharSequence title){
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mView);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The image background must be an AnimationDrawable, or the cast throws
		// ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) mImageView.getBackground();
		animationDrawable.start();
	}
}
