/*
 * Runs the restaurant home screen: four tiles open the menu, the visitor's orders, favourites (or
 * adding a credit card) and settings through the main activity. Server requests are built with
 * this fragment as their listener, and their results come back through OnFragmentReceivedResponse,
 * which routes each one by its type. Building the view may send the push registration ID, load and
 * cache the restaurant menu, show help on the first launch, and jump to orders if a delayed order
 * is pending. A tap on the menu tile before the menu has loaded sets
 * mGoToRestaurantMenuBtnClicked, so the menu opens later when the response arrives.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.GetFavoritesResponse;
import com.jalnetro.jalnetro.response.GetMenuResponse;
import com.jalnetro.jalnetro.response.GetVisitorOrdersResponse;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.LinkedHashMap;
import java.util.Map;

public class RestaurantMainMenuFragment extends BaseFragment
		implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

	private Context context;
	private LinearLayout mMenuItem;
	private LinearLayout mMySettingsItem;
	private ImageView mMySettingsImageView;
	private ImageView mMyFavouritesImageView;
	private static TextView mMySettingsTv;
	private LinearLayout mMyFavoritesItem;
	/**
	 * Its text and icon switch between "add credit card" and "my favourites" in
	 * changeAddCardToMyFavouritesIfNeed, depending on whether a card number is stored.
	 */
	private static TextView mMyFavoritesTv;
	private LinearLayout mMyOrdersItem;

	/**
	 * This flag lets the menu response open the menu only if the user tapped the tile while
	 * waiting. It is reset on each view creation and cleared once the menu opens.
	 */
	private boolean mGoToRestaurantMenuBtnClicked;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Without a selected restaurant no view is built, so getView() stays null and onResume
		// skips the card update.
		if (getApplication().getRestaurantBean() == null) {
			return null;
		}

		mGoToRestaurantMenuBtnClicked = false;
		trySendGCMRegistrationID();

		IWLogs.e("IWaiterApplication", "RestaurantMainMenuFragment onCreateView()");
		final View v = inflater.inflate(R.layout.restaurant_main_menu_fragment_layout, container, false);
		context = getActivity();

		mMenuItem = (LinearLayout) v.findViewById(R.id.restaurant_menu);
		mMySettingsItem = (LinearLayout) v.findViewById(R.id.restaurant_my_settings);

		mMySettingsImageView = (ImageView) v.findViewById(R.id.restaurant_main_menu_my_settings_imageView);
		mMyFavouritesImageView = (ImageView) v.findViewById(R.id.restaurant_main_menu_my_favourites_imageView);
		mMySettingsTv = (TextView) v.findViewById(R.id.restaurant_main_menu_my_settings_textView);

		mMyOrdersItem = (LinearLayout) v.findViewById(R.id.restaurant_my_orders_categories_gl);

		final TextView mMenuTv = (TextView) v.findViewById(R.id.main_menu_restaurant_menu_tv);
		mMenuTv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());

		final TextView mMyOrdersTv = (TextView) v.findViewById(R.id.main_menu_my_orders_tv);
		mMyOrdersTv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());

		mMyFavoritesItem = (LinearLayout) v.findViewById(R.id.restaurant_my_favorites);
		mMyFavoritesTv = (TextView) v.findViewById(R.id.restaurant_my_favorites_tv);
		mMyFavoritesTv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
		mMySettingsTv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());

		setDrawable((ImageView) v.findViewById(R.id.restaurant_menu_iv), R.drawable.ic_main_menu_menu_btn);
		setDrawable((ImageView) v.findViewById(R.id.restaurant_my_orders_categories_iv), R.drawable.ic_main_menu_my_orders_btn);
		setDrawable(mMySettingsImageView, R.drawable.ic_main_menu_settings_btn);
		// The favourites tile always starts with the credit card icon; onResume then sets the icon
		// that matches the stored card.
		setDrawable(mMyFavouritesImageView, R.drawable.ic_main_menu_creditcard_btn);

		mMenuItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mGoToRestaurantMenuBtnClicked = true;
				// A cached menu opens at once. Otherwise a progress bar is shown, and
				// onGetRestaurantMenuResponseReceivedInBack opens the menu when updateMenu's
				// request returns.
				if (getApplication().getGetRestaurantMenuResponse() != null) {
					openRestaurantMenu((GetMenuResponse) getApplication().getGetRestaurantMenuResponse());
				} else {
					getMainActivity().showProgressBar();
				}
			}
		});
		mMyOrdersItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				goToMyOrders();
			}
		});
		mMyFavoritesItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				openAddCreditCardOrMyFavourites();
			}
		});
		mMySettingsItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				openAddCreditCardOrMySettings();
			}
		});

		getApplication().setAdditionalInfo(null);

		setListeners();

		SharedPreferences sp = context.getSharedPreferences("iWaiter", Context.MODE_PRIVATE);
		// The "firstLaunch" key actually holds "help already shown". It defaults to false, so a
		// fresh install sees help once, and commit() writes it before the view is returned.
		boolean alreadyLaunched = sp.getBoolean("firstLaunch", false);
		if (!alreadyLaunched) {
			getMainActivity().showHelp();

			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("firstLaunch", true);
			ed.commit();
		}

		updateMenu();

		String name = getApplication().getRestaurantBean().getName();
		IWLogs.d(getClass().toString(), "RESTAURANT NAME = " + name);
		// The restaurant name is put on the logo only when there is a choice of restaurants, that
		// is, when the list holds more than one.
		if (name != null && !name.isEmpty() && getApplication().getRestaurantList().size() > 1) {
			getMainActivity().setRestaurantNameOnLogo(name);
		}

		// A pending delayed-order bundle sends the user straight on to the orders flow.
		if (getApplication().getOrderDelayedBundle() != null) {
			goToMyOrders();
		}

		return v;
	}

	private void updateMenu() {
		// Request type 1 is made only when the application has no cached menu, so a return to this
		// screen does not reload it; the GetMenuResponse comes back to the response handler.
		if (getApplication().getGetRestaurantMenuResponse() == null) {
			Map<String, Object> params = new LinkedHashMap<String, Object>();

			params.put("restaurantId", getApplication().getRestaurantBean().getId());
			new IWaiterRequest(1, params, this, getActivity())
					.makeRequest();
		}
	}

	private void trySendGCMRegistrationID() {
		final SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		Settings settings = new Settings(getActivity());
		// A missing token is stored as the string "null". The ID is sent only with a token, a
		// known registration ID, and no earlier successful send. Because it is marked sent only in
		// onUpdateUserInfoFinished, a failed send is retried the next time the view is created.
		if (!ProfileUtils.getProfileIWaiterToken(getActivity()).equals("null") &&
				!TextUtils.isEmpty(settings.getGCMRegistrationID()) &&
				!settings.isGCMRegistrationIDSended()) {
			Map<String, Object> params = new LinkedHashMap<>();

			// Profile fields come from the activity's own preferences and default to empty strings
			// when absent.
			params.put("name", prefs.getString("name", ""));
			params.put("address", prefs.getString("address", ""));
			params.put("phone", prefs.getString("phone", ""));
			params.put("androidDeviceToken", settings.getGCMRegistrationID());
			Util.addDeviceInfoToParams(params);
			new IWaiterRequest(8, params, this, getActivity())
					.makeRequest();
		}
	}

	/**
	 * Method assign OnSwipeTouchListener to the fragment views.
	 */
	private void setListeners() {
		// One listener instance is shared by all four tiles, so a right swipe on any tile goes
		// back to restaurant selection.
		OnSwipeTouchListener listener = new OnSwipeTouchListener() {
			@Override
			public void onSwipeRight() {
				onBackButtonPressed();
			}
		};
		mMenuItem.setOnTouchListener(listener);
		mMyOrdersItem.setOnTouchListener(listener);
		mMyFavoritesItem.setOnTouchListener(listener);
		mMySettingsItem.setOnTouchListener(listener);

	}

	@Override
	public void onResume() {
		super.onResume();

		getMainActivity().showIWaiterBar();


		// Runs on every resume that has a view, since the card state can change while another
		// screen is shown.
		if (getView() != null) {
			changeAddCardToMyFavouritesIfNeed();
		}
	}

	private void changeAddCardToMyFavouritesIfNeed() {
		// No card is stored when the number is either the string "null" or empty.
		if (ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("null") || ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("")) {
			mMyFavoritesTv.setText(getString(R.string.restaurant_main_menu_add_credit_card));
			setDrawable(mMyFavouritesImageView, R.drawable.ic_main_menu_creditcard_btn);
		} else {
			mMyFavoritesTv.setText(getString(R.string.restaurant_main_menu_my_favourites));
			setDrawable(mMyFavouritesImageView, R.drawable.ic_my_favourites);
		}
	}

	private void setDrawable(ImageView v, int resId) {
		int maxWidth = v.getContext().getResources().getDisplayMetrics().widthPixels / 2;
		v.setMaxWidth(maxWidth);
		v.setMaxHeight(maxWidth);
		DisplayImageOptions opt = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).build();
		ImageLoader.getInstance().displayImage("drawable://" + resId, v, opt);
	}

	private void onGetRestaurantMenuResponseReceivedInBack(
			GetMenuResponse response) {
		// The response is cached even if it carries an error, so a later tap reuses it;
		// openRestaurantMenu then shows the error toast instead of the menu.
		getApplication().setGetRestaurantMenuResponse(response);
		// The progress bar shown by the tap is hidden only here, when the tap was waiting for this
		// response.
		if (mGoToRestaurantMenuBtnClicked) {
			getMainActivity().hideProgressBar();
			openRestaurantMenu(response);
		}
	}

	public static RestaurantMainMenuFragment newInstance() {
		RestaurantMainMenuFragment f = new RestaurantMainMenuFragment();

		Bundle bdl = new Bundle();
		f.setArguments(bdl);

		return f;
	}

	private void openAddCreditCardOrMySettings() {
		// Without a token, the user is sent to add a card if none is stored and to settings
		// otherwise, and in both cases settings is recorded as the next screen. With a token,
		// settings opens directly.
		if (ProfileUtils.getProfileIWaiterToken(getActivity()).equals("null")) {
			if (ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("null") || ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("")) {
				getMainActivity().showFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
			} else {
				getMainActivity().showFragment(FragmentOptions.ID_MY_SETTINGS);
			}

			getApplication().setNextFragmentId(FragmentOptions.ID_MY_SETTINGS);

		} else {
			getMainActivity().showFragment(FragmentOptions.ID_MY_SETTINGS);
		}
	}

	private void openAddCreditCardOrMyFavourites() {
		// Without a card, the add-card screen opens with this screen recorded as the previous one.
		// With a card, request type 9, which takes no parameters, fetches favourites, and
		// openMyFavouritesPage handles the result.
		if (ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("null") || ProfileUtils.getProfileIWaiterCCNumber(getActivity()).equals("")) {
			getMainActivity().showFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
			getApplication().setPreviousFragmentId(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
		} else {
			new IWaiterRequest(9, null, this, getActivity())
					.makeRequest();
		}
	}

	/**
	 * Method handle pressing on the "Back" button.
	 */
	@Override
	public void onBackButtonPressed() {
		// Clears the waiter-on-the-way state before leaving. Swipes reach here through the shared
		// touch listener.
		getApplication().setWaiterOnHisWay(false);
		getMainActivity().showFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
	}

	public void goToMyOrders() {
		// With no token or no restaurant, the orders screen is shown without loading anything.
		// Otherwise request type 2 fetches this restaurant's orders, and openOrdersPage stores
		// them before showing the screen.
		if (ProfileUtils.getProfileIWaiterToken(context).equals("null") || (getApplication().getRestaurantBean() == null)) {
			getMainActivity().showFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
		} else {
			Map<String, Object> params = new LinkedHashMap<String, Object>();

			params.put("restaurantId", getApplication().getRestaurantBean().getId());
			new IWaiterRequest(2, params, this, context)
					.makeRequest();
		}
	}

	private void openMyFavouritesPage(GetFavoritesResponse response) {
		if (response != null && !response.hasError()) {
			// The list is stored in the application before the screen switch so the favourites
			// fragment can read it.
			getApplication().setMyFavouritesDishesList(response.getMyFavouritesDishesList());
			getMainActivity().showFragment(FragmentOptions.ID_MY_FAVOURITES_FRAGMENT);
		} else {
			Toast.makeText(context,
					getString(R.string.restaurant_main_menu_menu_error_favourite_dishes),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void openRestaurantMenu(GetMenuResponse response) {
		if (response != null && !response.hasError()) {
			// Clearing the flag here stops a later menu response from reopening the menu.
			mGoToRestaurantMenuBtnClicked = false;
			getApplication().setWaiterOnHisWay(false);
			getMainActivity().showFragment(FragmentOptions.ID_SELECT_MENU_FRAGMENT);
		} else {
			Toast.makeText(context,
					getString(R.string.restaurant_main_menu_error_restaurant_menu),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void openOrdersPage(GetVisitorOrdersResponse response) {
		if (!response.hasError()) {
			// The orders screen reads this list from the application, so it must be set before
			// showFragment.
			getApplication().setOrderList(response.getOrdersList());
			getApplication().setWaiterOnHisWay(false);
			getMainActivity().showFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
		} else {
			Toast.makeText(context,
					getString(R.string.restaurant_main_menu_menu_error_orders_list),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @see OnFragmentReceivedResponseListener#OnFragmentReceivedResponse(com.jalnetro.jalnetro.other.ServerResponse)
	 */
	@Override
	public void OnFragmentReceivedResponse(ServerResponse serverResponse) {

		// Responses are routed by their runtime type, and types not matched here are ignored.
		if (serverResponse instanceof GetMenuResponse) {
			onGetRestaurantMenuResponseReceivedInBack((GetMenuResponse) serverResponse);
		} else if (serverResponse instanceof GetVisitorOrdersResponse) {
			openOrdersPage((GetVisitorOrdersResponse) serverResponse);
		} else if (serverResponse instanceof GetFavoritesResponse) {
			openMyFavouritesPage((GetFavoritesResponse) serverResponse);
		} else if (serverResponse instanceof UpdateUserInfoResponse) {
			onUpdateUserInfoFinished((UpdateUserInfoResponse) serverResponse);
		}
	}

	private void onUpdateUserInfoFinished(UpdateUserInfoResponse serverResponse) {
		// Only an OK result marks the ID as sent; any other result leaves it to be sent again on
		// the next view creation.
		if (serverResponse.isResultIsOK()) {
			new Settings(getActivity()).setGCMRegistrationIDSended(true);
		}
	}
}
