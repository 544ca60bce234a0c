/*
 * Robolectric tests drive the app from a restaurant's menu through the new order, the delivery
 * address and the payment screens. Each then reads the stored order back from StubServer to check
 * its amount, delivery fee and payment kind. orderAt logs a new guest in, adds dishes, opens the
 * new order and keeps the guest's token in mToken. theOnlyOrder sends that token, so it only works
 * after orderAt in the same test. deliverAndPayCash chains orderAt, giveAddress and payCash for
 * the fee tests.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAddressFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dk.danskebank.mobilepay.sdk.MobilePay;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

public class DeliveryAndPaymentTest extends AppTestCase {

    /**
     * Token of the guest logged in by orderAt; theOnlyOrder needs it to fetch that guest's orders,
     * so it is unset until orderAt has run.
     */
    private String mToken;

    /**
     * Logs a new guest in at this restaurant, at noon, adds these dishes (those with addons in
     * their first choice) and opens the new order with a pickup time of 14:00.
     */
    private void orderAt(String restaurant, boolean delivery, String... dishes) throws Exception {
        // Advancing the clock twelve hours gives the noon the javadoc names, so the 14:00 pickup
        // set below lies after the current time.
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        openMainMenu(restaurant);
        mToken = logInNewGuest("+45 11 22 33 44");
        openDishes();
        for (String dish : dishes) {
            click(row(R.id.select_dishes_rv, dish), R.id.menu_item_plus_btn);
            // A dish with addon groups opens a dialog on +; for a plain dish no dialog is showing,
            // so the step is skipped.
            if (latestDialog() != null && latestDialog().isShowing()) {
                // The addon rows appear after the dialog itself, so the test waits for them before
                // pressing OK, which keeps the first choice the javadoc mentions.
                waitUntil(() -> find(latestDialog().getWindow().getDecorView(), RecyclerView.class).getChildCount() > 0);
                latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // The pickup time is set in the app before the order is placed, so the new order screen
        // opens with it.
        app().setPickUpHour(14);
        app().setPickUpMinute(0);
        click(R.id.select_dishes_place_order_btn);
        waitForScreen(NewOrderFragment.class);
        if (delivery) {
            SwitchCompat deliverySwitch = (SwitchCompat) view(R.id.new_order_delivery_switch);
            // The switch is pressed before it is checked, as a tap would do, and is left pressed.
            deliverySwitch.setPressed(true);
            deliverySwitch.setChecked(true);
        }
    }

    private void giveAddress(String address, String postcode, String telephone) {
        waitForScreen(DeliveryAddressFragment.class);
        type(R.id.delivery_address_et, address);
        type(R.id.delivery_postcode_et, postcode);
        type(R.id.delivery_telephone_et, telephone);
        click(R.id.delivery_continue_btn);
    }

    /**
     * Asks the stub server for the guest's orders at the given restaurant id and fails unless
     * there is exactly one, so a missing or duplicated order shows up here.
     */
    private JSONObject theOnlyOrder(String restaurantId) throws Exception {
        JSONArray orders = new JSONArray(StubServer.call("getVisitorOrders", "restaurantId", restaurantId, "token", mToken));
        assertEquals(1, orders.length());
        return orders.getJSONObject(0);
    }

    @Test
    public void deliveryBelowTheRestaurantsMinimumIsRefused() throws Exception {
        // One Cola costs 18, the price the MobilePay test sends. That is below the 100 appended to
        // the dialog's message, so paying is refused and the new order stays.
        orderAt("Pizzeria Napoli", true, "Cola");
        click(R.id.new_order_pay_bill_btn);
        assertEquals(activity.getString(R.string.dilog_min_delivery_error_title) + "100", dialogMessage(latestDialog()));
        assertTrue(shown() instanceof NewOrderFragment);
    }

    @Test
    public void theDeliveryAddressNeedsEveryFieldAndAPostcodesPriceBecomesTheFee() throws Exception {
        orderAt("Burger Bar Aarhus", true, "Classic burger", "Classic burger");
        // The card is stored on the server with a CVV of 123 encrypted by the app's own encryptor,
        // so the CVV typed later matches it.
        StubServer.call("addCreditCard", "token", mToken, "cardNumber", "x", "expirationDate", "y",
                "cvv", app().getBraintree().encrypt("123"));
        // Together with the server's card, a masked number in the profile lets the flow reach the
        // CVV screen right after the address, as asserted below.
        ProfileUtils.saveProfileIWaiterCCNumber(activity, "************4242");
        click(R.id.new_order_pay_bill_btn);
        waitForScreen(DeliveryAddressFragment.class);
        Spinner postcodes = (Spinner) view(R.id.delivery_postcode_spinner);
        // This restaurant offers a list of postcodes, so the free postcode field is hidden and the
        // spinner holds two entries, each labelled with its fee.
        assertEquals(View.GONE, view(R.id.delivery_postcode_et).getVisibility());
        assertEquals(2, postcodes.getAdapter().getCount());
        assertEquals("8000 - 25 DKK", postcodes.getAdapter().getItem(0).toString());
        // Index 1 picks the second postcode, whose fee the order must carry.
        postcodes.setSelection(1);

        // Only the telephone is filled, so continuing is refused with a toast and the address
        // screen stays.
        type(R.id.delivery_telephone_et, "+45 11 22 33 44");
        click(R.id.delivery_continue_btn);
        assertEquals(activity.getString(R.string.delivery_address_fill_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof DeliveryAddressFragment);

        type(R.id.delivery_address_et, "Ny Munkegade 1");
        click(R.id.delivery_continue_btn);
        waitForScreen(CvvNumberFragment.class);
        typeCvv("123");
        waitForScreen(ThankYouForOrderFragment.class);
        JSONObject order = theOnlyOrder("2");
        // 2 x 85 and the fee for 8200.
        assertEquals(205.0, order.getDouble("amount"), 0.001);
        // 205 − 2 × 85 = 35, so the fee sent equals the chosen postcode's price and the amount
        // already includes it.
        assertEquals(35.0, order.getDouble("deliveryAmount"), 0.001);
        assertTrue(order.getBoolean("isDelivery"));
    }

    @Test
    public void cashCreatesTheOrderPaidByCashAndThanksTheGuest() throws Exception {
        orderAt("Pizzeria Napoli", false, "Margherita");
        click(R.id.new_order_pay_bill_btn);
        waitForScreen(SelectPaymentMethodFragment.class);
        // Three payment methods are listed; the tests here pick Cash, Card and MobilePay by name.
        assertEquals(3, ((ListView) view(R.id.select_payment_method_lv)).getAdapter().getCount());
        choosePaymentMethod("Cash");
        waitForScreen(ThankYouForOrderFragment.class);
        JSONObject order = theOnlyOrder("1");
        // paidBy is 1 for cash and 2 for MobilePay in the test below; 60 is one Margherita with
        // its first choice.
        assertEquals(1, order.getInt("paidBy"));
        assertEquals(60.0, order.getDouble("amount"), 0.001);
    }

    @Test
    public void backFromTheCvvReachedThroughThePaymentChoiceRetracesTheWayToTheNewOrder() throws Exception {
        orderAt("Pizzeria Napoli", false, "Cola");
        ProfileUtils.saveProfileIWaiterCCNumber(activity, "************4242");
        click(R.id.new_order_pay_bill_btn);
        waitForScreen(SelectPaymentMethodFragment.class);
        // A masked card number is saved, so choosing Card leads straight to the CVV screen.
        choosePaymentMethod("Card");
        waitForScreen(CvvNumberFragment.class);
        // Each back press undoes one step: from the CVV screen to the payment choice, then from
        // the payment choice to the new order.
        activity.onBackPressed();
        waitForScreen(SelectPaymentMethodFragment.class);
        activity.onBackPressed();
        waitForScreen(NewOrderFragment.class);
    }

    @Test
    public void mobilePayAnswersUnpaidUnlessTheTestMakesItSucceed() throws Exception {
        orderAt("Pizzeria Napoli", false, "Cola");
        click(R.id.new_order_pay_bill_btn);
        waitForScreen(SelectPaymentMethodFragment.class);
        ShadowActivity shadow = shadowOf(activity);

        choosePaymentMethod("MobilePay");
        // Choosing MobilePay starts an activity for result, and its intent carries the price as
        // text, "18.0" for one Cola.
        Intent payment = shadow.getNextStartedActivityForResult().intent;
        assertEquals("18.0", payment.getStringExtra("productPrice"));
        // An OK result while no test result is set on the MobilePay SDK counts as unpaid, so the
        // cancel toast shows and the payment choice stays.
        shadow.receiveResult(payment, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.select_payment_method_mobilepay_cancelled), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof SelectPaymentMethodFragment);

        // Once a success result is set on the SDK's singleton, the same round trip creates the
        // order, recorded with paidBy 2.
        MobilePay.getInstance().setTestResult(new SuccessResult("signature", "1-42", "transaction-7"));
        choosePaymentMethod("MobilePay");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        waitForScreen(ThankYouForOrderFragment.class);
        assertEquals(2, theOnlyOrder("1").getInt("paidBy"));
    }

    /**
     * Orders these dishes for delivery from the restaurant that takes cash, and pays cash.
     */
    private JSONObject deliverAndPayCash(String... dishes) throws Exception {
        orderAt("Pizzeria Napoli", true, dishes);
        click(R.id.new_order_pay_bill_btn);
        giveAddress("Vesterbrogade 20", "1620", "+45 11 22 33 44");
        payCash();
        return theOnlyOrder("1");
    }

    @Test
    public void theFlatFeeIsSentBelowTheFreeDeliveryAmount() throws Exception {
        // Two Margheritas at 60 make 120, which is below the free-delivery amount, so the flat 29
        // is added: 120 + 29 = 149.
        JSONObject order = deliverAndPayCash("Margherita", "Margherita");
        assertEquals(149.0, order.getDouble("amount"), 0.001);
        assertEquals(29.0, order.getDouble("deliveryAmount"), 0.001);
    }

    @Test
    public void aTotalAtTheFreeDeliveryAmountPaysNoFee() throws Exception {
        // Four Cheeseburgers make 300, which reaches the free-delivery amount, so no fee is added
        // to it.
        JSONObject order = deliverAndPayCash("Cheeseburger", "Cheeseburger", "Cheeseburger", "Cheeseburger");
        assertEquals(300.0, order.getDouble("amount"), 0.001);
        // The restaurant's fee is still named; the amount does not hold it.
        assertEquals(29.0, order.getDouble("deliveryAmount"), 0.001);
    }
}
