/*
 * Reads and writes the guest's name, address, phone, token and card number as strings in the
 * calling activity's private preferences, all through the shared get and save helpers. A key never
 * saved reads as the text "null". isCardSaved judges the stored card number with
 * Util.isEmptyProfileString.
 */
package com.jalnetro.jalnetro.other;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The guest's profile, kept in the activity's own preferences. A missing value reads as the text
 * "null", which the screens compare with.
 */
public class ProfileUtils {

	private static final String NAME = "name";
	private static final String ADDRESS = "address";
	private static final String PHONE = "phone";
	private static final String TOKEN = "token";
	private static final String CC_NUMBER = "ccNumber";

	private static SharedPreferences getPreferences(Context context) {
		// The context must be an Activity or the cast throws. getPreferences names the file after
		// that activity's class, so values saved from one activity are not seen from another.
		return ((Activity) context).getPreferences(Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key) {
		return getPreferences(context).getString(key, "null");
	}

	private static void save(Context context, String key, String value) {
		// commit writes synchronously, so a read made right after a save sees the new value.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getProfileName(Context context) {
		return get(context, NAME);
	}

	public static void saveProfileName(Context context, String name) {
		save(context, NAME, name);
	}

	public static String getProfileAddress(Context context) {
		return get(context, ADDRESS);
	}

	public static void saveProfileAddress(Context context, String address) {
		save(context, ADDRESS, address);
	}

	public static String getProfilePhone(Context context) {
		return get(context, PHONE);
	}

	public static void saveProfilePhone(Context context, String phone) {
		save(context, PHONE, phone);
	}

	public static String getProfileIWaiterToken(Context context) {
		return get(context, TOKEN);
	}

	public static void saveProfileIWaiterToken(Context context, String token) {
		save(context, TOKEN, token);
	}

	public static String getProfileIWaiterCCNumber(Context context) {
		return get(context, CC_NUMBER);
	}

	public static void saveProfileIWaiterCCNumber(Context context, String ccNumber) {
		save(context, CC_NUMBER, ccNumber);
	}

	public static boolean isCardSaved(Context context) {
		return !Util.isEmptyProfileString(getProfileIWaiterCCNumber(context));
	}
}
