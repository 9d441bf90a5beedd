package com.norvinex.appbooster.jar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Square badge drawable showing one character on a red disc with a white rim over a background
 * fill; its bounds match the requested size in dp.
 */
public class af_bubble extends Drawable {
	
    String count;
    final Paint     pText;
    final Paint     pBubble;
    final Paint		pBack;

    float           size_pixel;
    

    public af_bubble( Context context, int size , int bgcolor )
    {
        count = null;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int rim_width = 1;
        // The rim is 1dp, or 2dp for sizes above 20dp.
        if ( size > 20 )
        	rim_width = 2;
        this.size_pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, dm);
        
        pText = new Paint();
        pText.setColor(Color.WHITE);
        pText.setTextAlign(Paint.Align.CENTER);
        pText.setAntiAlias(true);
        
        pBubble = new Paint();
        pBubble.setAntiAlias(true);
        pBubble.setStrokeWidth( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rim_width, dm) );
        
        pBack = new Paint();
        pBack.setColor( bgcolor );
        pBack.setAntiAlias(true);
        
        // The text height leaves room for both rims plus 4dp: size 20 gives 20-2-4 = 14dp, and
        // size 24 gives 24-4-4 = 16dp.
        pText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (size - rim_width*2 - 4), dm));
        pText.setTypeface(Typeface.DEFAULT_BOLD);
        count = "!";
        this.setBounds(0, 0, (int)size_pixel, (int)size_pixel);
    }
    
    /**
     * This takes effect at the next draw; no redraw is requested here.
     */
    public void setBackgroundColor( int color )
    {
    	this.pBack.setColor( color );
    }

    @Override
    public void draw( final Canvas canvas )
    {
        float CENTER = size_pixel / 2f;
    	canvas.drawRect( 0f, 0f, size_pixel, size_pixel , this.pBack );
    	
    	pBubble.setColor(Color.RED);
       	pBubble.setStyle( Paint.Style.FILL);
    	canvas.drawCircle( CENTER, CENTER, CENTER-1, pBubble);
    	pBubble.setColor(Color.WHITE);
       	pBubble.setStyle( Paint.Style.STROKE);
        canvas.drawCircle( CENTER, CENTER, CENTER-1, pBubble);
        // Ascent is negative, so this centers the glyph box: ascent -11 and descent 3 put the
        // baseline at CENTER+4.
        canvas.drawText(count, CENTER, CENTER + (pText.descent()-pText.ascent())/2f - pText.descent(), pText);
    }

    @Override
    public int getOpacity(){
        //we are fully opaque
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha){
    }

    public void setString(String string)
    {
        // Anything longer than one character becomes "!"; an empty string is kept and draws no
        // text.
        if ( string.length() > 1 )
        	count = "!";
        else
        	count = string;
        invalidateSelf(); //This works only if you registered a callback, or better use View as callback
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        // The background paint is not filtered.
        pText.setColorFilter( colorFilter );
        pBubble.setColorFilter( colorFilter );
    }
}
