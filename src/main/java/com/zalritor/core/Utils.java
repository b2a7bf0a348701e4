package com.zalritor.core;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Locale;

/**
 * Shared helpers: the game's font, loaded once from the assets, and the Russian locale check.
 */
public class Utils {

	private static Typeface mFont;

	public static Typeface getFont(Context context) {
		// Only the first caller's context is used; every later call returns the same typeface.
		if (mFont == null)
			mFont = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans-Bold.ttf");
		return mFont;
	}

	public static boolean isRussian() {
		// Compares the language code only, so every Russian region counts.
		return Locale.getDefault().getLanguage().equals("ru");
	}
}
