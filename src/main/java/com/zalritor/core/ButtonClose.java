/*
 * Wraps one close button defined in layout XML. onFinishInflate finds it by id, applies the font
 * from Utils.getFont and turns off its click sound. The click, typeface and text-size setters then
 * forward to it, and do nothing before inflation.
 */
package com.zalritor.core;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ButtonClose extends RelativeLayout {

	Context mContext;
	Button mButton;
	
	 public ButtonClose(Context context) {
         super(context);
         mContext = context;
   }

	    public ButtonClose(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        mContext = context;
	    }

	    public ButtonClose(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        mContext = context;
	    }

	   
	    @Override 
	    protected void onFinishInflate() {
	        super.onFinishInflate();
	         mButton = (Button)findViewById(R.id.buttonHelpClose);
	      
	         mButton.setTypeface(Utils.getFont(mContext));

	        mButton.setSoundEffectsEnabled(false);
	    }
	    
	    /**
	     * Forwards only to the inner button, so the surrounding layout gets no listener. A
	     * listener set before inflation is dropped because mButton is still null.
	     */
	    @Override
	    public void setOnClickListener(View.OnClickListener l) {
	    	if(mButton!=null)
				mButton.setOnClickListener(l);
	   }
	    
	    public void setTypeface(Typeface tf)
		{
	    	if(mButton!=null)
				mButton.setTypeface(tf);
		}
	     
	    public void setTextSize(int size)
	    {
	    	if(mButton!=null)
	    		mButton.setTextSize(size);
	    }
}
