/*
 * Shows a 24-hour TimePicker that starts at the pickup hour and minute held by the application
 * object. OK writes the picked values back and returns to the new-order screen. Back returns there
 * without writing, so the stored time changes only through OK.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;

/**
 * Chooses the pickup time of the new order.
 */
public class PickUpTimeFragment extends BaseFragment implements OnBackButtonPressedListener {

    public static PickUpTimeFragment newInstance() {
        PickUpTimeFragment fragment = new PickUpTimeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pick_up_time_fragment_layout, container, false);
        final TimePicker timePicker = (TimePicker) v.findViewById(R.id.pick_up_time_picker);
        // The 24-hour view shows hours 0 to 23 with no AM/PM switch.
        timePicker.setIs24HourView(true);
        // The picker opens at the time already stored, so reopening this screen shows the last
        // chosen time.
        timePicker.setCurrentHour(getApplication().getPickUpHour());
        timePicker.setCurrentMinute(getApplication().getPickUpMinute());
        TextView okBtn = (TextView) v.findViewById(R.id.pick_up_time_ok_btn);
        okBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are stored before leaving, so the new-order screen already sees the
                // new time when it is shown.
                getApplication().setPickUpHour(timePicker.getCurrentHour());
                getApplication().setPickUpMinute(timePicker.getCurrentMinute());
                onBackButtonPressed();
            }
        });
        return v;
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }
}
