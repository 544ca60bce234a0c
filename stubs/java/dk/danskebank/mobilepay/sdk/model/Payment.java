// Stand-in for the MobilePay SDK's payment request; see MobilePay.
package dk.danskebank.mobilepay.sdk.model;

import java.math.BigDecimal;

public class Payment {

    private BigDecimal mProductPrice;
    private String mOrderId;

    public BigDecimal getProductPrice() {
        return mProductPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        mProductPrice = productPrice;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }
}
