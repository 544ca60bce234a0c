package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer to an update of the guest's info. Only its result is read.
 */
public class UpdateUserInfoResponse extends ServerResponse {

	@Override
	public void parse(String string) {
	}

	@Override
	public void parse(JSONArray jsonArray) {
	}

	@Override
	public void parse(JSONObject jsonObject) {
	}
}
