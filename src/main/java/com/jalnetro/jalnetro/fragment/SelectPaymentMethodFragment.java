/*
 * Lists the chosen restaurant's payment methods, and a tap dispatches on the method's type. Type 0
 * opens the card screen. Type 1 sends the order at once through
 * CvvNumberFragment.sendNewOrderRequest. Any other type starts the MobilePay SDK payment activity,
 * whose result comes back to onActivityResult. A success there sends the order with type 2 and the
 * SDK result. The order-created response is handed to CvvNumberFragment.onOrderWasCreated, so this
 * screen and the card screen finish an order the same way.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.PaymentMethodBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.listeners.OnFragmentReceivedResponseListener;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ServerResponse;
import com.jalnetro.jalnetro.response.CreateOrderResponse;

import java.math.BigDecimal;

import dk.danskebank.mobilepay.sdk.MobilePay;
import dk.danskebank.mobilepay.sdk.ResultCallback;
import dk.danskebank.mobilepay.sdk.model.Payment;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

/**
 * The restaurant's ways to pay: card, cash or MobilePay.
 */
public class SelectPaymentMethodFragment extends BaseFragment implements OnBackButtonPressedListener, OnFragmentReceivedResponseListener {

    /**
     * Matches the MobilePay activity result to the request started in pay; other request codes
     * reaching onActivityResult are passed over.
     */
    private static final int MOBILEPAY_PAYMENT_REQUEST_CODE = 1001;

    public static SelectPaymentMethodFragment newInstance() {
        SelectPaymentMethodFragment fragment = new SelectPaymentMethodFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_payment_method_fragment_layout, container, false);
        ListView methodsLv = (ListView) v.findViewById(R.id.select_payment_method_lv);
        // An ArrayAdapter with simple_list_item_1 shows each PaymentMethodBean as the text of its
        // toString.
        methodsLv.setAdapter(new ArrayAdapter<PaymentMethodBean>(getActivity(), android.R.layout.simple_list_item_1,
                getApplication().getRestaurantBean().getPaymentMethodsList()));
        methodsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pay(((PaymentMethodBean) parent.getItemAtPosition(position)).getPaymentMethodType());
            }
        });
        return v;
    }

    private void pay(int paymentMethodType) {
        IWaiterApplication app = getApplication();
        // Type 0 only switches screens; nothing is sent from here on that path.
        if (paymentMethodType == 0) {
            showCardFragment();
        } else if (paymentMethodType == 1) {
            // Type 1 sends the order immediately with method value 1 and no SDK result.
            CvvNumberFragment.sendNewOrderRequest(getActivity(), this, null, app, 1, null);
        } else {
            Payment payment = new Payment();
            // The price is the order total with fees, read from the application at the moment of
            // the tap.
            payment.setProductPrice(BigDecimal.valueOf(app.getTotalOrderSumWithFees()));
            // The order id is the restaurant id, a dash and the current millis; for example,
            // restaurant 7 at millis 123456 gives "7-123456", so each new attempt gets a fresh id.
            payment.setOrderId(app.getRestaurantBean().getId() + "-" + System.currentTimeMillis());
            startActivityForResult(MobilePay.getInstance().createPaymentIntent(payment), MOBILEPAY_PAYMENT_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first, so the base handling still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MOBILEPAY_PAYMENT_REQUEST_CODE) {
            MobilePay.getInstance().handleResult(resultCode, data, new ResultCallback() {
                @Override
                public void onSuccess(SuccessResult result) {
                    // On success the order is sent with method value 2 and the SDK's
                    // SuccessResult, and the reply arrives in OnFragmentReceivedResponse.
                    CvvNumberFragment.sendNewOrderRequest(getActivity(), SelectPaymentMethodFragment.this, null,
                            getApplication(), 2, result);
                }

                @Override
                public void onCancel() {
                    // Cancelling only shows a toast; the method list stays, so another way to pay
                    // can be chosen.
                    Toast.makeText(getActivity(), getString(R.string.select_payment_method_mobilepay_cancelled), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void OnFragmentReceivedResponse(ServerResponse serverResponse) {
        // Only the order-created response is acted on; every other type is ignored.
        if (serverResponse instanceof CreateOrderResponse) {
            CvvNumberFragment.onOrderWasCreated(this, (CreateOrderResponse) serverResponse);
        }
    }

    @Override
    public void onBackButtonPressed() {
        // Back returns to whichever screen opened this one.
        getMainActivity().showPreviousFragment();
    }
}
