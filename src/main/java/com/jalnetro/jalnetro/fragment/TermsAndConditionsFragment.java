/*
 * Shows the terms text from the layout in the regular font, and Back returns to the settings
 * screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;

/**
 * The terms and conditions of ordering.
 */
public class TermsAndConditionsFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static TermsAndConditionsFragment newInstance() {
        TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.terms_and_conditions_fragment_layout, container, false);
        ((TextView) v.findViewById(R.id.terms_and_conditions_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactRegular());
        return v;
    }

    @Override
    public void onBackButtonPressed() {
        // Back goes to settings, the screen that opens this one, rather than to the previous
        // screen.
        getMainActivity().showFragment(FragmentOptions.ID_MY_SETTINGS);
    }
}
