package com.norvinex.appbooster.jar.xml;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class af_xml_animations {
	public static Animation slide_up_in( ) {
		Animation anim;
        // Starts one own height below its place and slides up into it.
        anim = new TranslateAnimation(
        		TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,1.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f  );
        anim.setDuration(300);
        // ZORDER_BOTTOM keeps the moving view beneath other content while it runs.
        anim.setZAdjustment(Animation.ZORDER_BOTTOM);
        return anim;
	}
	public static Animation slide_down_out( ) {
		Animation anim;
        anim = new TranslateAnimation(
        		TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,1.0f  );
        anim.setDuration(300);
        anim.setZAdjustment(Animation.ZORDER_BOTTOM);
        return anim;
	}
	public static Animation fade_out( Animation.AnimationListener listener ) {
		final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
	    anim.setDuration(400);
	    if ( listener != null ) anim.setAnimationListener(listener);
		return anim;
	}
	public static Animation fade_in( Animation.AnimationListener listener ) {
		final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
	    anim.setDuration(400);
	    if ( listener != null ) anim.setAnimationListener(listener);
		return anim;
	}
	public static Animation expands( Animation.AnimationListener listener ) {
	    // Only X scales, from half to full width. The X pivot sits one parent width from the
	    // view's left, so with the view at the parent's left its right edge stays put. The Y pivot
	    // is the bottom.
	    final Animation anim = new ScaleAnimation(0.5f, 1.0f, 1.0f, 1.0f,Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_SELF, 1.0f);
	    anim.setDuration(300);
	    if ( listener != null ) anim.setAnimationListener(listener);
		return anim;
	}
	public static Animation collapse( Animation.AnimationListener listener ) {
	    // Uses the same pivots as expands, shrinking the width to half.
	    final Animation anim = new ScaleAnimation(1.0f, 0.5f, 1.0f, 1.0f,Animation.RELATIVE_TO_PARENT,1.0f,Animation.RELATIVE_TO_SELF, 1.0f);
	    anim.setDuration(300);
	    if ( listener != null ) anim.setAnimationListener(listener);
		return anim;
	}
	public static Animation no_anim (long animtime) {
		Animation anim;
        // There is zero movement, so this only lasts animtime and its listener fires after that
        // delay.
        anim = new TranslateAnimation(
        		TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f  );
        anim.setDuration(animtime);
		return anim;
	}

	
	// A color of -42 means "leave the text color unchanged"
	public static Animation.AnimationListener getAnimationListener(final TextView tv, final int color_begin, final int color_end) {
		// Because -42 is the skip marker, that exact ARGB value can never be applied through this
		// listener.
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				//Start = color begin
				if ( color_begin != -42 )
					tv.setTextColor(color_begin);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//End = color end
				if ( color_end != -42 )
					tv.setTextColor(color_end);
			}
		};
	}

}
