/*
 * Turns an incoming GCM push into a local notification about an order. The intent arrives from
 * GCMReceiver while a wake lock is held. onHandleIntent reads the message type, and only plain
 * messages with extras are parsed into order, message and restaurant ids plus optional delay
 * fields. These are handed to sendNotification, which picks the displayed text by message id. It
 * posts a notification keyed by order id whose tap opens MainActivity with the order and
 * restaurant ids, and the wake lock is released at the end of onHandleIntent after each branch.
 */
package com.jalnetro.jalnetro.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWLogs;

public class GCMReceiveService extends IntentService {
    private static final String TAG = "GCMReceiveService";
    private static final int NOTIFICATION_ID = 1;

    /**
     * IntentService runs onHandleIntent on one worker thread, one intent at a time, so pushes are
     * handled in arrival order; the name given here labels that thread.
     */
    public GCMReceiveService() {
        super("GCMReceiveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Missing or empty extras skip straight to the wake-lock release below.
        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any other message types
             * are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                IWLogs.e(TAG, "Receive GCM MESSAGE_TYPE_SEND_ERROR");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                IWLogs.e(TAG, "Receive GCM MESSAGE_TYPE_DELETED");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                IWLogs.i(TAG, "Received: " + extras.toString());
                try {
                    // All three id keys are required: a missing or non-numeric value makes
                    // Integer.valueOf throw, the catch below logs it, and no notification is
                    // posted.
                    int orderId = Integer.valueOf(extras.getString("orderId"));
                    int messageId = Integer.valueOf(extras.getString("msgId"));
                    int restaurantId = Integer.valueOf(extras.getString("restauranId"));
                    // Defaults used when the push carries no delay data; they only appear in the
                    // text for message id 1.
                    String delayMinutes = "0";
                    String delayNewTime = "00:00";
                    if(extras.containsKey("minAdd")) {
                        delayMinutes = extras.getString("minAdd");
                    }
                    if(extras.containsKey("newTime")) {
                        delayNewTime = extras.getString("newTime");
                    }
                    String msg = extras.getString("alert");
                    sendNotification(msg, orderId, restaurantId, messageId, delayMinutes, delayNewTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    IWLogs.e(TAG, "Could not parse GCM message: " + e.toString());
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, int orderId, int restaurantId, int messageId, String delayMinutes, String delayNewTime) {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already on top it receives this intent instead of a new instance
        // starting; otherwise activities above an existing instance are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_DELAYED_ORDER_ID", orderId);
        intent.putExtra("EXTRA_DELAYED_RESTAURANT_ID", restaurantId);

        // The order id is the request code, so FLAG_CANCEL_CURRENT replaces only the pending intent
        // of an earlier notification for the same order, and its extras, with this one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, orderId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setPriority(Notification.PRIORITY_HIGH);
        // Ids 0, 1 and 2 replace the alert text with local strings, and any other id keeps the
        // alert as sent. For id 1 with minAdd 15 and newTime 18:30, the text is part one, 15, part
        // two, 18:30, joined by single spaces.
        switch (messageId) {
            case 0:
                msg = getString(R.string.push_message_0_content);
                break;
            case 1:
                msg = getString(R.string.push_message_1_content_0) + " " + delayMinutes + " " + getString(R.string.push_message_1_content_1) + " " + delayNewTime;
                break;
            case 2:
                msg = getString(R.string.push_message_2_content);
                break;
        }
        mBuilder.setContentText(msg);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        mBuilder.setContentIntent(contentIntent);

        Notification notification = mBuilder.build();
        // These flags are added to the built notification, so the system default vibration and
        // sound play on top of what the builder set.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Using the order id as notification id makes a later push for the same order replace its
        // notification, while pushes for different orders show side by side.
        notificationManager.notify(orderId, notification);
    }
}
