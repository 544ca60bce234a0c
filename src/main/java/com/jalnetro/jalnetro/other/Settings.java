/*
 * Keeps the push registration id, and a flag for whether it has been sent, in the app-wide
 * "settings" preferences file, which any context can open.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push registration id and whether the server has it yet.
 */
public class Settings {

	private static final String GCM_REGISTRATION_ID = "gcmRegistrationId";
	private static final String GCM_REGISTRATION_ID_SENDED = "gcmRegistrationIdSended";

	private final SharedPreferences mPreferences;

	public Settings(Context context) {
		mPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public String getGCMRegistrationID() {
		return mPreferences.getString(GCM_REGISTRATION_ID, "");
	}

	/**
	 * A new id has not been sent yet.
	 */
	public void setGCMRegistrationID(String registrationId) {
		// Both values go in one commit, so a newly stored id is never left marked as sent because
		// an earlier id was sent.
		mPreferences.edit().putString(GCM_REGISTRATION_ID, registrationId)
				.putBoolean(GCM_REGISTRATION_ID_SENDED, false).commit();
	}

	public boolean isGCMRegistrationIDSended() {
		return mPreferences.getBoolean(GCM_REGISTRATION_ID_SENDED, false);
	}

	public void setGCMRegistrationIDSended(boolean sended) {
		mPreferences.edit().putBoolean(GCM_REGISTRATION_ID_SENDED, sended).commit();
	}
}
