/*
 * Defines integer ids for the app's screens and builds the matching list of fragments, where each
 * id is the index of its fragment in the list. Code holding the list can fetch a screen with
 * list.get(ID_...) only because initFragmentsList appends the fragments in exactly the id order, 0
 * through 17.
 */
package com.jalnetro.jalnetro.other;

import android.support.v4.app.Fragment;

import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.CustomizeOrderFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAddressFragment;
import com.jalnetro.jalnetro.fragment.MyFavouritesFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.MyProfileFragment;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.PickUpTimeFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.RestaurantMainMenuFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.TermsAndConditionsFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;

import java.util.List;

public class FragmentOptions {

	/**
	 * Ids must stay contiguous from 0 with no gaps or repeats, since they double as list indexes.
	 * A new screen needs the next number and an add at the same position below.
	 */
	public static final int ID_SELECT_RESTAURANT_FRAGMENT = 0;
	public static final int ID_RESTAURANT_MAIN_MENU_FRAGMENT = 1;
	public static final int ID_SELECT_MENU_FRAGMENT = 2;
	public static final int ID_USER_LOGIN_FRAGMENT = 3;
	public static final int ID_SHOW_MY_ORDERS_FRAGMENT = 4;
	public static final int ID_MY_FAVOURITES_FRAGMENT = 5;
	public static final int ID_SHOW_NEW_ORDER_FRAGMENT = 6;
	public static final int ID_CUSTOMIZE_ORDER_FRAGMENT = 7;
	public static final int ID_MY_SETTINGS = 8;
	public static final int ID_ADD_CREDIT_CARD = 9;
	public static final int ID_MY_PROFILE = 10;
	public static final int ID_CVV = 11;
	public static final int ID_PICK_UP_TIME_FRAGMENT = 12;
	public static final int ID_DELIVERY_ADDRESS_FRAGMENT = 13;
	public static final int ID_THANK_YOU_FOR_ORDER_FRAGMENT = 14;
	public static final int ID_TERMS_AND_CONDITIONS = 15;
	public static final int ID_SELECT_PAYMENT_METHOD = 16;
	/**
	 * Highest id, so a filled list holds 18 fragments.
	 */
	public static final int ID_REST_INFO = 17;

	/**
	 * Inicjalizacja listy fragmentow.
	 * <b>Kolejnosc fragmentow na liscie musi odpowiadac wartoscia ID fragmentow.
	 * @param mFragments
	 */
	public static void initFragmentsList(List<Fragment> mFragments) {
		// Fragments are appended, so the list must be empty on entry. With one stale entry already
		// present, index 11 (ID_CVV) would return the profile fragment instead of the CVV one.
		mFragments.add(SelectRestaurantFragment.newInstance());
		mFragments.add(RestaurantMainMenuFragment.newInstance());
		mFragments.add(SelectDishesFragment.newInstance());
		mFragments.add(UserLoginFragment.newInstance());
		mFragments.add(MyOrdersFragment.newInstance());
		mFragments.add(MyFavouritesFragment.newInstance());
		mFragments.add(NewOrderFragment.newInstance());
		mFragments.add(CustomizeOrderFragment.newInstance());
		mFragments.add(MySettingsFragment.newInstance());
		mFragments.add(AddCreditCardFragment.newInstance());
		mFragments.add(MyProfileFragment.newInstance());
		mFragments.add(CvvNumberFragment.newInstance());
		mFragments.add(PickUpTimeFragment.newInstance());
		mFragments.add(DeliveryAddressFragment.newInstance());
		mFragments.add(ThankYouForOrderFragment.newInstance());
		mFragments.add(TermsAndConditionsFragment.newInstance());
		mFragments.add(SelectPaymentMethodFragment.newInstance());
		// This last add matches ID_REST_INFO = 17.
		mFragments.add(RestaurantInfoFragment.newInstance());
	}
}
