// Stand-in for the crash reporting framework, which is not served: it starts no kit and sends
// nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
