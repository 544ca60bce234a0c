/*
 * Builds OrderBean objects from the array answer and groups each order's item entries into
 * categories and dishes. parse reads each order's own fields. For every item entry it collects the
 * addons, lets getMenuItem find or create the dish under its category, and adds the quantity with
 * that addon list. Object and text answers leave the list empty.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guest's orders at one restaurant. Each order's categories hold its dishes, with the quantity
 * ordered of each addon combination.
 */
public class GetVisitorOrdersResponse extends ServerResponse {

	private static final String TAG = "GetVisitorOrders";
	private ArrayList<OrderBean> mOrdersList = new ArrayList<OrderBean>();

	@Override
	public void parse(String string) {
	}

	@Override
	public void parse(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// A JSONException skips only the current order: it is not added, and the loop goes
				// on. An answer of three orders whose second lacks "amount" yields the first and
				// the third.
				JSONObject j = jsonArray.getJSONObject(i);
				OrderBean order = new OrderBean();
				order.setOrderId(j.getLong("orderId"));
				order.setRestaurantId(j.getInt("restaurantId"));
				order.setCreationDate(j.getString("creationDate"));
				order.setPickupTime(j.getString("pickupTime"));
				order.setOrderTotal(j.getDouble("amount"));
				order.setPaymentType(j.getInt("paidBy"));
				order.setIsDelivery(j.getBoolean("isDelivery"));
				order.setIsTakeAway(j.getBoolean("isTakeaway"));
				// The addon items are made by one holder per order; only their ids, titles and
				// prices are read.
				MenuAddonBean addonHolder = new MenuAddonBean();
				JSONArray items = j.getJSONArray("items");
				for (int k = 0; k < items.length(); k++) {
					JSONObject item = items.getJSONObject(k);
					List<MenuAddonBean.MenuAddonItem> addons = new ArrayList<MenuAddonBean.MenuAddonItem>();
					JSONArray addonsArr = item.getJSONArray("addons");
					for (int a = 0; a < addonsArr.length(); a++) {
						JSONObject addon = addonsArr.getJSONObject(a);
						addons.add(addonHolder.newItemInstanse(addon.getInt("id"), addon.getString("title"), addon.getDouble("price")));
					}
					// Two entries with the same dish id end up on one MenuItemBean, each as its
					// own addItemWithAddon call with its own quantity and addons.
					getMenuItem(order, item).addItemWithAddon(item.getInt("qty"), addons);
				}
				mOrdersList.add(order);
			} catch (JSONException e) {
				IWLogs.e(TAG, "Could not parse order", e);
			}
		}
	}

	/**
	 * The order's dish for this entry, added with its category when the order has none yet.
	 */
	private MenuItemBean getMenuItem(OrderBean order, JSONObject item) throws JSONException {
		MenuCategoryBean category = null;
		for (MenuCategoryBean c : order.getCategories()) {
			if (c.getId() == item.getLong("categoryId")) {
				category = c;
			}
		}
		// Only the first entry of a category sets its title; later entries with that categoryId
		// reuse the category without reading their title.
		if (category == null) {
			category = new MenuCategoryBean();
			category.setId(item.getLong("categoryId"));
			category.setTitle(item.getString("categoryTitle"));
			order.getCategories().add(category);
		}
		for (MenuItemBean menuItem : category.getMenuItems()) {
			// Dishes are matched by id only within the category, so the same id under two
			// categories gives two dishes.
			if (menuItem.getRestaurantMenuItemId() == item.getLong("id")) {
				return menuItem;
			}
		}
		MenuItemBean menuItem = new MenuItemBean();
		menuItem.setRestaurantMenuItemId(item.getLong("id"));
		menuItem.setTitle(item.getString("title"));
		menuItem.setRestaurantMenuCategoryId(category.getId());
		category.getMenuItems().add(menuItem);
		return menuItem;
	}

	@Override
	public void parse(JSONObject jsonObject) {
	}

	public ArrayList<OrderBean> getOrdersList() {
		return mOrdersList;
	}
}
