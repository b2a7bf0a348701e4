/*
 * A compound menu tile showing one pack's title, completion percentage, progress bar and lock
 * icon. The constructors and setters only store values, and updateDisplay copies them into the
 * child views; onFinishInflate binds the children from the inflated layout and runs updateDisplay
 * once, so any later setter call needs another updateDisplay to become visible. Clicks and the
 * pack index tag go to the inner Button rather than to the layout, and adjustToHeight rescales the
 * percent text and lock icon from the tile height.
 */
package com.zalritor.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ButtonLevelPack extends RelativeLayout{
	
	/**
	 * Child views looked up by id in onFinishInflate; they stay null until inflation finishes.
	 */
	Button mButton;
	TextView mTextViewTitle;
	TextView mTextViewPercent;
	InverseProgressBar mProgressBar;
	ImageView mImageViewLock;
	RelativeLayout mLayoutTop;
	RelativeLayout mLayoutBottom;
	
	/**
	 * Display state written by the constructor and setters and read only by updateDisplay.
	 */
	String 	mStrTitle;
	int 	mPercentCompleted;
	boolean mBLocked;
	Context mContext;
	
	public ButtonLevelPack(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public ButtonLevelPack(Context context, String text, int percentCompleted, boolean bLocked) {
		super(context);
		this.mStrTitle = text;
		this.mPercentCompleted = percentCompleted;
		this.mBLocked = bLocked;
	}
	
	public ButtonLevelPack(Context context) { super(context); mContext = context; }
	
	public ButtonLevelPack(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * The pack index is boxed and set as the tag of the inner Button, which is the view handed to
	 * a listener registered through setOnClickListener. mButton must already be bound, so this
	 * runs only after inflation.
	 */
	public void setProperties(String text, int percentCompleted, boolean bLocked, int nPackIndex) {
		this.mStrTitle = text;
		this.mButton.setTag(Integer.valueOf(nPackIndex));
		this.mPercentCompleted = percentCompleted;
		this.mBLocked = bLocked;
	}
	public void setPercentCompleted(int newPercent) { this.mPercentCompleted = newPercent;}
	public void setLocked(boolean bLocked) { this.mBLocked = bLocked; }
	/**
	 * Called before inflation this does nothing, but the stored values are kept and applied when
	 * onFinishInflate calls it.
	 */
	public void updateDisplay() {
		if (mProgressBar == null || mTextViewTitle == null || mTextViewPercent == null
				|| mImageViewLock == null) return;
		mTextViewTitle.setText(mStrTitle);
		mTextViewPercent.setText(Integer.toString(mPercentCompleted) + "%");
		mProgressBar.setProgress(mPercentCompleted);
		
		// Each branch sets all four views, so switching from locked to unlocked or back fully
		// replaces the earlier look.
		if (mBLocked == true) {
			mProgressBar.setBackgroundResource(R.drawable.progress_track_disabled);
			mTextViewPercent.setVisibility(View.GONE);
			mButton.setBackgroundResource(R.drawable.bg_menu_box_disabled);
			mImageViewLock.setVisibility(View.VISIBLE);
		}
		else {
			mProgressBar.setBackgroundResource(R.drawable.progress_track);
			mTextViewPercent.setVisibility(View.VISIBLE);
			mButton.setBackgroundResource(R.drawable.bg_menu_box);
			mImageViewLock.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();
        // Each cast assumes the inflated layout holds a view of that type under that id.
        mButton = (Button) findViewById(R.id.buttonGames);
        mProgressBar = (InverseProgressBar) findViewById(R.id.progressBar1);
        mTextViewTitle = (TextView) findViewById(R.id.textView2);
        mTextViewPercent = (TextView) findViewById(R.id.textView1);
        mImageViewLock = (ImageView) findViewById(R.id.imageViewLock1);
        
        mLayoutTop = (RelativeLayout) findViewById(R.id.RelativeLayout2);
        mLayoutBottom = (RelativeLayout) findViewById(R.id.RelativeLayout3);
        
        mTextViewPercent.setTypeface(Utils.getFont(mContext));
        mTextViewTitle.setTypeface(Utils.getFont(mContext));
        
        mButton.setSoundEffectsEnabled(false);
        updateDisplay();
    }
	
	
	@Override
	public void setOnClickListener(OnClickListener l) {
        if (mButton != null) mButton.setOnClickListener(l);
    }
	
	public void adjustToHeight(int newHeight) {
		
		// The font is an eighth of the height with a minimum of 16. For example, 200 gives 200/4 =
		// 50, halved to 25, and 100 gives 12, raised to 16. setTextSize(float) reads the value as
		// scaled pixels.
		int fontSize = newHeight/4;
		fontSize/=2;
		if (fontSize < 16) fontSize = 16;
		
		mTextViewPercent.setTextSize(fontSize);
		// The lock icon is made square at a third of the height, for example 66 for 200.
		int lockHeight = newHeight/3;
		
		mImageViewLock.getLayoutParams().height = lockHeight;
		mImageViewLock.getLayoutParams().width = lockHeight;
		
	}
	
	public void setTitleFontSize(float fontSize) {
		mTextViewTitle.setTextSize(fontSize);
	}
}
