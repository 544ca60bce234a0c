// Stand-in for the MobilePay SDK and app, a billing service that is not served and not rebuilt. A
// payment intent reaches no app, and every result answers unpaid (cancelled), unless a test's own
// call to setTestResult has set a success for the next result.
package dk.danskebank.mobilepay.sdk;

import android.content.Intent;

import dk.danskebank.mobilepay.sdk.model.Payment;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

public class MobilePay {

    private static final MobilePay INSTANCE = new MobilePay();

    private String mMerchantId;
    private SuccessResult mTestResult;

    public static MobilePay getInstance() {
        return INSTANCE;
    }

    public void init(String merchantId) {
        mMerchantId = merchantId;
    }

    public Intent createPaymentIntent(Payment payment) {
        Intent intent = new Intent("dk.danskebank.mobilepay.PAYMENT");
        intent.setPackage("dk.danskebank.mobilepay");
        intent.putExtra("merchantId", mMerchantId);
        intent.putExtra("orderId", payment.getOrderId());
        intent.putExtra("productPrice", payment.getProductPrice().toPlainString());
        return intent;
    }

    public void setTestResult(SuccessResult result) {
        mTestResult = result;
    }

    public void handleResult(int resultCode, Intent data, ResultCallback callback) {
        SuccessResult result = mTestResult;
        mTestResult = null;
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onCancel();
        }
    }
}
