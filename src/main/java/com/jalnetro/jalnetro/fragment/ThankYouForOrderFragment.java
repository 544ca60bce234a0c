/*
 * Shows a thank-you message and a back button in their own fonts. The button and Back both run
 * onBackButtonPressed, which opens the restaurant main menu.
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
 * Thanks the guest for the order. MainActivity's countdown, the button and Back lead to the main
 * menu.
 */
public class ThankYouForOrderFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static ThankYouForOrderFragment newInstance() {
        ThankYouForOrderFragment fragment = new ThankYouForOrderFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.thank_you_fragment_layout, container, false);
        ((TextView) v.findViewById(R.id.thank_you_tv)).setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactBold());
        TextView backBtn = (TextView) v.findViewById(R.id.thank_you_back_btn);
        backBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button reuses the Back path, so both ways out end at the same screen.
                onBackButtonPressed();
            }
        });
        return v;
    }

    @Override
    public void onBackButtonPressed() {
        // This is a fixed target rather than the previous screen, so leaving never goes back to
        // the payment screens.
        getMainActivity().showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }
}
