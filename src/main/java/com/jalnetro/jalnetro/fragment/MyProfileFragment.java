/*
 * Lets the guest edit their name, address and phone, with each field prefilled from ProfileUtils.
 * Save sends the three current values plus device info as a server request, with this fragment as
 * the listener. The response callback writes the fields to ProfileUtils only when the result is
 * OK, then leaves the way Back does. Otherwise it shows an error dialog and stays on the screen.
 * The fields are read twice, once when the request is sent and again when the answer arrives, so
 * what gets stored is whatever they hold at answer time.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.UpdateUserInfoResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The guest's name, address and phone. They are stored once the server has taken them.
 */
public class MyProfileFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    /**
     * The three fields are assigned in onCreateView and read by both the save handler and the
     * response callback, so neither can run before the view has been created.
     */
    private EditText mNameEt;
    private EditText mAddressEt;
    private EditText mPhoneEt;

    public static MyProfileFragment newInstance() {
        MyProfileFragment fragment = new MyProfileFragment();
        // No argument is put in or read from this Bundle; the profile data comes from
        // ProfileUtils.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_profile_fragment_layout, container, false);
        mNameEt = createField(v, R.id.my_profile_name_et, ProfileUtils.getProfileName(getActivity()));
        mAddressEt = createField(v, R.id.my_profile_address_et, ProfileUtils.getProfileAddress(getActivity()));
        mPhoneEt = createField(v, R.id.my_profile_phone_et, ProfileUtils.getProfilePhone(getActivity()));
        TextView saveBtn = (TextView) v.findViewById(R.id.my_profile_save_btn);
        saveBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A LinkedHashMap keeps insertion order, so the parameters go out as name,
                // address, phone, followed by whatever addDeviceInfoToParams appends.
                Map<String, Object> params = new LinkedHashMap<String, Object>();
                params.put("name", mNameEt.getText().toString());
                params.put("address", mAddressEt.getText().toString());
                params.put("phone", mPhoneEt.getText().toString());
                Util.addDeviceInfoToParams(params);
                // The answer comes back to OnFragmentReceivedResponse below, because this fragment
                // is passed as the listener.
                new IWaiterRequest(8, params, MyProfileFragment.this, getActivity()).makeRequest();
            }
        });
        return v;
    }

    private EditText createField(View v, int viewId, String value) {
        EditText field = (EditText) v.findViewById(viewId);
        field.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactRegular());
        // A stored value that Util.isEmptyProfileString counts as empty shows as a blank field
        // rather than as its raw text.
        field.setText(Util.isEmptyProfileString(value) ? "" : value);
        return field;
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        // Responses of any other type are ignored here.
        if (serverResponse instanceof UpdateUserInfoResponse) {
            if (serverResponse.isResultIsOK()) {
                // The values are taken from the fields as they are now, after the round trip, not
                // from the map that was sent.
                ProfileUtils.saveProfileName(getActivity(), mNameEt.getText().toString());
                ProfileUtils.saveProfileAddress(getActivity(), mAddressEt.getText().toString());
                ProfileUtils.saveProfilePhone(getActivity(), mPhoneEt.getText().toString());
                // After a successful save the screen closes by the same route as Back, which leads
                // to the settings screen.
                onBackButtonPressed();
            } else {
                showUpdatingInfoErrorDialog();
            }
        }
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().showFragment(FragmentOptions.ID_MY_SETTINGS);
    }
}
