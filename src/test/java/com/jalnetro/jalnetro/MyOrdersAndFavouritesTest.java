/*
 * Robolectric tests of the My Orders and My Favourites screens and of sending the push
 * registration id. Orders are placed straight at StubServer with placeOrder and a JSON list of
 * items. The screens are then opened through the UI and their rows are read back by text.
 * openMainMenuAgain chooses the restaurant and waits for its menu answer, which the favourites and
 * push tests need before they go on.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.fragment.MyFavouritesFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.RestaurantMainMenuFragment;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Settings;

import org.junit.Test;

public class MyOrdersAndFavouritesTest extends AppTestCase {

    /**
     * Items of one order: two Margheritas at 130 each, with addons priced 110 and 20, and one Cola
     * at 18; the total passed with it is 2 × 130 + 18 = 278.
     */
    static final String FAMILY_MARGHERITA_AND_COLA = "[{\"id\":101,\"qty\":2,\"price\":130,\"addons\":"
            + "[{\"id\":10012,\"price\":110},{\"id\":10021,\"price\":20}]},{\"id\":301,\"qty\":1,\"price\":18,\"addons\":[]}]";

    @Test
    public void myOrdersShowsTheGuestsOrdersAtThisRestaurant() throws Exception {
        startApp();
        String token = logInNewGuest("+45 11 22 33 44");
        // The same guest orders at restaurants 1 and 2, and My Orders at restaurant 1 must list
        // only the first order.
        placeOrder(token, "1", FAMILY_MARGHERITA_AND_COLA, "278");
        placeOrder(token, "2", "[{\"id\":501,\"qty\":1,\"price\":25,\"addons\":[]}]", "25");
        chooseRestaurant("Pizzeria Napoli");
        waitForScreen(RestaurantMainMenuFragment.class);
        click(R.id.restaurant_my_orders_categories_gl);
        waitForScreen(MyOrdersFragment.class);

        ViewGroup orders = (ViewGroup) view(R.id.my_orders_ll);
        assertEquals(1, orders.getChildCount());
        View order = orders.getChildAt(0);
        // The row's date text is the assertion message, so a failure shows the whole line.
        assertTrue(text(order, R.id.my_orders_item_date_tv), text(order, R.id.my_orders_item_date_tv).endsWith(", pickup 18:30"));
        assertEquals("DKK 278", text(order, R.id.my_orders_item_total_tv));
        // Each dish is prefixed by its quantity, and its addons follow it, indented and marked
        // with a plus.
        assertEquals("2x Margherita\n   + Family\n   + Extra cheese\n1x Cola", text(order, R.id.my_orders_item_dishes_tv));
        assertEquals(View.GONE, view(R.id.my_orders_empty_tv).getVisibility());
    }

    @Test
    public void aGuestWithoutOrdersIsToldThereAreNone() {
        // No guest is logged in and nothing is ordered, so the empty notice shows and the list has
        // no rows.
        openMainMenu("Pizzeria Napoli");
        click(R.id.restaurant_my_orders_categories_gl);
        waitForScreen(MyOrdersFragment.class);
        assertEquals(View.VISIBLE, view(R.id.my_orders_empty_tv).getVisibility());
        assertEquals(0, ((ViewGroup) view(R.id.my_orders_ll)).getChildCount());
    }

    @Test
    public void orderingAgainFillsTheNewOrderWithTheOrdersDishesAndBackLeadsToMyOrders() throws Exception {
        startApp();
        placeOrder(logInNewGuest("+45 11 22 33 44"), "1", FAMILY_MARGHERITA_AND_COLA, "278");
        chooseRestaurant("Pizzeria Napoli");
        waitForScreen(RestaurantMainMenuFragment.class);
        click(R.id.restaurant_my_orders_categories_gl);
        waitForScreen(MyOrdersFragment.class);
        app().setPickUpHour(12);
        app().setPickUpMinute(0);
        // As after an order from the favourites.
        app().setMyFavouritesDishesSelected(true);
        // Ordering again must still lead back to My Orders even though the favourites flag is on.
        click(((ViewGroup) view(R.id.my_orders_ll)).getChildAt(0), R.id.my_orders_item_order_again_btn);
        waitForScreen(NewOrderFragment.class);

        // New-order rows put the chosen size on its own line and mark extras with a plus; each
        // price line matches one name line, and 110 + 20 = 130.
        View margherita = row(R.id.new_order_ll, "Margherita\n   Family\n+ Extra cheese");
        assertEquals("2x", text(margherita, R.id.menu_item_quantity_tv));
        assertEquals("DKK 130\nDKK 110\nDKK 20", text(margherita, R.id.menu_item_price_tv));
        assertEquals("1x", text(row(R.id.new_order_ll, "Cola"), R.id.menu_item_quantity_tv));
        assertEquals("DKK 278", text(R.id.new_order_total_sum_tv));
        activity.onBackPressed();
        waitForScreen(MyOrdersFragment.class);
    }

    @Test
    public void favouritesAreTheDishesOrderedHereAndOrderFromThere() throws Exception {
        startApp();
        String token = logInNewGuest("+45 11 22 33 44");
        ProfileUtils.saveProfileIWaiterCCNumber(activity, "************4242");
        // 3 × 18 + 31.1 = 85.1. The second order adds Margheritas, while the nine dishes ordered
        // at restaurant 2 must stay out of these favourites.
        placeOrder(token, "1", "[{\"id\":301,\"qty\":3,\"price\":18,\"addons\":[]},{\"id\":302,\"qty\":1,\"price\":31.1,\"addons\":[]}]", "85.1");
        placeOrder(token, "1", "[{\"id\":101,\"qty\":2,\"price\":60,\"addons\":[]}]", "120");
        placeOrder(token, "2", "[{\"id\":501,\"qty\":9,\"price\":25,\"addons\":[]}]", "225");
        // The favourites are the guest's at the restaurant of its latest menu request.
        openMainMenuAgain();
        assertEquals(activity.getString(R.string.restaurant_main_menu_my_favourites), text(R.id.restaurant_my_favorites_tv));
        click(R.id.restaurant_my_favorites);
        waitForScreen(MyFavouritesFragment.class);

        // Three rows remain: Margherita, Beer and Cola, the dishes ordered at restaurant 1.
        assertEquals(3, ((ViewGroup) view(R.id.my_favourites_ll)).getChildCount());
        row(R.id.my_favourites_ll, "Margherita");
        // Beer shows 34.5, not the 31.1 it was ordered at, so favourites take their price from the
        // menu.
        assertEquals("DKK 34.5", text(row(R.id.my_favourites_ll, "Beer"), R.id.menu_item_price_tv));
        View cola = row(R.id.my_favourites_ll, "Cola");
        // Plus twice and then minus once leaves one Cola, so the new order totals 18.
        click(cola, R.id.menu_item_plus_btn);
        click(cola, R.id.menu_item_plus_btn);
        click(cola, R.id.menu_item_minus_btn);
        assertEquals("1x", text(cola, R.id.menu_item_quantity_tv));
        app().setPickUpHour(12);
        app().setPickUpMinute(0);
        click(R.id.my_favourites_place_order_btn);
        waitForScreen(NewOrderFragment.class);
        assertEquals("DKK 18", text(R.id.new_order_total_sum_tv));
        // Back from a new order started in favourites returns to favourites.
        activity.onBackPressed();
        waitForScreen(MyFavouritesFragment.class);
    }

    @Test
    public void thePushRegistrationIdIsSentOnceLoggedIn() throws Exception {
        startApp();
        Settings settings = new Settings(activity);
        // The registration id arrives asynchronously, so the test waits until it is non-empty.
        waitUntil(() -> !settings.getGCMRegistrationID().isEmpty());
        openMainMenuAgain();
        // With no guest logged in, opening the menu does not mark the id as sent.
        assertTrue(!settings.isGCMRegistrationIDSended());

        // After a guest logs in, leaving the menu and opening it again marks the id as sent.
        logInNewGuest(null);
        activity.onBackPressed();
        openMainMenuAgain();
        waitUntil(settings::isGCMRegistrationIDSended);
    }

    private void openMainMenuAgain() {
        chooseRestaurant("Pizzeria Napoli");
        waitForScreen(RestaurantMainMenuFragment.class);
        // Waits for the menu answer, so callers read app state only after that request has
        // completed.
        waitUntil(() -> app().getGetRestaurantMenuResponse() != null);
    }
}
