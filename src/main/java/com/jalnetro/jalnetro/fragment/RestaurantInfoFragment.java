/*
 * Reads the chosen restaurant from the application object and fills text views with its name,
 * address, phone, opening hours, and take-away and delivery times, each in the medium font. A
 * restaurant must already be set on the application before this view is created, because its
 * getters are called on it directly.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

/**
 * The chosen restaurant's details.
 */
public class RestaurantInfoFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static RestaurantInfoFragment newInstance() {
        RestaurantInfoFragment fragment = new RestaurantInfoFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.restaurant_info_fragment_layout, container, false);
        RestaurantBean restaurant = getApplication().getRestaurantBean();
        // setText applies the font and the text together, so every field looks alike.
        setText(v, R.id.restaurant_info_name_tv, restaurant.getName());
        setText(v, R.id.restaurant_info_address_tv, restaurant.getAddress());
        setText(v, R.id.restaurant_info_phone_tv, restaurant.getPhone());
        // Both ends of the opening hours are millisecond values turned into text by
        // Util.millisTimeToStr, then placed into the format string resource.
        setText(v, R.id.restaurant_info_open_hours_tv, getString(R.string.restaurant_info_open_hours,
                Util.millisTimeToStr(restaurant.getOpenHoursFrom()), Util.millisTimeToStr(restaurant.getOpenHoursTo())));
        // Both times go into the format string as they are, with no conversion here.
        setText(v, R.id.restaurant_info_times_tv, getString(R.string.restaurant_info_times,
                restaurant.getTakeAwayTime(), restaurant.getDeliveryTime()));
        return v;
    }

    private void setText(View v, int viewId, String text) {
        TextView tv = (TextView) v.findViewById(viewId);
        tv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tv.setText(text);
    }

    @Override
    public void onBackButtonPressed() {
        // Back returns to whichever screen came before, because this screen can be opened from
        // more than one place.
        getMainActivity().showPreviousFragment();
    }
}
