/*
 * ImageView that is visible only while an animation runs: startAnimation loads tempview_show and
 * registers the view as its own listener, which makes it VISIBLE at the start and GONE at the end.
 */
package com.evrino.robot.look.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evrino.robot.R;

public class TempImageView extends ImageView implements
	    Animation.AnimationListener {

    public TempImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    	setVisibility(View.VISIBLE);
	
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    	setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void startAnimation() {

	Animation fadeinAnime = AnimationUtils.loadAnimation(getContext(),
		R.anim.tempview_show);
	// The listener must be set before starting, or the visibility changes never happen and the
	// view keeps its previous state.
	fadeinAnime.setAnimationListener(this);
	super.startAnimation(fadeinAnime);

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
	super.setImageBitmap(bm);
    }

}
