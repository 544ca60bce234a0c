package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer to a login: the guest's token and profile. A profile value the server lacks reads as
 * "null", as ProfileUtils keeps missing values.
 */
public class LoginResponse extends ServerResponse {

	private String mToken;
	private String mName;
	private String mAddress;
	private String mPhone;

	@Override
	public void parse(String string) {
	}

	@Override
	public void parse(JSONArray jsonArray) {
	}

	@Override
	public void parse(JSONObject jsonObject) {
		mToken = jsonObject.optString("token", "null");
		mName = jsonObject.optString("name", "null");
		mAddress = jsonObject.optString("address", "null");
		mPhone = jsonObject.optString("phone", "null");
	}

	public String getToken() {
		return mToken;
	}

	public String getName() {
		return mName;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getPhone() {
		return mPhone;
	}
}
