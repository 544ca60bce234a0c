/*
 * Loads the app's three Dax Compact typefaces from assets on the first call to get and hands that
 * same instance to every later caller, so each font file is read once per process.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's three typefaces, loaded once from assets and shared.
 */
public class IWaiterFonts {

	private static IWaiterFonts sInstance;

	private final Typeface mDaxCompactRegular;
	private final Typeface mDaxCompactMedium;
	private final Typeface mDaxCompactBold;

	private IWaiterFonts(Context context) {
		mDaxCompactRegular = Typeface.createFromAsset(context.getAssets(), "fonts/DaxCompact-Regular.ttf");
		mDaxCompactMedium = Typeface.createFromAsset(context.getAssets(), "fonts/DaxCompact-Medium.ttf");
		mDaxCompactBold = Typeface.createFromAsset(context.getAssets(), "fonts/DaxCompact-Bold.ttf");
	}

	/**
	 * Synchronized so threads racing on the first call build only one instance; later calls ignore
	 * their context argument.
	 */
	public static synchronized IWaiterFonts get(Context context) {
		if (sInstance == null) {
			sInstance = new IWaiterFonts(context.getApplicationContext());
		}
		return sInstance;
	}

	public Typeface getDaxCompactRegular() {
		return mDaxCompactRegular;
	}

	public Typeface getDaxCompactMedium() {
		return mDaxCompactMedium;
	}

	public Typeface getDaxCompactBold() {
		return mDaxCompactBold;
	}
}
