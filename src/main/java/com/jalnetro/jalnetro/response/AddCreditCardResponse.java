package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer to a new card: the token of the guest that holds it, made by the server when none was
 * sent.
 */
public class AddCreditCardResponse extends ServerResponse {

	private String mToken;

	@Override
	public void parse(String string) {
	}

	@Override
	public void parse(JSONArray jsonArray) {
	}

	@Override
	public void parse(JSONObject jsonObject) {
		mToken = jsonObject.optString("token", "null");
	}

	public String getToken() {
		return mToken;
	}
}
