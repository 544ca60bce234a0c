// Stand-in for the payment gateway's client-side encryption library, which is not served. It is not
// rebuilt: encrypt marks the text and encodes it, with no real cipher, so that the stub server can
// keep and compare the strings it is sent without decoding them.
package com.braintreegateway.encryption;

import android.util.Base64;

public class Braintree {

    private final String mPublicKey;

    public Braintree(String publicKey) {
        mPublicKey = publicKey;
    }

    public String encrypt(String text) {
        String encoded = Base64.encodeToString((mPublicKey + ":" + text).getBytes(), Base64.NO_WRAP);
        return "$bt_stub$" + encoded;
    }
}
