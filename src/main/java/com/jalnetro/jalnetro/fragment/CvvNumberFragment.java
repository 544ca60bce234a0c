/*
 * Asks for the three-digit CVV of the stored card and submits the current order. onCreateView
 * shows the card's last four digits and wires three triggers: the Continue button, the keyboard
 * Done action and a right swipe for going back. onContinueClicked passes the CVV to the static
 * sendNewOrderRequest, which builds the order parameters from application state and sends request
 * type 4 with this fragment as receiver. The answer arrives in OnFragmentReceivedResponse and goes
 * to onOrderWasCreated, which either resets the order state and shows the thank-you screen or
 * reports the error. Both static methods take the calling fragment as a parameter, so they serve
 * any BaseFragment.
 */
package com.jalnetro.jalnetro.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.listeners.OnSwipeTouchListener;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.response.CreateOrderResponse;

import dk.danskebank.mobilepay.sdk.model.SuccessResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CvvNumberFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    private static final String TAG = "CvvNumberFragment";

    private EditText mCvvNumEt;
    private View rootView;
    private TextView mContinueBtn;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public CvvNumberFragment() {
    }
    /**
     * The arguments bundle stays empty; the fragment reads everything from the application and
     * profile.
     */
    public static CvvNumberFragment newInstance() {
        CvvNumberFragment fragment = new CvvNumberFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cvv_code_fragment_layout, container, false);

        TextView cardNumber = (TextView) rootView.findViewById(R.id.cvv_card_number);
        // Only the last four characters are shown, so a stored number needs at least four
        // characters.
        String cardNumberFromPrefs = ProfileUtils.getProfileIWaiterCCNumber(getActivity());
        if (cardNumberFromPrefs != null) {
            cardNumber.setText("**** **** **** " + cardNumberFromPrefs.substring(cardNumberFromPrefs.length() - 4, cardNumberFromPrefs.length()));
        } else {
            cardNumber.setText(getString(R.string.cvv_cant_get_card));
            IWLogs.e(TAG, "Can't get the card number");
        }

        mContinueBtn = (Button) rootView.findViewById(R.id.cvv_num_continue_btn);
        mCvvNumEt = (EditText) rootView.findViewById(R.id.cvv_num_et1);
        mCvvNumEt.setOnEditorActionListener(new OnCvvEditorActionListener());
        mCvvNumEt.setTypeface(Typeface.MONOSPACE);

        // Must run after mContinueBtn is assigned, because setTypeFace styles that button.
        setTypeFace(rootView);

        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinueClicked();
            }
        });

        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.cvv_root);
        root.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                onBackButtonPressed();
            }
        });

        return rootView;
    }

    /**
     * Sends only when exactly three characters were typed. The return value tells
     * OnCvvEditorActionListener whether the order went out.
     */
    private boolean onContinueClicked() {
        boolean sent = false;
        if (mCvvNumEt.getText().length() == 3) {
            String cvv = mCvvNumEt.getText().toString();
            // Payment type 0 and no MobilePay data; the CVV is the only extra.
            sendNewOrderRequest(this.getActivity(), this, cvv, getApplication(), 0, null);

            sent = true;
        } else {
            Toast.makeText(getActivity(), getString(R.string.cvv_enter_cvv), Toast.LENGTH_LONG).show();
        }

        return sent;
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.hideKeyboard(getActivity(), mCvvNumEt);
    }

    /**
     * Each time the screen comes back, the field is cleared, focused and the soft keyboard forced
     * open; onPause hides the keyboard again.
     */
    @Override
    public void onResume() {
        mCvvNumEt.setText("");
        mCvvNumEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        super.onResume();
    }

    /**
     * Regular weight goes to the prompt and back-of-card text, medium weight to the card number
     * and the button.
     */
    private void setTypeFace(View v){
        TextView mTypeInTv = (TextView) v.findViewById(R.id.cvv_type_in_text);
        Typeface mDaxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        mTypeInTv.setTypeface(mDaxCompactRegular);

        TextView mCardNumberTv = (TextView) v.findViewById(R.id.cvv_card_number);
        mCardNumberTv.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        mContinueBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());

        TextView mBackOfTheCardTv = (TextView) v.findViewById(R.id.cvv_back_of_the_card);
        mBackOfTheCardTv.setTypeface(mDaxCompactRegular);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delivery address, phone and fee are added only when delivery is chosen. When paymentType is
     * 2, mobilePayParams must be non-null. A null cvvcode leaves out the cvv key; otherwise only
     * the Braintree-encrypted value is sent. The response goes to the given fragment.
     */
    public static void sendNewOrderRequest(Context context, Fragment fragment, String cvvcode, IWaiterApplication mApplication, int paymentType, SuccessResult mobilePayParams){
        ArrayList<MenuCategoryBean> mOrderedMenu = mApplication.getOrderedMenu();

        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String,Object> params = new LinkedHashMap<String, Object>();
        RestaurantBean rBean = mApplication.getRestaurantBean();
        if (mApplication.isWantDelivery()) {
            params.put("deliveryAddress1", mApplication.getDeliveryAddress());
            params.put("deliveryAddress2", mApplication.getDeliveryPostcode()); // postcode
            params.put("deliveryPhone", mApplication.getDeliveryTelephone());

            // if a delivery price is set, use it. Otherwise use the restaurant's fixed fee
            if (mApplication.getDeliveryPrice() > 0) {
                params.put("deliveryAmount", mApplication.getDeliveryPrice());
            } else {
                params.put("deliveryAmount", rBean.getDeliveryFee());
            }
        }

        params.put("amount", mApplication.getTotalOrderSumWithFees());
        params.put("table", 0);
        params.put("restaurantId", rBean.getId());
        params.put("orderId", "0");

        params.put("items", getOrderAsJson(mOrderedMenu));
        params.put("type", "0");

        params.put("isDelivery", mApplication.isWantDelivery());
        params.put("isTakeaway", mApplication.isWantTakeaway());
        // Zero-padded 24-hour text; e.g. hour 9 and minute 5 give "09:05".
        params.put("pickupTime", String.format("%02d:%02d", mApplication.getPickUpHour(), mApplication.getPickUpMinute()));

        // The free-text note is HTML-escaped before sending.
        params.put("customizeOrder", TextUtils.htmlEncode(mApplication.getAdditionalInfo()));
        params.put("paidBy", paymentType);

        // Payment type 2 carries the MobilePay signature, order id and transaction id.
        if (paymentType == 2) {
            params.put("mobilePaySignature", mobilePayParams.getSignature());
            params.put("mobilePayOrderId", mobilePayParams.getOrderId());
            params.put("mobilePayTransactionId", mobilePayParams.getTransactionId());
        }

        if (cvvcode != null) {
            params.put("cvv", mApplication.getBraintree().encrypt(cvvcode));
        }
        Util.addDeviceInfoToParams(params);

        new IWaiterRequest(4, params, fragment, context).makeRequest();

    }


    /**
     * Emits one JSON object per ordered addon combination of each menu item, each with its own
     * quantity and a price that applies the category discount. So an item ordered with two
     * different addon sets yields two entries. An entry that fails to build is logged and skipped
     * while the rest continue; an empty menu gives "[]".
     */
    public static String getOrderAsJson(ArrayList<MenuCategoryBean> mOrderedMenu) {
        JSONArray res = new JSONArray();

        for (MenuCategoryBean categoryItem : mOrderedMenu) {
            for (MenuItemBean menuItem : categoryItem.getMenuItems()) {
                // menu item could have several addons
                for (List<MenuAddonBean.MenuAddonItem> orderedAddons : menuItem.getOrderedAddonsSet()) {
                    int q = menuItem.getQuantityForOrderedAddons(orderedAddons);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("id", menuItem.getRestaurantMenuItemId());
                        json.put("qty", q);
                        json.put("price", menuItem.getPriceWithAddon(orderedAddons, categoryItem.getDiscount()));

                        JSONArray addonsArr = new JSONArray();
                        for (MenuAddonBean.MenuAddonItem aItem : orderedAddons) {
                            addonsArr.put(aItem.toJSONObject());
                        }
                        json.put("addons", addonsArr);

                        res.put(json);
                    } catch (JSONException e) {
                        IWLogs.e(TAG, String.format("Could not add menu item %s to order: %s", menuItem.toString(), e.getMessage()));
                        e.printStackTrace();
                    }
                }
            }
        }
        return res.toString();
    }

    @Override
    public void onBackButtonPressed() {
        IWLogs.e(TAG, "onBackButtonPressed()");
        getMainActivity().showPreviousFragment();
    }

    /**
     * On success, clears all order state so the next order starts empty: takeaway is selected and
     * no pickup time is set (-1). SelectPaymentMethodFragment's orders are answered here too.
     */
    static void onOrderWasCreated(BaseFragment fragment, CreateOrderResponse response) {
        // The cart, selected ids, restaurant list, note, menu quantities and order list are all
        // cleared.
        if (response.isResultIsOK()) {
            fragment.getApplication().getOrderedMenu().clear();
            fragment.getApplication().getOrderedIds().clear();
            fragment.getApplication().getRestaurantList().clear();

            fragment.getApplication().setAdditionalInfo(null);

            fragment.getApplication().setZeroQuantityInMenu();
            fragment.getApplication().setOrderList(null);

            fragment.getApplication().setWantDelivery(false);
            fragment.getApplication().setWantTakeaway(true);

            fragment.getApplication().setPickUpHour(-1);
            fragment.getApplication().setPickUpMinute(-1);

            fragment.getMainActivity().setCountDownEnabled(true);
            fragment.getMainActivity().showFragment(FragmentOptions.ID_THANK_YOU_FOR_ORDER_FRAGMENT);
        } else {
            if (response.getErrorString().equals("Gateway Rejected: cvv")) {
                // Only CvvNumberFragment sends a CVV, so only it gets this answer.
                CvvNumberFragment cvvFragment = (CvvNumberFragment) fragment;
                cvvFragment.wrongCvvDialog();
                // The rejected CVV is cleared so the user types it again.
                cvvFragment.mCvvNumEt.setText("");
            } else if (response.getErrorString().equals("Gateway Rejected: duplicate")) {
                // The OK listener does nothing; the dialog just closes.
                Util.showDialog(fragment.getString(R.string.cvv_oops), fragment.getString(R.string.cvv_several_times_order_msg), fragment.getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                }, fragment.getString(R.string.dialog_btn_ok_cap), null, null);
            } else {
                // Any other error is shown as a prefixed toast with the server's text.
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.cvv_error_msg_prefix) + ": " + response.getErrorString(), Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        // Responses of other types are ignored.
        if (serverResponse instanceof CreateOrderResponse)
            onOrderWasCreated(this, (CreateOrderResponse) serverResponse);
    }


    /**
     * Styling happens after show(), because the message view and button are looked up from the
     * dialog once it has been shown.
     */
    private void wrongCvvDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(getString(R.string.cvv_wrongcvv_dialog_title));
        dialogBuilder.setPositiveButton(getString(R.string.cvv_wrongcvv_positive_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                mCvvNumEt.requestFocus();
            }
        });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
        TextView message = (TextView) alert.findViewById(android.R.id.message);
        message.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        message.setGravity(Gravity.CENTER);
        // Red message text, with a larger "try again" button.
        message.setTextColor(Color.parseColor("#c82511"));
        Button tryAgainBtn = (Button) alert.findViewById(android.R.id.button1);
        tryAgainBtn.setTypeface(IWaiterFonts.get(getActivity()).getDaxCompactMedium());
        tryAgainBtn.setTextSize(24);
    }

    /**
     * When the keyboard action sends the order it returns false, so default handling goes on. When
     * the CVV is incomplete it returns true (consumed) after the toast, keeping the keyboard in
     * place. Any other action returns false.
     */
    private class OnCvvEditorActionListener implements TextView.OnEditorActionListener {

        /**
         * Debounce flag: set on the first Done action and reset 500 ms later, so a burst of
         * actions sends one order at most.
         */
        private boolean isClicked = false;

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean consumed = true;
            // IME_ACTION_UNSPECIFIED also covers an Enter key press that arrives without a
            // specific IME action.
            if (!isClicked && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                isClicked = true;
                // ignore repeated editor actions for a short time
                mCvvNumEt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClicked = false;
                    }
                }, 500);

                if (onContinueClicked()) {
                    consumed = false;
                }
            } else {
                consumed = false;
            }
            return consumed;
        }
    }

}
