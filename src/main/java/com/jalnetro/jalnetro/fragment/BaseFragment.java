package com.jalnetro.jalnetro.fragment;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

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
			getMainActivity().showFragment(FragmentOptions.ID_SELECT_PAYMENT_METHOD);
		}
	}

	/**
	 * The next id, used once: reading it clears it.
	 */
	int takeNextFragmentId() {
		int nextId = getApplication().getNextFragmentId();
		getApplication().setNextFragmentId(0);
		return nextId;
	}

	void showCardFragment() {
		// Screen 11 is shown when a card is already saved, and screen 9
		// otherwise.
		if (ProfileUtils.isCardSaved(getActivity())) {
			getMainActivity().showFragment(FragmentOptions.ID_CVV);
		} else {
			getMainActivity().showFragment(FragmentOptions.ID_ADD_CREDIT_CARD);
		}
	}

	/**
	 * Tells the guest that the server did not take their info.
	 */
	void showUpdatingInfoErrorDialog() {
		Util.showDialog(getString(R.string.my_profile_dialog_title),
				getString(R.string.my_profile_dialog_updating_info_error), getActivity(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}, getString(R.string.dialog_btn_ok_cap), null, null, Util.RED);
	}
}
