/*
 * Robolectric tests cover choosing dishes and addons, pricing the new order, pickup times and
 * comments, and paying cash or by card through the CVV screen. They also cover the refusals shown
 * for wrong CVVs, repeated orders and bad times. The private helpers stack on each other:
 * openCardOnlyRestaurant logs a guest in at restaurant 2 and opens its dishes, addDish and
 * addWithAddons fill the basket, and openNewOrder sets the pickup hour and opens the new order.
 * saveCard, or the addCard flow, gives the guest a card before payWithCvv is called. Orders are
 * checked by reading them back from StubServer with the guest's token.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.jalnetro.jalnetro.adapters.AddonsAdapter;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.fragment.CustomizeOrderFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.PickUpTimeFragment;
import com.jalnetro.jalnetro.fragment.RestaurantMainMenuFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderByCardTest extends AppTestCase {

    /**
     * Taps + on a dish with addon groups, picks the select-one group's choice and switches these
     * extras on, then OK.
     */
    private void addWithAddons(String dish, int choice, String... extras) {
        click(row(R.id.select_dishes_rv, dish), R.id.menu_item_plus_btn);
        AlertDialog dialog = latestDialog();
        RecyclerView addons = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        // The addon rows are bound after the dialog appears, so the test waits for them before
        // touching the first row.
        waitUntil(() -> addons.getChildCount() > 0);
        ((Spinner) addons.getChildAt(0).findViewById(R.id.addon_spinner)).setSelection(choice);
        // Idling the main looper lets the selection take effect before the extras are switched on.
        ShadowLooper.idleMainLooper();
        for (String extra : extras) {
            addonRow(addons, extra).findViewById(R.id.addon_name_switch).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the menu row show the new quantity before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches only the rows the RecyclerView has laid out and matches them by title; a missing
     * title fails the test with its name.
     */
    private static View addonRow(RecyclerView addons, String title) {
        for (int i = 0; i < addons.getChildCount(); i++) {
            if (text(addons.getChildAt(i), R.id.addon_name_title_tv).equals(title)) {
                return addons.getChildAt(i);
            }
        }
        throw new AssertionError("no addon " + title);
    }

    /**
     * Sets the pickup time in the app, at minute 0, before the order is placed; the new order
     * shows it, so 12 gives "12:00".
     */
    private void openNewOrder(int pickUpHour) {
        app().setPickUpHour(pickUpHour);
        app().setPickUpMinute(0);
        click(R.id.select_dishes_place_order_btn);
        waitForScreen(NewOrderFragment.class);
    }

    /**
     * Opens the card-only restaurant's menu at noon, with a new guest logged in.
     */
    private String openCardOnlyRestaurant() throws Exception {
        // Twelve hours on is noon, inside this restaurant's opening hours of 10:00 to 22:00 shown
        // in a test below.
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        openMainMenu("Burger Bar Aarhus");
        String token = logInNewGuest("+45 11 22 33 44");
        openDishes();
        return token;
    }

    private void addDish(String dish, int times) {
        for (int i = 0; i < times; i++) {
            click(row(R.id.select_dishes_rv, dish), R.id.menu_item_plus_btn);
        }
    }

    /**
     * Expects the CVV screen right after the pay button, so a card must already be saved, for
     * instance with saveCard.
     */
    private void payWithCvv(String cvv) {
        click(R.id.new_order_pay_bill_btn);
        waitForScreen(CvvNumberFragment.class);
        typeCvv(cvv);
    }

    /**
     * The CVV is encrypted with the app's own encryptor before it is stored with the server's
     * card, and the masked number in the profile sends the pay button straight to the CVV screen.
     * The token is returned unchanged so the call can wrap openCardOnlyRestaurant.
     */
    private String saveCard(String token, String cvv) throws Exception {
        String encryptedCvv = app().getBraintree().encrypt(cvv);
        StubServer.call("addCreditCard", "token", token, "cardNumber", "x", "expirationDate", "y", "cvv", encryptedCvv);
        ProfileUtils.saveProfileIWaiterCCNumber(activity, "************4242");
        return token;
    }

    @Test
    public void tappedBeforeTheMenuArrivesTheProgressBarShowsUntilTheMenuOpens() throws Exception {
        startApp();
        ViewGroup list = (ViewGroup) view(R.id.select_restaurant_lv);
        waitUntil(() -> list.getChildCount() > 0);
        // Stopping the stub server makes the menu request fail, and the restart sits in finally so
        // later tests still have a server.
        StubServer.stop();
        try {
            chooseRestaurant("Pizzeria Napoli");
            waitForScreen(RestaurantMainMenuFragment.class);
            // The failed request shows a dialog, and the test waits for it before tapping Menu.
            waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
            click(R.id.restaurant_menu);
            // Tapped while the menu is missing, Menu shows the progress bar instead of opening the
            // dishes.
            assertEquals(View.VISIBLE, view(R.id.main_progress_bar_layout).getVisibility());
        } finally {
            StubServer.start();
        }
        // With the server back, the dialog's negative button leads on to the dishes and the
        // progress bar hides.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForScreen(SelectDishesFragment.class);
        assertEquals(View.GONE, view(R.id.main_progress_bar_layout).getVisibility());
    }

    @Test
    public void aMenuErrorFromTheServerShowsTheToast() {
        startApp();
        chooseRestaurant("Pizzeria Napoli");
        // A restaurant the server does not know answers with an error.
        app().getRestaurantBean().setId(99);
        waitForScreen(RestaurantMainMenuFragment.class);
        // Waits for the answer to the unknown id, so the tap below meets the error rather than a
        // pending request.
        waitUntil(() -> app().getGetRestaurantMenuResponse() != null);
        click(R.id.restaurant_menu);
        assertEquals(activity.getString(R.string.restaurant_main_menu_error_restaurant_menu), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof RestaurantMainMenuFragment);
    }

    @Test
    public void dishesAreAddedAndRemovedAndAddonsAreAskedFor() {
        openMainMenu("Pizzeria Napoli");
        openDishes();
        View cola = row(R.id.select_dishes_rv, "Cola");
        // One tap gives "1x" and shows the place-order button; minus back to zero clears the
        // quantity and hides the button again.
        click(cola, R.id.menu_item_plus_btn);
        assertEquals("1x", text(cola, R.id.menu_item_quantity_tv));
        assertEquals(View.VISIBLE, view(R.id.select_dishes_place_order_btn).getVisibility());
        click(cola, R.id.menu_item_minus_btn);
        assertEquals("", text(cola, R.id.menu_item_quantity_tv));
        assertEquals(View.GONE, view(R.id.select_dishes_place_order_btn).getVisibility());

        // Margherita has addon groups, so + opens a dialog with three addon rows instead of adding
        // the dish at once.
        click(row(R.id.select_dishes_rv, "Margherita"), R.id.menu_item_plus_btn);
        AlertDialog dialog = latestDialog();
        RecyclerView addons = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        waitUntil(() -> addons.getChildCount() == 3);
        Spinner size = (Spinner) addons.getChildAt(0).findViewById(R.id.addon_spinner);
        assertEquals(View.VISIBLE, size.getVisibility());
        assertEquals(View.VISIBLE, addonRow(addons, "Extra cheese").findViewById(R.id.addon_name_switch).getVisibility());
        assertEquals("DKK 10", text(addonRow(addons, "Extra cheese"), R.id.addon_name_price_tv));
        // OK without changes adds one Margherita with the default choices.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1x", text(row(R.id.select_dishes_rv, "Margherita"), R.id.menu_item_quantity_tv));
        assertEquals(View.VISIBLE, view(R.id.select_dishes_place_order_btn).getVisibility());
    }

    @Test
    public void theNewOrderShowsARowPerAddonCombinationPricedByTheKindOfItsGroupsWithDiscountsTotalAndOrderType() {
        openMainMenu("Pizzeria Napoli");
        openDishes();
        // Choice 0 is Normal and choice 1 is Family. The two Margheritas differ, so they take two
        // rows, five in all with Cheeseburger, Cola and Beer.
        addWithAddons("Margherita", 0);
        addWithAddons("Margherita", 1, "Extra cheese");
        addWithAddons("Cheeseburger", 1, "Bacon");
        addDish("Cola", 2);
        addDish("Beer", 1);
        assertEquals("DKK 34.5", text(row(R.id.select_dishes_rv, "Beer"), R.id.menu_item_price_tv));
        openNewOrder(12);

        ViewGroup rows = (ViewGroup) view(R.id.new_order_ll);
        assertEquals(5, rows.getChildCount());
        // Price-level-one: the choice's price instead of the dish's; the others at its level.
        View family = row(R.id.new_order_ll, "Margherita\n   Family\n+ Extra cheese");
        assertEquals("1x", text(family, R.id.menu_item_quantity_tv));
        // Extra cheese costs 10 in the dialog but 20 under Family, and 110 + 20 = 130 is that
        // row's price.
        assertEquals("DKK 130\nDKK 110\nDKK 20", text(family, R.id.menu_item_price_tv));
        assertEquals("DKK 60\nDKK 60", text(row(R.id.new_order_ll, "Margherita\n   Normal"), R.id.menu_item_price_tv));
        // Select-one: the price above the group's first choice. Plain: the addon's price.
        assertEquals("DKK 88\nDKK 5\nDKK 8", text(row(R.id.new_order_ll, "Cheeseburger"), R.id.menu_item_price_tv));
        View cola = row(R.id.new_order_ll, "Cola");
        assertEquals("2x", text(cola, R.id.menu_item_quantity_tv));
        assertEquals("- 10% discount", text(cola, R.id.menu_item_dicount_tv));
        assertEquals("- DKK 2", text(cola, R.id.menu_item_discount_price_tv));
        // A price with tenths keeps them.
        assertEquals("DKK 34.5", text(row(R.id.new_order_ll, "Beer"), R.id.menu_item_price_tv));
        // 60 + 130 + 88 + 2 x 18 + 31.1.
        assertEquals("DKK 345.1", text(R.id.new_order_total_sum_tv));
        // One Cola less takes 18 off the total: 345.1 − 18 = 327.1.
        click(cola, R.id.menu_item_minus_btn);
        assertEquals("1x", text(cola, R.id.menu_item_quantity_tv));
        assertEquals("DKK 327.1", text(R.id.new_order_total_sum_tv));
        assertEquals("12:00", text(R.id.new_order_pickup_time));

        SwitchCompat delivery = (SwitchCompat) view(R.id.new_order_delivery_switch);
        // The switch is pressed around the check, as a tap would do, and released afterwards.
        delivery.setPressed(true);
        delivery.setChecked(true);
        delivery.setPressed(false);
        // Delivery and takeaway exclude each other, so checking one unchecks the other.
        assertFalse(((SwitchCompat) view(R.id.new_order_takeaway_switch)).isChecked());
        // Delivery takes 45 minutes, takeaway 20.
        assertEquals("12:25", text(R.id.new_order_pickup_time));
    }

    @Test
    public void roundingToTenthsKeepsAPriceThatADoubleHoldsJustBelowIt() {
        // 2.3 has no exact double, yet rounding to tenths must keep it as "2.3", and the numeric
        // form must equal the literal with a delta of 0.
        assertEquals("2.3", Util.roundDouble(2.3));
        assertEquals(2.3, Util.roundDoubleValue(2.3), 0);
    }

    @Test
    public void aCombinationTakenOffTheNewOrderIsNotTakenOffAgainByTheMenusMinus() {
        openMainMenu("Pizzeria Napoli");
        openDishes();
        addWithAddons("Margherita", 0);
        addWithAddons("Margherita", 1, "Extra cheese");
        openNewOrder(12);
        // Minus on the Family row removes that combination from the order.
        click(row(R.id.new_order_ll, "Margherita\n   Family"), R.id.menu_item_minus_btn);
        click(R.id.new_order_back_to_menu_tv);
        waitForScreen(SelectDishesFragment.class);
        View margherita = row(R.id.select_dishes_rv, "Margherita");
        // The menu's count drops to one with it, so a single minus clears the remaining Normal
        // Margherita instead of removing the Family one again.
        assertEquals("1x", text(margherita, R.id.menu_item_quantity_tv));
        click(margherita, R.id.menu_item_minus_btn);
        assertEquals("", text(margherita, R.id.menu_item_quantity_tv));
    }

    @Test
    public void aRowThatShowedAChoiceListShowsNoneForAGroupWithoutItems() {
        openMainMenu("Pizzeria Napoli");
        openDishes();
        List<MenuAddonBean> groups = app().getRestaurantMenu().get(0).getMenuAddonBeans();
        // Group 1 is copied and emptied of items, while group 0 keeps its choices.
        MenuAddonBean empty = new MenuAddonBean(groups.get(1));
        empty.setMenuAddonItems(new ArrayList<MenuAddonBean.MenuAddonItem>());
        AddonsAdapter adapter = new AddonsAdapter(activity, Arrays.asList(groups.get(0), empty), null, -1);
        // One holder is bound twice, first to the group with choices and then to the empty group,
        // as a recycled row would be; the spinner must hide on the second bind.
        AddonsAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.addon_spinner).getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.addon_spinner).getVisibility());
    }

    @Test
    public void anotherPickupTimeAndACommentComeBackToTheNewOrder() {
        openMainMenu("Pizzeria Napoli");
        openDishes();
        addDish("Cola", 1);
        openNewOrder(12);

        click(R.id.new_order_pickup_time);
        waitForScreen(PickUpTimeFragment.class);
        TimePicker picker = (TimePicker) view(R.id.pick_up_time_picker);
        // The picker opens at the new order's time, hour 12.
        assertEquals(12, (int) picker.getCurrentHour());
        picker.setCurrentHour(13);
        picker.setCurrentMinute(30);
        click(R.id.pick_up_time_ok_btn);
        waitForScreen(NewOrderFragment.class);
        assertEquals("13:30", text(R.id.new_order_pickup_time));

        click(R.id.new_order_add_comment_tv);
        waitForScreen(CustomizeOrderFragment.class);
        type(R.id.customize_order_et, "No onions, please");
        click(R.id.customize_order_save_btn);
        waitForScreen(NewOrderFragment.class);
        assertEquals("No onions, please", text(R.id.new_order_custom_message));
        // Once a comment is saved, the link's text changes to the edit wording.
        assertEquals(activity.getString(R.string.new_order_edit_comment), text(R.id.new_order_add_comment_tv));
    }

    @Test
    public void aNewGuestIsAskedForAPhoneWhichIsStoredOnOkThenPaysCashForTheSameDishesTwice() throws Exception {
        openMainMenu("Pizzeria Napoli");
        openDishes();
        addDish("Cola", 1);
        openNewOrder(12);
        // No guest is logged in, so paying first asks for a phone in a dialog.
        click(R.id.new_order_pay_bill_btn);
        AlertDialog dialog = latestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("+45 11 22 33 44");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The phone is stored in the profile after OK; the new order stays open, and a second tap
        // goes on to payment.
        waitUntil(() -> ProfileUtils.getProfilePhone(activity).equals("+45 11 22 33 44"));
        assertTrue(shown() instanceof NewOrderFragment);
        click(R.id.new_order_pay_bill_btn);
        payCash();
        // The same dishes again within a minute.
        click(R.id.thank_you_back_btn);
        waitForScreen(RestaurantMainMenuFragment.class);
        openDishes();
        addDish("Cola", 1);
        openNewOrder(12);
        // The second order with the same dishes goes through payCash like the first.
        click(R.id.new_order_pay_bill_btn);
        payCash();
    }

    @Test
    public void payingByCardAddsTheCardTakesTheCvvAndThanksTheGuestThenANewOrderStartsEmpty() throws Exception {
        String token = openCardOnlyRestaurant();
        addDish("Lemonade", 2);
        openNewOrder(13);
        // No card is saved, so paying starts the add-card flow before the CVV screen.
        click(R.id.new_order_pay_bill_btn);
        addCard();
        waitForScreen(CvvNumberFragment.class);
        // The CVV screen shows the new card's number masked except its last four digits.
        assertEquals("**** **** **** 1111", text(R.id.cvv_card_number));
        typeCvv("123");
        waitForScreen(ThankYouForOrderFragment.class);

        JSONArray orders = new JSONArray(StubServer.call("getVisitorOrders", "restaurantId", "2", "token", token));
        assertEquals(1, orders.length());
        // Two Lemonades make 50, and the 13:00 set by openNewOrder(13) is stored as the pickup
        // time.
        assertEquals(50.0, orders.getJSONObject(0).getDouble("amount"), 0.001);
        assertEquals("13:00", orders.getJSONObject(0).getString("pickupTime"));
        assertEquals(2, orders.getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("qty"));

        // Five seconds later the thank-you screen has returned to the main menu without a tap, and
        // the dishes start with nothing chosen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        waitForScreen(RestaurantMainMenuFragment.class);
        openDishes();
        assertEquals("", text(row(R.id.select_dishes_rv, "Lemonade"), R.id.menu_item_quantity_tv));
        assertEquals(View.GONE, view(R.id.select_dishes_place_order_btn).getVisibility());
    }

    @Test
    public void pickupTimesTooEarlyOutsideOpeningHoursOrOutsideTheDeliveryWindowAreRefused() {
        ShadowSystemClock.advanceBy(Duration.ofHours(12));
        openMainMenu("Burger Bar Aarhus");
        openDishes();
        addDish("Classic burger", 1);
        // Takeaway takes 15 minutes from 12:00; the time moves to the earliest one.
        app().setPickUpHour(12);
        app().setPickUpMinute(0);
        click(R.id.select_dishes_place_order_btn);
        waitForScreen(NewOrderFragment.class);
        // 12:00 is earlier than noon plus the 15 minutes takeaway needs, so a dialog explains this
        // and the time moves to 12:15.
        assertEquals(activity.getString(R.string.new_order_dialog_pickuptime_min_time_err), dialogMessage(latestDialog()));
        assertEquals("12:15", text(R.id.new_order_pickup_time));

        // 22:30 is after closing, so the message names the opening hours, 10:00 to 22:00.
        app().setPickUpHour(22);
        app().setPickUpMinute(30);
        click(R.id.new_order_pay_bill_btn);
        assertEquals(activity.getString(R.string.new_order_dialog_pickuptime_msg, "10:00", "22:00"), dialogMessage(latestDialog()));

        // 21:30 is within the opening hours, but with delivery on it is after 21:00, the latest
        // delivery time, so paying is refused again.
        app().setPickUpHour(21);
        app().setPickUpMinute(30);
        SwitchCompat delivery = (SwitchCompat) view(R.id.new_order_delivery_switch);
        delivery.setPressed(true);
        delivery.setChecked(true);
        click(R.id.new_order_pay_bill_btn);
        assertEquals(activity.getString(R.string.new_order_dialog_pickuptime_delivery_to_msg, "21:00"), dialogMessage(latestDialog()));
        assertTrue(shown() instanceof NewOrderFragment);
    }

    @Test
    public void aCvvOfTheWrongLengthIsRefusedWithoutARequest() throws Exception {
        String token = saveCard(openCardOnlyRestaurant(), "123");
        addDish("Lemonade", 1);
        openNewOrder(13);
        // Two digits instead of three are refused before any request is sent.
        payWithCvv("12");
        assertEquals(activity.getString(R.string.cvv_enter_cvv), ShadowToast.getTextOfLatestToast());
        // Sleeping and idling give any delayed request or screen change a chance to run, so the
        // checks below would see it.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof CvvNumberFragment);
        assertEquals(0, new JSONArray(StubServer.call("getVisitorOrders", "restaurantId", "2", "token", token)).length());
    }

    @Test
    public void aRightSwipeOnTheCvvScreenGoesBack() throws Exception {
        saveCard(openCardOnlyRestaurant(), "123");
        addDish("Lemonade", 1);
        openNewOrder(13);
        click(R.id.new_order_pay_bill_btn);
        waitForScreen(CvvNumberFragment.class);
        // Down, moves and up across the empty part of the screen, as a device delivers them.
        View root = view(R.id.cvv_root);
        // The events start 20 px right of the root's left edge and 20 px above its bottom, then
        // step 50 px right every 10 ms, from +20 to +270: 250 px in 50 ms, with down first and up
        // last.
        int[] at = new int[2];
        root.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, action, at[0] + 20 + 50 * i,
                    at[1] + root.getHeight() - 20, 0));
        }
        waitForScreen(NewOrderFragment.class);
    }

    @Test
    public void theGatewaysCvvAndDuplicateRefusalsAreShown() throws Exception {
        saveCard(openCardOnlyRestaurant(), "123");
        addDish("Lemonade", 1);
        openNewOrder(13);
        // 999 differs from the stored 123, so the wrong-CVV dialog shows and the first CVV field
        // is cleared.
        payWithCvv("999");
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && dialogMessage(latestDialog()).equals(activity.getString(R.string.cvv_wrongcvv_dialog_title)));
        assertEquals("", text(R.id.cvv_num_et1));

        // The right CVV places the order.
        typeCvv("123");
        waitForScreen(ThankYouForOrderFragment.class);
        // The same dishes again within a minute.
        click(R.id.thank_you_back_btn);
        waitForScreen(RestaurantMainMenuFragment.class);
        openDishes();
        addDish("Lemonade", 1);
        openNewOrder(13);
        // The same Lemonade ordered again within a minute with the right CVV is refused with the
        // several-times message, and the CVV screen stays.
        payWithCvv("123");
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && dialogMessage(latestDialog()).equals(activity.getString(R.string.cvv_several_times_order_msg)));
        assertTrue(shown() instanceof CvvNumberFragment);
    }
}
