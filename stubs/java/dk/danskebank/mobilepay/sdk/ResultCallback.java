// Stand-in for the MobilePay SDK's result callback; see MobilePay.
package dk.danskebank.mobilepay.sdk;

import dk.danskebank.mobilepay.sdk.model.SuccessResult;

public interface ResultCallback {

    void onSuccess(SuccessResult result);

    void onCancel();
}
