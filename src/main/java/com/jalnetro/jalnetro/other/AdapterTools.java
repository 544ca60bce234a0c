/*
 * Syncs one menu row with its item's order state: the quantity label and minus button show the
 * count, and the item's id is added to or removed from the shared ordered-id set.
 */
package com.jalnetro.jalnetro.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;

import java.util.HashSet;
import java.util.List;

public class AdapterTools {

	public static void showMinusAndQuantity(MenuItemBean menuItem, ImageView minusBtn, TextView quantityTv, HashSet<Long> mOrderedIds, List<MenuAddonBean.MenuAddonItem> orderedAddons, boolean isShowTotalQuantity) {
		/* set quantity and Id */
		int quantity = 0;
		// With an addon list and isShowTotalQuantity false, the label counts only orders with
		// those addons; otherwise it shows the item's total.
		if (orderedAddons != null && !isShowTotalQuantity) {
			quantity = menuItem.getQuantityForOrderedAddons(orderedAddons);
		} else {
			quantity = menuItem.getQuantity();
		}
		if (quantity > 0) {
			quantityTv.setVisibility(View.INVISIBLE);
			quantityTv.setText(quantity + "x");
			quantityTv.setVisibility(View.VISIBLE);
			// set visibility
			minusBtn.setVisibility(View.VISIBLE);
		} else {
			quantityTv.setVisibility(View.INVISIBLE);
			quantityTv.setText("");
			quantityTv.setVisibility(View.VISIBLE);
			// set visibility
			minusBtn.setVisibility(View.INVISIBLE);
		}
		
		/* set ordered id's */
		if(menuItem.getQuantity() > 0) {
			// Membership follows the total quantity, not the displayed one, so an item stays in
			// the set while any variant of it is ordered.
			mOrderedIds.add(menuItem.getRestaurantMenuItemId());
		} else {
			mOrderedIds.remove(menuItem.getRestaurantMenuItemId());
		}
	}

}
