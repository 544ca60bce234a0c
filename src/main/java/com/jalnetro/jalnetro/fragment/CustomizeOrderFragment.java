/*
 * Edits the free-text comment for the order, which the application keeps as additional info. The
 * field is filled from that value on create and written back only when save is tapped, after which
 * the screen returns to the new order.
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
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

/**
 * The guest's comment on the order.
 */
public class CustomizeOrderFragment extends BaseFragment implements OnBackButtonPressedListener {

    private EditText mCommentEt;

    public static CustomizeOrderFragment newInstance() {
        CustomizeOrderFragment fragment = new CustomizeOrderFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.customize_order_fragment_layout, container, false);
        mCommentEt = (EditText) v.findViewById(R.id.customize_order_et);
        mCommentEt.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactRegular());
        mCommentEt.setText(getApplication().getAdditionalInfo());
        TextView saveBtn = (TextView) v.findViewById(R.id.customize_order_save_btn);
        saveBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getApplication().setAdditionalInfo(mCommentEt.getText().toString());
                // Save reuses the back action, so both paths lead to the new-order screen; a plain
                // back leaves the stored comment unchanged.
                onBackButtonPressed();
            }
        });
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the keyboard in onPause covers both save and back, since either one replaces this
        // fragment.
        Util.hideKeyboard(getActivity(), mCommentEt);
    }

    @Override
    public void onBackButtonPressed() {
        getMainActivity().showFragment(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
    }
}
