package com.jalnetro.jalnetro.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM
 * message to an {@code IntentService}, while ensuring that the device does not go
 * back to sleep in the transition. The {@code IntentService} calls
 * {@code GCMReceiver.completeWakefulIntent()} when it is ready to
 * release the wake lock.
 */

public class GCMReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "CustomInstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The explicit component sends the received intent, extras included, to GCMReceiveService
        // inside this package.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMReceiveService.class.getName());
        //Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the broadcast as handled once the service has been started.
        setResultCode(Activity.RESULT_OK);
    }
}
