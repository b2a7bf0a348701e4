/*
 * Draws an ordinary ProgressBar through a canvas mirrored about its centre, so the fill grows from
 * the right while progress values stay unchanged.
 */
package com.zalritor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar drawn mirrored, so that the progress fills from the right.
 */
public class InverseProgressBar extends ProgressBar {

	public InverseProgressBar(Context context) {
		super(context);
	}

	public InverseProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InverseProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		// Scaling x by -1 about width/2 maps x to width - x. In a 200-wide view, x 20 lands at
		// 180.
		canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
