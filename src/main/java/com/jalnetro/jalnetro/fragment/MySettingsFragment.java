/*
 * Shows four entries, each of which opens another screen through the main activity. Before every
 * switch it records the settings screen as the next fragment id, so screens that read that id come
 * back here. The login entry is hidden whenever a login token is stored.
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
import com.jalnetro.jalnetro.other.ProfileUtils;

/**
 * Entries to the profile, the card, the terms and, while logged out, the login.
 */
public class MySettingsFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static MySettingsFragment newInstance() {
        MySettingsFragment fragment = new MySettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_settings_fragment_layout, container, false);
        // All four entries are wired the same way, so the login entry gets its listener even when
        // it is hidden just below.
        setEntry(v, R.id.my_settings_profile_tv, FragmentOptions.ID_MY_PROFILE);
        setEntry(v, R.id.my_settings_card_tv, FragmentOptions.ID_ADD_CREDIT_CARD);
        setEntry(v, R.id.my_settings_terms_tv, FragmentOptions.ID_TERMS_AND_CONDITIONS);
        setEntry(v, R.id.my_settings_login_tv, FragmentOptions.ID_USER_LOGIN_FRAGMENT);
        // The login entry stays visible only when the stored token equals the literal string
        // "null"; any other stored value counts as logged in and removes it from the layout with
        // GONE.
        if (!ProfileUtils.getProfileIWaiterToken(getActivity()).equals("null")) {
            v.findViewById(R.id.my_settings_login_tv).setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * The card and login screens come back here when they are done.
     */
    private void setEntry(View v, int viewId, final int fragmentId) {
        // Each entry gets the medium font and a click handler that captures its own target id.
        TextView entry = (TextView) v.findViewById(viewId);
        entry.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next id is recorded before the switch, so the target screen can already read
                // it when it is created.
                getApplication().setNextFragmentId(FragmentOptions.ID_MY_SETTINGS);
                getMainActivity().showFragment(fragmentId);
            }
        });
    }

    @Override
    public void onBackButtonPressed() {
        // Back from settings always goes to the restaurant main menu rather than the previous
        // screen.
        getMainActivity().showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
    }
}
