package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer to a new order. Only its result is read: OK, or the gateway's error text.
 */
public class CreateOrderResponse extends ServerResponse {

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
