/*
 * Shows and hides a frame-animated loading indicator on top of an activity. The first start()
 * inflates the progressdialog layout into the window's decor view, keeps its imageview and gives
 * it the mydrawable background, which it then runs as an AnimationDrawable. stop() only hides the
 * view and halts the animation, so later start() calls reuse the same view.
 */
package com.rallezo.pocketplayer.utils.lpd;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallezo.upnews.R;

public class BlueLoadProgressDialog implements LoadProgressDialog {

	private AnimationDrawable proAnimationDrawable;
	private View proView;
	
	private Activity activity;
	
	public BlueLoadProgressDialog(Activity ac) {
		activity=ac;
	}
	
	@Override
    public void start(){
    	if(proView==null){
    		proView=LayoutInflater.from(activity).inflate(R.layout.progressdialog,(ViewGroup) activity.getWindow().getDecorView());
    		// With a non-null root, inflate attaches the layout and returns the decor view, so the
    		// imageview is looked up inside it.
    		proView=proView.findViewById(R.id.imageview);
    		proView.setBackgroundResource(R.drawable.mydrawable);
    	}
    	if(proAnimationDrawable==null)
    		proAnimationDrawable=(AnimationDrawable) proView.getBackground();
    	if(proAnimationDrawable!=null){
    		proView.setVisibility(View.VISIBLE);
    		proAnimationDrawable.start();
    	}
    }
	
	@Override
    public void stop(){
    	if(proView!=null){
    		proView.setVisibility(View.INVISIBLE);
    		if(proAnimationDrawable!=null)
    			proAnimationDrawable.stop();
    	}
    }
}
