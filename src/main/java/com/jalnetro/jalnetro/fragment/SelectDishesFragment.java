/*
 * Shows the cached menu as one list of all items, in category order, through
 * CategoriesListAdapter. The adapter gets this fragment, and the fragment offers the ordered ids,
 * control of the place-order button and the addons dialog. The ordered ids live on the application
 * object, so they outlast this screen. A right swipe on the list acts as Back. Place order clears
 * two dish-selection flags and opens the new-order screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.AddonsAdapter;
import com.jalnetro.jalnetro.adapters.CategoriesListAdapter;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.response.GetMenuResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The restaurant's menu: every dish in category order, with + and - to build the order.
 */
public class SelectDishesFragment extends BaseFragment implements OnBackButtonPressedListener {

    /**
     * Assigned in onCreateView, so showPlaceOrderButton must not be called before the view exists.
     */
    private Button mPlaceOrderBtn;

    public static SelectDishesFragment newInstance() {
        SelectDishesFragment fragment = new SelectDishesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_dishes_fragment_layout, container, false);
        // The cached menu's own objects become the restaurant menu, so the quantities ordered stay
        // while the menu is cached.
        ArrayList<MenuCategoryBean> categories = ((GetMenuResponse) getApplication().getGetRestaurantMenuResponse()).getMenuCategories();
        getApplication().setRestaurantMenu(categories);
        // Items are gathered category by category, so categories A with 2 items and B with 3 give
        // a 5-item list, A's items first; the adapter gets both this list and the categories.
        ArrayList<MenuItemBean> items = new ArrayList<MenuItemBean>();
        for (MenuCategoryBean category : categories) {
            items.addAll(category.getMenuItems());
        }
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.select_dishes_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new CategoriesListAdapter(getActivity(), R.layout.menu_category_item_layout, items, categories, this));
        // A right swipe anywhere on the list leaves exactly as Back does.
        recyclerView.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                onBackButtonPressed();
            }
        });

        mPlaceOrderBtn = (Button) v.findViewById(R.id.select_dishes_place_order_btn);
        mPlaceOrderBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        mPlaceOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new order's dishes come from the menu, so its Back leads here.
                getApplication().setMyOrdersDishesSelected(false);
                // Both flags are cleared, so the new-order screen treats the dishes as coming from
                // the menu and not from a past order or from favourites.
                getApplication().setMyFavouritesDishesSelected(false);
                getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
            }
        });
        // The button starts visible only when the ordered-id set is non-empty, so coming back with
        // dishes already ordered shows it at once.
        showPlaceOrderButton(!getOrderedIds().isEmpty());
        return v;
    }

    /**
     * Delegates to the application object, the same set that SelectRestaurantFragment clears when
     * another restaurant is chosen.
     */
    public HashSet<Long> getOrderedIds() {
        return getApplication().getOrderedIds();
    }

    public void showPlaceOrderButton(boolean show) {
        mPlaceOrderBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for the dish's addons; OK adds one dish with the chosen ones.
     */
    public void showAddonsSelectionDialog(final CategoriesListAdapter adapter, final MenuItemBean item,
                                          final CategoriesListAdapter.ViewHolder holder,
                                          List<MenuAddonBean> addons, int priceLevel) {
        // The addon list is built in code and used as the dialog's whole content view.
        final RecyclerView addonsRv = new RecyclerView(getActivity());
        addonsRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each change that the addons adapter reports redraws the whole addon list.
        final AddonsAdapter addonsAdapter = new AddonsAdapter(getActivity(), addons, new AddonsAdapter.AddonInterface() {
            @Override
            public void updateAddons(int currentPriceLevel) {
                addonsRv.getAdapter().notifyDataSetChanged();
            }
        }, priceLevel);
        addonsRv.setAdapter(addonsAdapter);
        new AlertDialog.Builder(getActivity())
                .setTitle(item.getTitle())
                .setView(addonsRv)
                .setPositiveButton(getString(R.string.dialog_btn_ok_cap), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dish is added only on OK, using the addons selected at that moment;
                        // Cancel has no listener, so nothing is added.
                        adapter.addMenuItemToOrder(item, holder, addonsAdapter.getSelectedAddons());
                    }
                })
                .setNegativeButton(getString(R.string.dialog_btn_cancel), null)
                .show();
    }

    @Override
    public void onBackButtonPressed() {
        // Back from the menu goes to the restaurant main menu.
        getMainActivity().showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }
}
