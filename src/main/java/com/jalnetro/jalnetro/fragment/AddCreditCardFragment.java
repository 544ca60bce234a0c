/*
 * Collects a card number, expiry and CVV, passes each through the application's Braintree
 * encryptor into a request, and on a successful reply stores a masked card number and the returned
 * token in the profile before moving on. The save button drives addCard, whose request reports
 * back to OnFragmentReceivedResponse on this fragment. The next screen is then picked from the
 * application's previous and next fragment ids, which MainActivity and other screens set.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreegateway.encryption.Braintree;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.AddCreditCardResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saves the guest's card. Number, expiry and CVV leave the device only encrypted.
 */
public class AddCreditCardFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    /**
     * Bound in onCreateView and read again when the reply arrives, so the masked number is built
     * from what the field holds at reply time.
     */
    private EditText mCardNumberEt;
    private EditText mExpiryEt;
    private EditText mCvvEt;

    public static AddCreditCardFragment newInstance() {
        AddCreditCardFragment fragment = new AddCreditCardFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_credit_card_fragment_layout, container, false);
        mCardNumberEt = (EditText) v.findViewById(R.id.add_credit_card_number_et);
        mExpiryEt = (EditText) v.findViewById(R.id.add_credit_card_expiry_et);
        mCvvEt = (EditText) v.findViewById(R.id.add_credit_card_cvv_et);
        TextView saveBtn = (TextView) v.findViewById(R.id.add_credit_card_save_btn);
        saveBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCard();
            }
        });
        return v;
    }

    private void addCard() {
        // If any of the three fields is empty, a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(mCardNumberEt.getText()) || TextUtils.isEmpty(mExpiryEt.getText())
                || TextUtils.isEmpty(mCvvEt.getText())) {
            Toast.makeText(getActivity(), getString(R.string.add_credit_card_fill_fields), Toast.LENGTH_LONG).show();
            return;
        }
        Braintree braintree = getApplication().getBraintree();
        // The map keeps insertion order: card number, expiry, CVV, then whatever
        // Util.addDeviceInfoToParams appends.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("cardNumber", braintree.encrypt(mCardNumberEt.getText().toString()));
        params.put("expirationDate", braintree.encrypt(mExpiryEt.getText().toString()));
        params.put("cvv", braintree.encrypt(mCvvEt.getText().toString()));
        Util.addDeviceInfoToParams(params);
        // This fragment is passed as the listener; a reply of any type reaches
        // OnFragmentReceivedResponse, which acts only on an AddCreditCardResponse.
        new IWaiterRequest(5, params, this, getActivity()).makeRequest();
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        if (serverResponse instanceof AddCreditCardResponse) {
            AddCreditCardResponse response = (AddCreditCardResponse) serverResponse;
            // The regex replaces every character that still has at least four after it, so an
            // entry of 1234567812345678 is stored as twelve asterisks followed by 5678; an entry
            // of four characters or fewer is stored unchanged.
            if (response.isResultIsOK()) {
                // Only the last four digits are kept readable.
                ProfileUtils.saveProfileIWaiterCCNumber(getActivity(), mCardNumberEt.getText().toString().replaceAll(".(?=.{4})", "*"));
                ProfileUtils.saveProfileIWaiterToken(getActivity(), response.getToken());
                showNextFragment();
            } else {
                // A failed result shows the server's error text after a prefix string and leaves
                // the fields and the screen as they are.
                Toast.makeText(getActivity(), getString(R.string.cvv_error_msg_prefix) + ": " + response.getErrorString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * An order waiting to be paid goes on to the CVV; otherwise the next id when one was set, else
     * back where the guest came from.
     */
    private void showNextFragment() {
        // This is the id MainActivity.show stored: the screen below this one on its back stack, or
        // 0 when that stack is empty.
        int previousId = getApplication().getPreviousFragmentId();
        if (previousId == FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT || previousId == FragmentOptions.ID_DELIVERY_ADDRESS_FRAGMENT
                || previousId == FragmentOptions.ID_SELECT_PAYMENT_METHOD) {
            getMainActivity().showFragment(FragmentOptions.ID_CVV);
        } else if (getApplication().getNextFragmentId() != 0) {
            // 0, the first screen, is never a next id and stands for none.
            getMainActivity().showFragment(takeNextFragmentId());
        } else {
            // With no order flow and no next id, previousId is shown; because that id is already
            // on the stack, showFragment cuts the stack back to where it was.
            getMainActivity().showFragment(previousId);
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Back returns to the screen below on MainActivity's stack and sends nothing.
        getMainActivity().showPreviousFragment();
    }
}
