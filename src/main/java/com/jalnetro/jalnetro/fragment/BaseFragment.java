package com.jalnetro.jalnetro.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;

/**
 * Base of every screen: gives the shared application state and the hosting MainActivity.
 */
public class BaseFragment extends Fragment {

	public IWaiterApplication getApplication() {
		return (IWaiterApplication) getActivity().getApplication();
	}

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	/**
	 * Goes on to pay the order, once it is takeaway or has its delivery address.
	 */
	void showPaymentFragment() {
		// The card-only path is taken only when the list holds exactly one
		// method and its type is 0. Any other list, including an empty one or
		// a single method of another type, goes to screen 16.
		if (getApplication().getRestaurantBean().getPaymentMethodsList().size() == 1 &&
				getApplication().getRestaurantBean().getPaymentMethodsList().get(0).getPaymentMethodType() == 0) {
			Log.d(getClass().toString(), "Only card payment received");
			showCardFragment();
		} else {
			Log.d(getClass().toString(), "More than two payment methods received");
			getMainActivity().showFragment(16);
		}
	}

	void showCardFragment() {
		// Screen 11 is shown when a card is already saved, and screen 9
		// otherwise.
		if (ProfileUtils.isCardSaved(getActivity())) {
			getMainActivity().showFragment(11);
		} else {
			getMainActivity().showFragment(9);
		}
	}
}
