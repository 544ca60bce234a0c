/*
 * Checks the app's handling of push messages: a broadcast like the push service's is sent, the
 * receiver must start GCMReceiveService, and the test then runs that service's onHandleIntent
 * itself and reads the notification posted under the order id. One test follows a delay notice's
 * tap into MainActivity, which opens My Orders for the restaurant named in the push and shows the
 * news once; the other checks the text for each message id, that an earlier notice keeps its own
 * order, and that a non-numeric order id posts nothing.
 */
package com.jalnetro.jalnetro.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalnetro.jalnetro.AppTestCase;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class PushNoticeTest extends AppTestCase {

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Broadcasts a push message as the push service does, and runs the service the receiver starts.
     */
    private void receivePush(String... keysAndValues) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(app().getPackageName());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        app().sendBroadcast(push);
        // Runs the main looper so the broadcast is delivered before the started service is read.
        ShadowLooper.idleMainLooper();
        // Gives null when no service was started, and the next line then fails the test.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GCMReceiveService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service on its own, so the test creates it and calls
        // onHandleIntent on the test thread; the notice is posted once this returns.
        Robolectric.buildService(GCMReceiveService.class, started).create().get().onHandleIntent(started);
    }

    private String notificationText(int orderId) {
        // The notification id is the order id, which is how each test finds a notice.
        return shadowOf(notifications()).getNotification(orderId).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void tappingADelayNoticeOpensMyOrdersAtThatOrderOnce() throws Exception {
        startApp();
        // The server gives the id of a new order for restaurant 2 holding one item at 25.
        int orderId = placeOrder(logInNewGuest("+45 11 22 33 44"), "2",
                "[{\"id\":501,\"qty\":1,\"price\":25,\"addons\":[]}]", "25");
        receivePush("orderId", String.valueOf(orderId), "msgId", "1", "restauranId", "2", "minAdd", "15", "newTime", "18:45");
        Notification notification = shadowOf(notifications()).getNotification(orderId);
        assertEquals("Your order is delayed by 15 minutes. New pickup time: 18:45", notificationText(orderId));

        // The intent saved in the notice is the one a tap would launch; starting MainActivity with
        // it stands in for the tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitForScreen(MyOrdersFragment.class);
        assertEquals("Burger Bar Aarhus", app().getRestaurantBean().getName());
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(activity.getString(R.string.my_orders_order_news, orderId, "18:30"), dialogMessage(latestDialog()));
        // The delayed-order data is cleared once shown, so the dialog comes only once.
        assertNull(app().getOrderDelayedBundle());
    }

    @Test
    public void eachMessageIdHasItsTextAndANonNumericIdPostsNothing() {
        // No activity is started here; the receiver and service alone post the notice.
        receivePush("orderId", "7", "msgId", "0", "restauranId", "1");
        assertEquals(app().getString(R.string.push_message_0_content), notificationText(7));
        receivePush("orderId", "8", "msgId", "2", "restauranId", "1");
        assertEquals(app().getString(R.string.push_message_2_content), notificationText(8));
        // The earlier notice still opens its own order.
        PendingIntent first = shadowOf(notifications()).getNotification(7).contentIntent;
        assertFalse(shadowOf(first).isCanceled());
        // After order 8's notice, the first intent still carries order 7, so the later notice
        // neither cancelled nor overwrote it.
        assertEquals(7, shadowOf(first).getSavedIntent().getIntExtra("EXTRA_DELAYED_ORDER_ID", 0));
        receivePush("orderId", "9", "msgId", "5", "restauranId", "1", "alert", "A table is free");
        assertEquals("A table is free", notificationText(9));

        receivePush("orderId", "x10", "msgId", "0", "restauranId", "1");
        // Three notices, for orders 7, 8 and 9: "x10" posted none, while receivePush still found
        // the service started.
        assertEquals(3, shadowOf(notifications()).size());
    }
}
