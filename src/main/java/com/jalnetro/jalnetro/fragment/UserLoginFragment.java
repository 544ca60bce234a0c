/*
 * Sends the entered e-mail and password, plus device info, as a login request. An OK response
 * stores the token, name, address and phone through ProfileUtils, then opens the screen given by
 * takeNextFragmentId. The settings screen sets that id before it opens this one, so a login
 * started there returns there. A failed login shows the server's error string and stays on this
 * screen.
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

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.LoginResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Login with e-mail and password. The server makes the guest on the first login.
 */
public class UserLoginFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    /**
     * Both fields are assigned in onCreateView and read in login when the button is tapped.
     */
    private EditText mEmailEt;
    private EditText mPasswordEt;

    public static UserLoginFragment newInstance() {
        UserLoginFragment fragment = new UserLoginFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_login_fragment_layout, container, false);
        mEmailEt = (EditText) v.findViewById(R.id.user_login_email_et);
        mPasswordEt = (EditText) v.findViewById(R.id.user_login_password_et);
        TextView loginBtn = (TextView) v.findViewById(R.id.user_login_btn);
        loginBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        return v;
    }

    private void login() {
        // TextUtils.isEmpty is true for null or zero length, so text made only of spaces passes;
        // if either field is empty, a toast is shown and no request is sent.
        if (TextUtils.isEmpty(mEmailEt.getText()) || TextUtils.isEmpty(mPasswordEt.getText())) {
            Toast.makeText(getActivity(), getString(R.string.user_login_fill_fields), Toast.LENGTH_LONG).show();
            return;
        }
        // Insertion order is kept, so e-mail and password come before the device info.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("email", mEmailEt.getText().toString());
        params.put("password", mPasswordEt.getText().toString());
        Util.addDeviceInfoToParams(params);
        // This fragment is the listener, so the answer comes back to OnFragmentReceivedResponse.
        new IWaiterRequest(3, params, this, getActivity()).makeRequest();
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        if (serverResponse instanceof LoginResponse) {
            LoginResponse response = (LoginResponse) serverResponse;
            if (response.isResultIsOK()) {
                // Once a token other than the string "null" is stored, the settings screen hides
                // its login entry.
                ProfileUtils.saveProfileIWaiterToken(getActivity(), response.getToken());
                ProfileUtils.saveProfileName(getActivity(), response.getName());
                ProfileUtils.saveProfileAddress(getActivity(), response.getAddress());
                ProfileUtils.saveProfilePhone(getActivity(), response.getPhone());
                // The profile fields are written before switching, so the next screen reads the
                // logged-in guest's details.
                getMainActivity().showFragment(takeNextFragmentId());
            } else {
                // The user stays on this screen with the fields intact, so they can correct them
                // and try again.
                Toast.makeText(getActivity(), response.getErrorString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Back returns to whichever screen opened the login.
        getMainActivity().showPreviousFragment();
    }
}
