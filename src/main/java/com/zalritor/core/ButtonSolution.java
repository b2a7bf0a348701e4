/*
 * A layout wrapping a single bold Button for one solution entry. Text stored by the constructor or
 * setProperties reaches the button only through updateDisplay, which onFinishInflate calls after
 * binding the button. The remaining setters and getters pass straight to the inner Button, so they
 * need inflation to have finished, and clicks and tags land on that Button instead of on the
 * wrapper.
 */
package com.zalritor.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ButtonSolution extends RelativeLayout{
	
	Button mButSolution;
	String mStrText;
	
	public ButtonSolution(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ButtonSolution(Context context, String strText) {
		super(context);
		this.mStrText = strText;

	}
	
	public ButtonSolution(Context context) { super(context); }
	
	public ButtonSolution(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
	
	/**
	 * Only stores the text; call updateDisplay to show it.
	 */
	public void setProperties(String text) {
		this.mStrText = text;
	}
	
	public void updateDisplay() {
		if (mButSolution != null) mButSolution.setText(mStrText);
	}
	
	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();
        mButSolution = (Button) findViewById(R.id.buttonSolution);
        mButSolution.setSoundEffectsEnabled(false);
        // The typeface is requested by family name and applied only when create returns non-null.
        Typeface tf = Typeface.create("Arial", Typeface.BOLD);
        if (tf != null)
        	mButSolution.setTypeface(tf);
        
        updateDisplay();
    }
	
	
	@Override
	public void setOnClickListener(OnClickListener l) {
        if (mButSolution != null) mButSolution.setOnClickListener(l);
    }

	public void setText(String strText) { mButSolution.setText(strText); }
	/**
	 * The cast assumes the button's text is held as a String.
	 */
	public String getText() { return (String) mButSolution.getText(); }
	
	/**
	 * Overrides View.setTag so the tag is stored on the inner Button, the view that click
	 * listeners receive.
	 */
	public void setTag(Object tag) { mButSolution.setTag(tag); }
	
	public void setTextSize(float textSize) { mButSolution.setTextSize(textSize); }
	
	/**
	 * Returns null before inflation, so callers measuring text must check for it.
	 */
	public Paint getPaint() {
		Paint p = null;
		if (mButSolution != null) {
			p = mButSolution.getPaint();
		}
		return p;
	}
	
	public void setTextColor(ColorStateList colorStateList) {
		if (mButSolution != null) mButSolution.setTextColor(colorStateList);
	}
	
	public void setBottomPadding(int pad) {
		if (mButSolution != null) mButSolution.setPadding(0, 0, 0, pad);
	}
}
