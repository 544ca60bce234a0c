/*
 * Base for Robolectric tests that drive MainActivity through its screens against StubServer.
 * Before each test the stub server is started and the time zone is set to UTC; after the test the
 * zone is put back. startApp must run before any helper that reads views or calls ProfileUtils,
 * since those go through the activity field. Waiting helpers run the main looper while the app's
 * request threads work, and tap helpers idle it after each click. Other helpers set up guests,
 * cards and orders directly on the stub server.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.RestaurantMainMenuFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectPaymentMethodFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a guest would, against the stub server: start it, wait for answers, tap views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public abstract class AppTestCase {

    protected MainActivity activity;

    /**
     * Captured when the test object is built, before startStubServer switches to UTC, so
     * restoreTimeZone can put back the machine's zone.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();

    @Before
    public void startStubServer() throws Exception {
        StubServer.start();
        // The framework's clock starts at 1970-01-01 00:00; in UTC that is midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The first-launch help would cover every screen; its own test clears this.
        RuntimeEnvironment.getApplication().getSharedPreferences("iWaiter", 0).edit().putBoolean("firstLaunch", true).commit();
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(mTimeZone);
    }

    protected MainActivity startApp() {
        // setup takes the activity through create, start and resume, so its first screen and its
        // requests begin here.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    protected IWaiterApplication app() {
        return (IWaiterApplication) RuntimeEnvironment.getApplication();
    }

    protected static void waitUntil(BooleanSupplier condition) {
        // Up to 400 rounds of 25 ms, about ten seconds of sleep, before failing. Each round first
        // runs pending main-looper tasks, which is where answers posted by IWaiterRequest's
        // handler arrive, then checks the condition; the sleep gives the request threads time.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForScreen(Class<T> screen) {
        // Waits for a resumed fragment, not just an attached one, so the screen's views exist and
        // its start-up code has run.
        waitUntil(() -> screen.isInstance(shown()) && shown().isResumed());
        return (T) shown();
    }

    protected View view(int id) {
        View v = activity.findViewById(id);
        // Failing with the resource name makes a missing view readable in the test output, instead
        // of a later NullPointerException.
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), v != null);
        return v;
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        // Runs work the click posted, such as fragment transactions, before the test looks again.
        ShadowLooper.idleMainLooper();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /**
     * Waits for the restaurant list, then taps the restaurant with this name.
     */
    protected void chooseRestaurant(String name) {
        waitUntil(() -> activity.findViewById(R.id.select_restaurant_lv) != null);
        ListView list = (ListView) view(R.id.select_restaurant_lv);
        // The list view can appear before its adapter or its rows do, so both waits are needed.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RestaurantBean) list.getAdapter().getItem(i)).getName().equals(name)) {
                // No row view is passed; the list's listener gets position and id both equal to i.
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no restaurant " + name);
    }

    /**
     * Starts the app and opens this restaurant's main menu, once its menu answer is cached.
     */
    protected void openMainMenu(String restaurant) {
        startApp();
        chooseRestaurant(restaurant);
        waitForScreen(RestaurantMainMenuFragment.class);
        // Returns only once the application holds the menu answer, so later steps do not race the
        // menu request.
        waitUntil(() -> app().getGetRestaurantMenuResponse() != null);
    }

    protected void openDishes() {
        click(R.id.restaurant_menu);
        waitForScreen(SelectDishesFragment.class);
        // Waits until the dish list has at least one row laid out.
        waitUntil(() -> ((ViewGroup) view(R.id.select_dishes_rv)).getChildCount() > 0);
    }

    /**
     * The shown row, in this list, of the dish whose name starts with this title.
     */
    protected View row(int listId, String title) {
        ViewGroup list = (ViewGroup) view(listId);
        // Only the list's current child views are searched. A row matches when its name view is
        // visible and its text begins with the title, so "Salad" also matches "Salad Niçoise"; the
        // first such row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.menu_item_tv);
            if (name.getVisibility() == View.VISIBLE && name.getText().toString().startsWith(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static void click(View row, int id) {
        row.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Logs a new guest in on the stub server, with this phone unless it is null, and stores the
     * token as a login does.
     */
    protected String logInNewGuest(String phone) throws Exception {
        // A random email makes a new guest on every call, so tests do not share a guest on the
        // server.
        String token = new JSONObject(StubServer.call("login", "email", UUID.randomUUID() + "@example.com",
                "password", "secret")).getString("token");
        // Saved into the started activity's preferences, which IWaiterRequest reads, so startApp
        // must have run first.
        ProfileUtils.saveProfileIWaiterToken(activity, token);
        if (phone != null) {
            StubServer.call("updateUserInfo", "token", token, "phone", phone);
            ProfileUtils.saveProfilePhone(activity, phone);
        }
        return token;
    }

    /**
     * Places a card order for the guest straight on the stub server and returns its id.
     */
    protected static int placeOrder(String token, String restaurantId, String items, String amount) throws Exception {
        // A card is stored for the guest before the card order is placed with it.
        StubServer.call("addCreditCard", "token", token, "cardNumber", "x", "expirationDate", "y", "cvv", "z");
        return new JSONObject(StubServer.call("createOrder", "token", token, "restaurantId", restaurantId,
                "items", items, "amount", amount, "paidBy", "0", "cvv", "z", "pickupTime", "18:30",
                "isDelivery", "false", "isTakeaway", "true")).getInt("orderId");
    }

    /**
     * Fills the card screen with a test card and saves it.
     */
    protected void addCard() {
        waitForScreen(AddCreditCardFragment.class);
        // The fields are set directly and save is clicked; the card request answers later, so
        // callers wait for the next screen.
        type(R.id.add_credit_card_number_et, "4111111111111111");
        type(R.id.add_credit_card_expiry_et, "12/29");
        type(R.id.add_credit_card_cvv_et, "123");
        click(R.id.add_credit_card_save_btn);
    }

    protected void typeCvv(String cvv) {
        type(R.id.cvv_num_et1, cvv);
        click(R.id.cvv_num_continue_btn);
    }

    protected void choosePaymentMethod(String name) {
        ListView methods = (ListView) view(R.id.select_payment_method_lv);
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            // Items are matched by their toString exactly; the looper is idled so the choice's
            // posted work runs before the method returns.
            if (methods.getAdapter().getItem(i).toString().equals(name)) {
                methods.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no payment method " + name);
    }

    /**
     * On the payment choice, pays cash and waits for the thanks.
     */
    protected void payCash() {
        waitForScreen(SelectPaymentMethodFragment.class);
        choosePaymentMethod("Cash");
        waitForScreen(ThankYouForOrderFragment.class);
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, parent before children: the root itself is returned if it matches,
        // otherwise the first match in child order, or null when there is none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static AlertDialog latestDialog() {
        // Robolectric's record of the last AlertDialog created, which is null when none has been.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String dialogMessage(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
