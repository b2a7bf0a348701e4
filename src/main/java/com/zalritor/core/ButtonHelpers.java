/*
 * Compound button showing a title and an amount, inflated from XML. setProperties and setPrice
 * only store the strings; updateDisplay copies them into the text views once onFinishInflate has
 * found all three views. Since onFinishInflate calls updateDisplay itself, values set before
 * inflation still appear. The click listener, tag and enabled state are forwarded to the inner
 * button.
 */
package com.zalritor.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ButtonHelpers extends RelativeLayout {

	/**
	 * Every constructor casts the context, so this view must be created with an Activity, whose
	 * window manager supplies the screen width.
	 */
	Activity act;
	Button mButton;
	TextView mTextTitle;
	TextView mTextAmount;
	String mStrTitle;
	String mStrAmount;

	 public ButtonHelpers(Context context) {
         super(context);
         act = (Activity)context;
   }

	    public ButtonHelpers(Context context, AttributeSet attrs) {
	        super(context, attrs);
	       act = (Activity)context;
	    }

	    public ButtonHelpers(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	       act = (Activity)context;
	    }
	    
	    public void setProperties(String strTitle, String strAmount)
	    {
	        mStrTitle = strTitle;
	        mStrAmount = strAmount;
	       
	    }
	    public void updateDisplay()
	    {
	    	
	    	if(mTextTitle!=null && mTextAmount!=null && mButton!=null)
	    	{         
	        mTextTitle.setText(mStrTitle);
	        mTextAmount.setText(mStrAmount );
	    	}
	    }


	   
	    @Override 
	    protected void onFinishInflate() {
	        super.onFinishInflate();
	         mButton = (Button)findViewById(R.id.buttonHelper);
	         mTextTitle = (TextView)findViewById(R.id.textTitle);
	         mTextAmount = (TextView)findViewById(R.id.textAmount);
	      
	         mTextTitle.setTypeface(Utils.getFont(act));
	          
	         mTextAmount.setTypeface(Utils.getFont(act));
	         DisplayMetrics metrics = new DisplayMetrics();

		        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		        // The amount text size is the screen width capped at 460, divided by 34 in integer
		        // arithmetic. A 320-pixel screen gives 9, and any screen 460 or wider gives 13.
		        int nBackgroundSize = 460;
		        if(metrics.widthPixels<460)
		        {
		        	nBackgroundSize = metrics.widthPixels;
		        }
		        
		        mTextAmount.setTextSize(nBackgroundSize/34);
	        mButton.setSoundEffectsEnabled(false);
	        
	        updateDisplay();
	    }
	    
	    @Override
	    public void setOnClickListener(View.OnClickListener l) {
	    	if(mButton!=null)
				mButton.setOnClickListener(l);
	   }
	    

	  
	    /**
	     * Overrides View.setTag so the tag goes to the inner button, where a listener receiving
	     * that button can read it; the layout's own tag stays unset.
	     */
	    public void setTag(Object tag)
	    {
	    	if(mButton!=null)
	    		mButton.setTag(tag);
	    }
	    
	    public void setTextSize(float size)
		{
			if(mTextTitle!=null)
				mTextTitle.setTextSize(size);
		}
	    
	    public void setAmountTextSize(float size)
		{
			if(mTextAmount!=null)
				mTextAmount.setTextSize(size);
		}
	    
	    public Paint getPaint()
		{
	    	if(mButton!=null)
	    		return mButton.getPaint();
	    	else
	    		return null;
		}
	    
	    public Paint getTextPaint()
	    {
	    	if(mTextTitle!=null)
	    		return mTextTitle.getPaint();
	    	else
	    		return null;
	    }
	    
	    
	    /**
	     * Only stores the price; updateDisplay must run to show it.
	     */
	    public void setPrice(String strPrice)
	    {
	    	mStrAmount = strPrice;
	    }
	    
	    /**
	     * Before inflation, only the layout itself is enabled or disabled. After inflation, the
	     * amount text gets the fixed enabled color, or grey (150, 150, 150) when disabled.
	     */
	    public void setEnabled(boolean bEnabled)
	    {
	    	if(mButton!=null)
			{
				mButton.setEnabled(bEnabled);
				if(bEnabled==true)
				{
					mTextAmount.setTextColor(Color.parseColor("#092c4c"));
				}
				else
				{
					mTextAmount.setTextColor(Color.rgb(150, 150, 150));
				}
			}
	    	
	    	super.setEnabled(bEnabled);
	    }
	    
	    /**
	     * Aligns the title right for Arabic and left otherwise. mTextTitle is used without a null
	     * check, so this needs inflation first.
	     */
	    public void setArabic(boolean bArabic)
	    {
	    	if(bArabic==true)
	    	{
		    	mTextTitle.setGravity(Gravity.RIGHT);
	    	}
	    	else
	    	{
	    		mTextTitle.setGravity(Gravity.LEFT);
	    	}	
	    }
	    
	   
}
