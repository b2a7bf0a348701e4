/*
 * Level-select tile inflated from XML, with a button, a level-number label, a check mark and a
 * lock icon. setProperties or the four-argument constructor store the level text and the completed
 * and locked flags. updateDisplay turns these into a background and icon visibility once
 * onFinishInflate has bound the views. adjustToHeight then scales the lock and the number once the
 * height is known.
 */
package com.zalritor.core;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ButtonLevel extends RelativeLayout {

	String mStrText;
	boolean mBCompleted;
	boolean mBLocked;
	Button mButLevel;
	ImageView mCheckMark;
	ImageView mLock;
	TextView mTextView;
	/**
	 * Height passed to adjustToHeight; it is 0 until then.
	 */
	int mHeight;

	 public ButtonLevel(Context context) {
         super(context);
   }

	    public ButtonLevel(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public ButtonLevel(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }
	    
	    public ButtonLevel(Context context, String strText, boolean bCompleted, boolean bLocked)
	    {
	    	 super(context);
	    	 mStrText = strText;
	    	 mBCompleted = bCompleted;
	    	 mBLocked = bLocked;
	    }
	    
	    public void setProperties(String strText, boolean bCompleted, boolean bLocked)
	    {
	    	
	    	 mStrText = strText;
	    	 mBCompleted = bCompleted;
	    	 mBLocked = bLocked;
	    }

	    /**
	     * A completed level shows the yellow background and check mark and hides the lock and the
	     * number. Otherwise the blue background and the number show, and the lock follows
	     * mBLocked. The level text also becomes the button's tag, so a click listener can tell
	     * which level was chosen.
	     */
	    public void updateDisplay()
	    {
	    	if(mButLevel!=null && mCheckMark!=null && mLock!=null && mTextView!=null)
	    	{
	        mButLevel.setTag(mStrText);
	        mTextView.setText(mStrText);
	        if(mBCompleted==true)
	        {
	        	mButLevel.setBackgroundResource(R.drawable.custom_level_yellow_selector);
	        	mCheckMark.setVisibility(View.VISIBLE);
	        	mLock.setVisibility(View.GONE);
	        	mTextView.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	        	mButLevel.setBackgroundResource(R.drawable.custom_level_blue_selector);
	        	mCheckMark.setVisibility(View.INVISIBLE);
	        	mTextView.setVisibility(View.VISIBLE);
	        	if(mBLocked==true)
	        	{
	        		mLock.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{
	        		mLock.setVisibility(View.GONE);
	        	}
	        }
	    	}
	    }

	   
	    @Override 
	    protected void onFinishInflate() {
	        super.onFinishInflate();
	        mButLevel = (Button)findViewById(R.id.buttonLevel);
	        mCheckMark = (ImageView)findViewById(R.id.imageViewCheck);
	        mLock = (ImageView)findViewById(R.id.imageViewLock);
	        mTextView = (TextView)findViewById(R.id.textViewLevelNumber);
	        mButLevel.setSoundEffectsEnabled(false);
	        updateDisplay();
	        // mHeight is still 0 here; adjustToHeight sets the text size again once the height is known.
	        mTextView.setTextSize((float)(0.4*mHeight));
			Typeface tf = Typeface.create("Arial", Typeface.NORMAL);
			if(tf!=null)
				mTextView.setTypeface(tf);

	        invalidate();
	    }
	    
	    @Override
	    public void setOnClickListener(View.OnClickListener l) {
	    	if(mButLevel!=null)
				mButLevel.setOnClickListener(l);
	   }
	    
	    /**
	     * Must run after inflation, because mLock is dereferenced. The lock keeps a 21:46 aspect
	     * ratio. For example, a height of 84 gives 21 × 46, and the number's text size 33.6.
	     */
	    public void adjustToHeight(int nHeight)
	    {
	    	mHeight = nHeight;
	    	
	    	mLock.getLayoutParams().width = mHeight/4;
	    	mLock.getLayoutParams().height = mHeight/4*46/21;
	    	mTextView.setTextSize((float)(0.4*mHeight));
	    }
	    
	    public void setTextSize(float size)
		{
			mTextView.setTextSize(size);
		}
	    
	    /**
	     * Returns the inner button's own text, cast to String. updateDisplay puts the level string
	     * in the tag and the label, not in the button's text.
	     */
	    public String getText()
	    {
	    	return (String) mButLevel.getText();
	    }
	   

	    
}
