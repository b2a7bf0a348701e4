/*
 * A layout wrapping one button for buying coins. onFinishInflate binds it and gives it the shared
 * font from Utils. Every later call is forwarded to that inner Button and does nothing, or returns
 * null, while it is unbound.
 */
package com.zalritor.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ButtonYellowBuy extends RelativeLayout{

	Button mButton;
	/**
	 * Kept only to look up the font in onFinishInflate.
	 */
	Context mContext;
	
	public ButtonYellowBuy(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	public ButtonYellowBuy(Context context) { super(context); this.mContext = context; }
	public ButtonYellowBuy(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();
        mButton = (Button) findViewById(R.id.buttonHelpBuyCoins);
        mButton.setTypeface(Utils.getFont(mContext));
        mButton.setSoundEffectsEnabled(false);
    }

	
	/**
	 * Sends clicks to the inner Button, so a listener set on the wrapper still fires when the
	 * visible button is tapped.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
        if (mButton != null) mButton.setOnClickListener(l);
    }
	
	public void setText(String strText) {
		if (mButton != null)
			mButton.setText(strText);
	}
	
	public void setTextSize(float size) {
		if (mButton != null) 
			mButton.setTextSize(size);
	}
	
	public String getText() {
		if (mButton != null)
			return (String) mButton.getText();
		else return null;
	}
	
	/**
	 * Overrides the layout's own method so the background changes on the inner Button, not on the
	 * wrapper.
	 */
	public void setBackgroundResource(int resid) {
		if (mButton != null)
			mButton.setBackgroundResource(resid);
	}
}
