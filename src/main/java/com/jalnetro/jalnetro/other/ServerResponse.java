package com.jalnetro.jalnetro.other;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base of the server's answers. An object answer carries "result" ("OK" or "ERROR") and, on error,
 * "error"; an array answer is data. Subclasses read their data in the parse method for the form
 * they expect.
 */
public abstract class ServerResponse {

	private boolean mResultIsOK;
	private String mErrorString;

	public abstract void parse(String string);

	public abstract void parse(JSONArray jsonArray);

	public abstract void parse(JSONObject jsonObject);

	/**
	 * Reads the result, then hands the reply to the parse method for its form.
	 */
	public void parseReply(String reply) {
		try {
			Object json = new JSONTokener(reply).nextValue();
			if (json instanceof JSONArray) {
				mResultIsOK = true;
				parse((JSONArray) json);
			} else if (json instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) json;
				mResultIsOK = "OK".equals(jsonObject.optString("result"));
				if (!mResultIsOK) {
					mErrorString = jsonObject.optString("error", "ERROR");
				}
				parse(jsonObject);
			} else {
				setError(reply);
				parse(reply);
			}
		} catch (JSONException e) {
			setError(e.getMessage());
		}
	}

	/**
	 * Marks a call that failed before or without a usable reply.
	 */
	public void setError(String errorString) {
		mResultIsOK = false;
		mErrorString = errorString;
	}

	public boolean hasError() {
		return !mResultIsOK;
	}

	public boolean isResultIsOK() {
		return mResultIsOK;
	}

	public String getErrorString() {
		return mErrorString;
	}
}
