/*
 * Lists the guest's past orders from the application, each with its date, pickup time, total and
 * dishes with addons, and can reorder any one of them. Reordering needs the restaurant menu
 * response cached in the application. When none is cached, it remembers the order, asks the server
 * for the menu, and resumes in OnFragmentReceivedResponse once the menu arrives. A pending
 * push-notice bundle is read when the view is built and then cleared.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.GetMenuResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The guest's orders at the chosen restaurant, each of which can be ordered again.
 */
public class MyOrdersFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    /**
     * The order to order again once the menu has come.
     */
    private OrderBean mOrderAgain;

    public static MyOrdersFragment newInstance() {
        MyOrdersFragment fragment = new MyOrdersFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_orders_fragment_layout, container, false);
        LinearLayout ordersLl = (LinearLayout) v.findViewById(R.id.my_orders_ll);
        ArrayList<OrderBean> orders = getApplication().getOrderList();
        // A null list and an empty one both show the empty text and no rows.
        if (orders == null || orders.isEmpty()) {
            v.findViewById(R.id.my_orders_empty_tv).setVisibility(View.VISIBLE);
        } else {
            for (OrderBean order : orders) {
                ordersLl.addView(createOrderView(inflater, ordersLl, order));
            }
        }
        // This runs even when there are no orders, so a waiting notice bundle is cleared in that
        // case too.
        tellDelayedOrderNews(orders);
        return v;
    }

    private View createOrderView(LayoutInflater inflater, ViewGroup parent, final OrderBean order) {
        View v = inflater.inflate(R.layout.my_orders_item, parent, false);
        TextView dateTv = (TextView) v.findViewById(R.id.my_orders_item_date_tv);
        TextView totalTv = (TextView) v.findViewById(R.id.my_orders_item_total_tv);
        TextView dishesTv = (TextView) v.findViewById(R.id.my_orders_item_dishes_tv);
        TextView orderAgainBtn = (TextView) v.findViewById(R.id.my_orders_item_order_again_btn);
        dateTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactBold());
        totalTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        dishesTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactRegular());
        orderAgainBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        // Date and pickup time are placed into a single formatted string resource.
        dateTv.setText(getString(R.string.my_orders_date_and_pickup, order.getCreationDate(), order.getPickupTime()));
        totalTv.setText("DKK " + Util.centsToString(Util.doubleToCents(order.getOrderTotal())));
        StringBuilder dishes = new StringBuilder();
        for (MenuCategoryBean category : order.getCategories()) {
            for (MenuItemBean item : category.getMenuItems()) {
                // Each addon combination of an item makes one entry: its count, an x, the title,
                // then one indented plus line per addon. For example, a count of 2 with two addons
                // gives a "2x" title line followed by two addon lines.
                for (List<MenuAddonBean.MenuAddonItem> addons : item.getOrderedAddonsSet()) {
                    // The newline goes before every entry except the first, so the text has no
                    // leading blank line.
                    dishes.append(dishes.length() > 0 ? "\n" : "").append(item.getQuantityForOrderedAddons(addons))
                            .append("x ").append(item.getTitle());
                    for (MenuAddonBean.MenuAddonItem addon : addons) {
                        dishes.append("\n   + ").append(addon.getTitle());
                    }
                }
            }
        }
        dishesTv.setText(dishes.toString());
        orderAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderAgain(order);
            }
        });
        return v;
    }

    /**
     * A push notice about an order is told once, then forgotten.
     */
    private void tellDelayedOrderNews(ArrayList<OrderBean> orders) {
        Bundle delayedBundle = getApplication().getOrderDelayedBundle();
        if (delayedBundle != null && orders != null) {
            // Bundle.getInt returns 0 when the key is missing, so in that case only an order with
            // id 0 would match.
            int orderId = delayedBundle.getInt("EXTRA_DELAYED_ORDER_ID");
            for (OrderBean order : orders) {
                if (order.getOrderId() == orderId) {
                    // A dialog is shown for each order whose id equals the notice's id.
                    Util.showDialog(null, getString(R.string.my_orders_order_news, orderId, order.getPickupTime()),
                            getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
                }
            }
        }
        // This is cleared outside the check, so a notice whose order is not in the list is dropped
        // as well.
        getApplication().setOrderDelayedBundle(null);
    }

    /**
     * Puts the order's dishes, with their addons, into the restaurant menu's quantities and opens
     * the new order. The menu is asked for first when none is cached.
     */
    private void orderAgain(OrderBean order) {
        // The cast expects the cached response to be a GetMenuResponse; OnFragmentReceivedResponse
        // here stores only that type.
        GetMenuResponse menuResponse = (GetMenuResponse) getApplication().getGetRestaurantMenuResponse();
        if (menuResponse == null) {
            // Remembered so the reply handler can resume; a second tap before the reply replaces
            // it and sends another request.
            mOrderAgain = order;
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("restaurantId", getApplication().getRestaurantBean().getId());
            // The reply comes to OnFragmentReceivedResponse, with this fragment as the listener.
            new IWaiterRequest(1, params, this, getActivity()).makeRequest();
            return;
        }
        ArrayList<MenuCategoryBean> restaurantMenu = menuResponse.getMenuCategories();
        // The menu from the response becomes the current menu, then all its quantities are zeroed
        // and the ordered ids emptied, so only the reordered dishes count.
        getApplication().setRestaurantMenu(restaurantMenu);
        getApplication().setZeroQuantityInMenu();
        getApplication().getOrderedIds().clear();
        for (MenuCategoryBean orderedCategory : order.getCategories()) {
            for (MenuItemBean orderedItem : orderedCategory.getMenuItems()) {
                for (MenuCategoryBean category : restaurantMenu) {
                    // indexOf matches items by MenuItemBean.equals, and every category is
                    // searched, so an item found in two categories is added in each.
                    int i = category.getMenuItems().indexOf(orderedItem);
                    if (i >= 0) {
                        MenuItemBean item = category.getMenuItems().get(i);
                        for (List<MenuAddonBean.MenuAddonItem> addons : orderedItem.getOrderedAddonsSet()) {
                            // Each ordered addon combination is added with its old quantity, with
                            // its addons swapped for the category's own items from getMenuAddons.
                            item.addItemWithAddon(orderedItem.getQuantityForOrderedAddons(addons), getMenuAddons(category, addons));
                        }
                        // The id is added once per matching item, not once per addon combination.
                        getApplication().getOrderedIds().add(item.getRestaurantMenuItemId());
                    }
                }
            }
        }
        // Marks the new order as coming from past orders rather than favourites before the
        // new-order screen opens.
        getApplication().setMyOrdersDishesSelected(true);
        getApplication().setMyFavouritesDishesSelected(false);
        getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }

    /**
     * The category's own addon items for the ordered ones, priced as they were ordered. They are
     * taken from copies of the groups, as AddonsAdapter takes them, so each is bound to its group.
     */
    private List<MenuAddonBean.MenuAddonItem> getMenuAddons(MenuCategoryBean category, List<MenuAddonBean.MenuAddonItem> orderedAddons) {
        List<MenuAddonBean.MenuAddonItem> res = new ArrayList<MenuAddonBean.MenuAddonItem>();
        for (MenuAddonBean group : category.getMenuAddonBeans()) {
            for (MenuAddonBean.MenuAddonItem item : new MenuAddonBean(group).getMenuAddonItems()) {
                // indexOf compares by equals, so a menu addon item counts as ordered when it
                // equals one in the ordered list; unmatched items are left out.
                int i = orderedAddons.indexOf(item);
                if (i >= 0) {
                    // The price is copied from the ordered addon, with -1 passed to both getPrice
                    // and setPrice; an addon ordered at 5.0 keeps 5.0 even if the menu now lists
                    // another price.
                    item.setPrice(orderedAddons.get(i).getPrice(-1), -1);
                    res.add(item);
                }
            }
        }
        return res;
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        // Only a menu reply this screen asked for is handled; mOrderAgain is null otherwise, so
        // other menu replies are ignored.
        if (serverResponse instanceof GetMenuResponse && mOrderAgain != null) {
            // On error the order is not retried, and the guest sees a short toast.
            if (serverResponse.hasError()) {
                Toast.makeText(getActivity(), getString(R.string.restaurant_main_menu_error_restaurant_menu), Toast.LENGTH_SHORT).show();
            } else {
                // Cached first, so the call below takes the cached branch instead of asking the
                // server again.
                getApplication().setGetRestaurantMenuResponse(serverResponse);
                orderAgain(mOrderAgain);
            }
            // Cleared after both outcomes; on success orderAgain has already used it by this
            // point.
            mOrderAgain = null;
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Back goes to the main menu by id.
        getMainActivity().showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }
}
