/*
 * Builds one restaurant's menu from a JSON array of categories, which Gson maps onto
 * MenuCategoryBean before the result is ordered. Only the array form is handled; string and object
 * responses are only logged and leave the list unchanged. Each parse(JSONArray) call replaces the
 * previous categories.
 */
package com.jalnetro.jalnetro.response;

import com.google.gson.Gson;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server response, when menu for certain restaurant is requested. 
 * Server sends JSONArray, which contains bunch of {@link MenuCategoryBean}  
 */
public class GetMenuResponse extends ServerResponse{
	
    private final String TAG = "GetMenuResponse";
	private ArrayList<MenuCategoryBean> mMenuCategories = new ArrayList<MenuCategoryBean>();
	
	public GetMenuResponse(){
		
	}

	/** Respond string. JSONArray is expected **/
	@Override
	public void parse(String string) {
		IWLogs.i(TAG, "Respond = String. JSONArray is expected, nothing to do.");		
	}

	/** JSONArray of MenuCategories */
	@Override
	public void parse(JSONArray jsonArray) {
		IWLogs.i(TAG, "Respond = JSONArray");
		Gson gson = new Gson();
		// Gson reads the array through its text form; an empty array gives an empty list.
		MenuCategoryBean [] arr = gson.fromJson(jsonArray.toString(), MenuCategoryBean[].class);
		mMenuCategories = new ArrayList<MenuCategoryBean>(Arrays.asList(arr));
		MenuCategoryBean category;
		MenuAddonBean addon;		
		
		// Each addon's items are sorted and given a price position, 0 when the addon is price
		// level one and -1 otherwise. Then each category's menu items are sorted, and finally the
		// categories themselves, each by its bean's own ordering. The addon and item lists must be
		// non-null after Gson fills the beans, because their size is read directly.
		for(int i=0; i< mMenuCategories.size(); i++){
			category = mMenuCategories.get(i);
			for(int j=0; j< category.getMenuAddonBeans().size(); j++){
				addon = category.getMenuAddonBeans().get(j);
				List<MenuAddonBean.MenuAddonItem> addonItems = addon.getMenuAddonItems();
				Collections.sort(addonItems);
				for(int k = 0; k< addonItems.size(); k++){
					if(addon.isPriceLevelOne()){
						addonItems.get(k).setPricePosition(0);
					}
					else{
						addonItems.get(k).setPricePosition(-1);
					}
				}
			}
			Collections.sort(category.getMenuItems());
        }
		Collections.sort(mMenuCategories);
	}

	/** Respond JSONObject. JSONArray is expected **/
	@Override
	public void parse(JSONObject jsonObject) {
		IWLogs.i(TAG, "Respond = JSONObject. JSONArray is expected, nothing to do.");	
	}
	
	public ArrayList<MenuCategoryBean> getMenuCategories() {
		return mMenuCategories;
	}
	
}
