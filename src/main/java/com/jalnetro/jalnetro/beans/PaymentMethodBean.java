package com.jalnetro.jalnetro.beans;

import java.io.Serializable;

/**
 * One way a restaurant takes payment. Types: 0 card, 1 cash, 2 MobilePay.
 */
public class PaymentMethodBean implements Serializable {
    private final String mName;
    private final int mPaymentMethodType;

    public PaymentMethodBean(String name, int paymentMethodType) {
        mName = name;
        mPaymentMethodType = paymentMethodType;
    }

    public String getName() {
        return mName;
    }

    public int getPaymentMethodType() {
        return mPaymentMethodType;
    }

    /**
     * The name, as list adapters show it.
     */
    @Override
    public String toString() {
        return mName;
    }
}
