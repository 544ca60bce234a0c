/*
 * Collects a delivery address, postcode and telephone, prefilled from and saved back to the
 * application, then hands on to the payment choice in BaseFragment.showPaymentFragment. The
 * postcode comes either from a free-text field or, when the restaurant has active delivery prices,
 * from a spinner of those prices. The entry chosen in the spinner also sets the delivery price.
 * Nothing is stored until all three values are non-empty.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;

/**
 * Where a delivery goes. At a restaurant with active delivery prices the postcode is picked from
 * them, and its price becomes the delivery fee.
 */
public class DeliveryAddressFragment extends BaseFragment implements OnBackButtonPressedListener {

    private EditText mAddressEt;
    private EditText mPostcodeEt;
    private Spinner mPostcodeSpinner;
    private EditText mTelephoneEt;

    public static DeliveryAddressFragment newInstance() {
        DeliveryAddressFragment fragment = new DeliveryAddressFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.delivery_address_fragment_layout, container, false);
        mAddressEt = (EditText) v.findViewById(R.id.delivery_address_et);
        mPostcodeEt = (EditText) v.findViewById(R.id.delivery_postcode_et);
        mPostcodeSpinner = (Spinner) v.findViewById(R.id.delivery_postcode_spinner);
        mTelephoneEt = (EditText) v.findViewById(R.id.delivery_telephone_et);
        mAddressEt.setText(getApplication().getDeliveryAddress());
        mPostcodeEt.setText(getApplication().getDeliveryPostcode());
        mTelephoneEt.setText(getApplication().getDeliveryTelephone());

        RestaurantBean restaurant = getApplication().getRestaurantBean();
        // The spinner gets an adapter only in this case; otherwise getSelectedItem in
        // onContinueClicked returns null and the typed postcode is used.
        if (restaurant.hasActiveDeliveryPrices()) {
            mPostcodeEt.setVisibility(View.GONE);
            mPostcodeSpinner.setVisibility(View.VISIBLE);
            // The entries come from getDeliveryPrices(true, true), and ArrayAdapter shows each one
            // through its toString.
            mPostcodeSpinner.setAdapter(new ArrayAdapter<DeliveryPriceBean>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, restaurant.getDeliveryPrices(true, true)));
        }

        TextView continueBtn = (TextView) v.findViewById(R.id.delivery_continue_btn);
        continueBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinueClicked();
            }
        });
        return v;
    }

    private void onContinueClicked() {
        // The cast holds because the spinner's only adapter holds DeliveryPriceBean entries; a
        // null selection means the free-text path.
        DeliveryPriceBean deliveryPrice = (DeliveryPriceBean) mPostcodeSpinner.getSelectedItem();
        // For example, a selected entry with zip code 8000 gives the postcode 8000, whatever the
        // hidden text field holds.
        String postcode = deliveryPrice != null ? deliveryPrice.getZipCode() : mPostcodeEt.getText().toString();
        if (TextUtils.isEmpty(mAddressEt.getText()) || TextUtils.isEmpty(postcode) || TextUtils.isEmpty(mTelephoneEt.getText())) {
            Toast.makeText(getActivity(), getString(R.string.delivery_address_fill_fields), Toast.LENGTH_LONG).show();
            return;
        }
        // The delivery price is set only from a spinner choice; on the free-text path any price
        // stored earlier is left as it is.
        if (deliveryPrice != null) {
            getApplication().setDeliveryPrice(deliveryPrice.getPrice());
        }
        getApplication().setDeliveryAddress(mAddressEt.getText().toString());
        getApplication().setDeliveryPostcode(postcode);
        getApplication().setDeliveryTelephone(mTelephoneEt.getText().toString());
        // The saved values stay in the application, so returning to this screen later shows them
        // again.
        showPaymentFragment();
    }

    @Override
    public void onBackButtonPressed() {
        // Back goes to the new-order screen by id rather than by popping the stack; nothing typed
        // since the last continue is stored.
        getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }
}
