/*
 * Lists every item of the favourite dishes held in the application, one row per item, showing its
 * price and + and - buttons. The buttons change the item's quantity in place. Placing the order
 * makes that same favourites list the restaurant menu, marks favourites as the source, and opens
 * the new-order screen. Rows are built once in onCreateView from each category's item list.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AdapterTools;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

/**
 * The dishes the guest orders most at this restaurant, to order with + and -.
 */
public class MyFavouritesFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static MyFavouritesFragment newInstance() {
        MyFavouritesFragment fragment = new MyFavouritesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_favourites_fragment_layout, container, false);
        LinearLayout dishesLl = (LinearLayout) v.findViewById(R.id.my_favourites_ll);
        // Categories only group the items here: no category header is added, and an empty category
        // adds no rows.
        for (MenuCategoryBean category : getApplication().getMyFavouritesDishesList()) {
            for (MenuItemBean item : category.getMenuItems()) {
                dishesLl.addView(createDishView(inflater, dishesLl, item));
            }
        }
        Button placeOrderBtn = (Button) v.findViewById(R.id.my_favourites_place_order_btn);
        placeOrderBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        placeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu set here is the same list object whose items the + and - buttons
                // changed.
                getApplication().setRestaurantMenu(getApplication().getMyFavouritesDishesList());
                getApplication().setMyFavouritesDishesSelected(true);
                getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
            }
        });
        return v;
    }

    private View createDishView(LayoutInflater inflater, ViewGroup parent, final MenuItemBean item) {
        View row = inflater.inflate(R.layout.menu_category_item_layout, parent, false);
        TextView nameTv = (TextView) row.findViewById(R.id.menu_item_tv);
        TextView priceTv = (TextView) row.findViewById(R.id.menu_item_price_tv);
        final TextView quantityTv = (TextView) row.findViewById(R.id.menu_item_quantity_tv);
        ImageView plusBtn = (ImageView) row.findViewById(R.id.menu_item_plus_btn);
        final ImageView minusBtn = (ImageView) row.findViewById(R.id.menu_item_minus_btn);
        nameTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        priceTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        quantityTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        plusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
        minusBtn.setColorFilter(getResources().getColor(R.color.iwaiter_theme_color_3));
        nameTv.setText(item.getTitle());
        // The price for argument 0 passes through Util.doubleToCents and then Util.centsToString,
        // so the text is built from a whole number of cents, with a fixed DKK prefix.
        priceTv.setText("DKK " + Util.centsToString(Util.doubleToCents(item.getPrice(0))));
        // This is called once here and again after each tap, so the minus button and the quantity
        // are redrawn from the item's current count together with the application's ordered ids.
        AdapterTools.showMinusAndQuantity(item, minusBtn, quantityTv, getApplication().getOrderedIds(), null, true);
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds one of the dish with no addon; the count is kept on the item object itself.
                item.addItemWithAddon(1, null);
                AdapterTools.showMinusAndQuantity(item, minusBtn, quantityTv, getApplication().getOrderedIds(), null, true);
            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes one of the dish with no addon; the redraw below shows whatever count
                // MenuItemBean leaves.
                item.decreaseItemQuantity(null);
                AdapterTools.showMinusAndQuantity(item, minusBtn, quantityTv, getApplication().getOrderedIds(), null, true);
            }
        });
        return row;
    }

    @Override
    public void onBackButtonPressed() {
        // Back returns to the main menu by id; quantities changed here stay on the items.
        getMainActivity().showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }
}
