package com.norvinex.appbooster.jar.xml;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.views.af_unreadmarker;

/**
 * One notification row: a 1dp light line on top, a 1dp gray line at the bottom, an unread bar at
 * the left, an optional icon, a title, two content lines and a bottom-right label.
 */
public class af_xml_notification extends RelativeLayout {
	/**
	 * These fixed ids only anchor RelativeLayout rules inside this row, so every row may reuse
	 * them.
	 */
	final int id_iv_icon = 0x0AF00002, id_tv_title = 0x0AF00003, id_unread = 0x0AF00004;
	public final TextView tv_sponsored;
	public final ImageView iv_icon;
	public final TextView tv_title, tv_content;
	final int[] unread_bg_colors = new int[] {
			0xFFF6F6F6, 0xFFEEEEEE
		};
	
	final int[] sponsored_colors = new int[] {
			0xFF646464, 0xFF454545
		};
	private float mScale;

	public af_xml_notification (Context context , af_Notification notification) {
		super(context);
		mScale = context.getResources().getDisplayMetrics().density;
		int iconsize = 48;
		int titlepadding_top = 8;
		int textpadding_bottom = 12;
		// The row height is 48+12+8 = 68dp; at density 2 that is 136px.
		this.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.FILL_PARENT,
                dpToPx(iconsize + textpadding_bottom + titlepadding_top)));
		if ( !notification.read ) {
			// A null bgcolor falls back to the light gradient; read rows ignore bgcolor entirely.
			if ( notification.bgcolor != null )
				this.setBackgroundColor(notification.bgcolor);
			else
				this.setBackgroundDrawable(new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, unread_bg_colors));
		} else
			this.setBackgroundColor(0xFFEEEEEE);

		LinearLayout lltop = new LinearLayout(context);
		lltop.setBackgroundColor(0xFFFFFFFF);
		LayoutParams params = new LayoutParams(
		LayoutParams.FILL_PARENT, dpToPx(1));
	    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	    lltop.setLayoutParams(params);

		this.addView(lltop);
		
		LinearLayout llbottom = new LinearLayout(context);
		llbottom.setBackgroundColor(0xFFAAAAAA);
		params = new LayoutParams(
				LayoutParams.FILL_PARENT, dpToPx(1));
	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    llbottom.setLayoutParams(params);
		this.addView(llbottom);
		
		// The drawable is 4dp wide inside a 5dp-wide view and spans the full 68dp row.
		af_unreadmarker unread = new af_unreadmarker(context, dpToPx(4) , dpToPx(iconsize + textpadding_bottom + titlepadding_top) );
		unread.setId(id_unread);
		params = new LayoutParams(
                dpToPx(5),
                LayoutParams.MATCH_PARENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    params.setMargins(0, 0, dpToPx(5), 0);
	    unread.setLayoutParams(params);
	   // INVISIBLE, not GONE, so read rows keep the same left offset as unread rows.
	   if ( notification.read )
	    	unread.setVisibility(View.INVISIBLE);
	    
	    this.addView(unread);
	    
		
		this.iv_icon = new ImageView( context );
		this.iv_icon.setId(id_iv_icon);
		params = new LayoutParams(
                dpToPx(iconsize),
                dpToPx(iconsize));
	    params.addRule(RelativeLayout.RIGHT_OF, id_unread);
	    params.setMargins(0, dpToPx(titlepadding_top), dpToPx(5), 0);
	    this.iv_icon.setLayoutParams(params);
		this.iv_icon.setScaleType( ImageView.ScaleType.FIT_XY );
		// Hidden until a caller shows it. While it is GONE, RelativeLayout resolves RIGHT_OF this
		// icon through the icon's own anchor, the unread bar.
		this.iv_icon.setVisibility(View.GONE);
		
		this.addView(this.iv_icon);

		this.tv_title = new TextView( context );
		this.tv_title.setId(id_tv_title);
		this.tv_title.setTypeface(Typeface.DEFAULT_BOLD);
		this.tv_title.setTextColor( !notification.read ? 0xFF171717 : 0xFF999999 );
		this.tv_title.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 12 );
		this.tv_title.setSingleLine(true);
		this.tv_title.setCompoundDrawablePadding(dpToPx(2)); // margin between drawable and text
		this.tv_title.setEllipsize(TextUtils.TruncateAt.END);
		params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, id_iv_icon);
	    // With a large icon the title lines up with the icon's top. Otherwise it gets the top
	    // padding, plus a 6dp left inset when there is no small icon either.
	    if ( notification.iconurl != null ) {
	    	params.addRule( RelativeLayout.ALIGN_TOP , id_iv_icon );
	    } else {
	    	if ( notification.smalliconurl == null )
	    		params.setMargins(dpToPx(6), dpToPx(titlepadding_top), 0, 0);
	    	else
	    		params.setMargins(0, dpToPx(titlepadding_top), 0, 0);
	    }
	    this.tv_title.setLayoutParams(params);
		
		this.addView(this.tv_title);
		
		/////////DESCRIPTION SECTION /////////////////////////
				
		
		this.tv_content = new TextView( context );
		this.tv_content.setTextColor( !notification.read ? 0xFF171717 : 0xFF999999 );
		this.tv_content.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 12 );
		
		params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    // Anchored to the unread bar, not the icon, and pinned to the row bottom.
	    params.addRule(RelativeLayout.RIGHT_OF, id_unread);
	    if ( notification.iconurl == null &&
	    		notification.smalliconurl == null ) {
	    	params.setMargins(dpToPx(6), 0, 0, 0);
	    }
	    this.tv_content.setLayoutParams(params);
	    // Always two lines tall, so the row height does not depend on the text length.
	    this.tv_content.setLines(2);
	    this.tv_content.setEllipsize(TextUtils.TruncateAt.END);
	    this.addView(this.tv_content);
	    
		/////////////////////////////// SPONSORED ////////////
		
		if ( notification.sponsored ) {
			// Badge with a 4dp-rounded gray gradient and 9dp white text, 2dp off the bottom-right
			// corner.
			this.tv_sponsored = new TextView( context );
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, sponsored_colors );
			gd.setCornerRadius(dpToPx(4)); 
			this.tv_sponsored.setBackgroundDrawable(gd);
			this.tv_sponsored.setTextColor(0xFFffffff);
			this.tv_sponsored.setPadding(dpToPx(4) , dpToPx(1) , dpToPx(4) , dpToPx(1));
			this.tv_sponsored.setTypeface(Typeface.DEFAULT_BOLD);
			this.tv_sponsored.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 9 );
			
			params = new LayoutParams(
	                LayoutParams.WRAP_CONTENT,
	                LayoutParams.WRAP_CONTENT);
		    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		    params.setMargins(0, 0, dpToPx(2) , dpToPx(2));
		    this.tv_sponsored.setLayoutParams(params);
		    
		    this.addView( this.tv_sponsored );
		    
		} else if ( notification.goOut ) {
			// Plain label styled like the title and following the read state.
			this.tv_sponsored = new TextView( context );
			this.tv_sponsored.setTypeface(Typeface.DEFAULT_BOLD);
			this.tv_sponsored.setTextColor( !notification.read ? 0xFF171717 : 0xFF999999 );
			this.tv_sponsored.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 12 );
			this.tv_sponsored.setCompoundDrawablePadding(dpToPx(2)); // margin between drawable and text
			params = new LayoutParams(
	                LayoutParams.WRAP_CONTENT,
	                LayoutParams.WRAP_CONTENT);
		    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		    params.setMargins(0, 0, dpToPx(1) , dpToPx(1));
		    this.tv_sponsored.setLayoutParams(params);
		    
		    this.addView( this.tv_sponsored );
			
		} else {
			// Neither sponsored nor goOut: an empty placeholder view
			this.tv_sponsored = new TextView( context );
				params = new LayoutParams(
		                LayoutParams.WRAP_CONTENT,
		                LayoutParams.WRAP_CONTENT);
			    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			    params.setMargins(0, 0, dpToPx(1) , dpToPx(1));
			    this.addView( this.tv_sponsored );
		}
	}
	
	private int dpToPx (float dp) {
		// Rounds to the nearest pixel: 5dp at density 1.5 is 7.5, plus 0.5, which gives 8.
		return (int) (dp * mScale + 0.5f);
	}
}
