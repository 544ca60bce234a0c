/*
 * Turns an array answer into a list of MenuCategoryBean with Gson; object and text answers leave
 * the list empty.
 */
package com.jalnetro.jalnetro.response;

import com.google.gson.Gson;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.other.ServerResponse;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The guest's favourite dishes as menu categories, in the server's order: most ordered first.
 */
public class GetFavoritesResponse extends ServerResponse {

	private ArrayList<MenuCategoryBean> mMyFavouritesDishesList = new ArrayList<MenuCategoryBean>();

	@Override
	public void parse(String string) {
	}

	@Override
	public void parse(JSONArray jsonArray) {
		// Gson maps each element's fields by name onto MenuCategoryBean. Copying into a new
		// ArrayList gives a resizable list, which Arrays.asList alone is not.
		MenuCategoryBean[] arr = new Gson().fromJson(jsonArray.toString(), MenuCategoryBean[].class);
		mMyFavouritesDishesList = new ArrayList<MenuCategoryBean>(Arrays.asList(arr));
	}

	@Override
	public void parse(JSONObject jsonObject) {
	}

	public ArrayList<MenuCategoryBean> getMyFavouritesDishesList() {
		return mMyFavouritesDishesList;
	}
}
