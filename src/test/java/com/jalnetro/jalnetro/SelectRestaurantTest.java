/*
 * Checks the restaurant picker against the stub server's two restaurants: their order and row
 * texts, a distance shown only once a last known location exists, the main menu before and after a
 * choice, and the no-connection dialog while the server is down. The helpers read rows through the
 * list's adapter, and every test waits for exactly two rows before it reads any. Each test starts
 * the app itself, so no state passes between them beyond what the stub server keeps.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetro.jalnetro.fragment.RestaurantMainMenuFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.other.FragmentOptions;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class SelectRestaurantTest extends AppTestCase {

    private String rowText(int position, int viewId) {
        ListView list = (ListView) view(R.id.select_restaurant_lv);
        // Asks the adapter for a new row view (no recycled view is passed), so the text is
        // whatever the adapter binds for that position, whether or not the ListView has laid the
        // row out; the position must be below the adapter's count.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    private void waitForRestaurants() {
        ListView list = (ListView) view(R.id.select_restaurant_lv);
        // The count must be exactly 2, which ties every test here to the stub server listing two
        // restaurants; with a third one this wait would never succeed.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void startListsTheStubServersRestaurants() {
        startApp();
        waitForScreen(SelectRestaurantFragment.class);
        waitForRestaurants();
        assertEquals("Pizzeria Napoli", rowText(0, R.id.select_restaurant_name_tv));
        assertEquals("Vesterbrogade 10, 1620 København V", rowText(0, R.id.select_restaurant_address_tv));
        assertEquals("Burger Bar Aarhus", rowText(1, R.id.select_restaurant_name_tv));
        // No location, no distance.
        assertEquals("", rowText(0, R.id.select_restaurant_distance_tv));
    }

    @Test
    public void nearestRestaurantComesFirstWhenTheDeviceKnowsWhereItIs() {
        Location aarhus = new Location(LocationManager.GPS_PROVIDER);
        aarhus.setLatitude(56.16);
        aarhus.setLongitude(10.2);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The fix near Aarhus (56.16, 10.2) is set before startApp, so it is already there when
        // the app starts and sorts the list by distance.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, aarhus);

        startApp();
        waitForRestaurants();
        assertEquals("Burger Bar Aarhus", rowText(0, R.id.select_restaurant_name_tv));
        assertEquals("Pizzeria Napoli", rowText(1, R.id.select_restaurant_name_tv));
        // The restaurant in Aarhus lies under 1 km from the fix, so its text is "0", a decimal
        // mark, two digits and " km"; [.,] accepts the mark of either locale, and the text itself
        // is the failure message.
        assertTrue(rowText(0, R.id.select_restaurant_distance_tv), rowText(0, R.id.select_restaurant_distance_tv).matches("0[.,]\\d\\d km"));
        // Copenhagen lies between 100 and 200 km from the Aarhus fix, which is the range this
        // pattern allows.
        assertTrue(rowText(1, R.id.select_restaurant_distance_tv), rowText(1, R.id.select_restaurant_distance_tv).matches("1\\d\\d[.,]\\d\\d km"));
    }

    @Test
    public void theMainMenuShownBeforeARestaurantIsChosenStaysEmpty() {
        startApp();
        // Opens the main menu directly, with no restaurant chosen; the fragment is then expected
        // to build no view at all.
        activity.showFragment(FragmentOptions.ID_RESTAURANT_MAIN_MENU_FRAGMENT);
        waitForScreen(RestaurantMainMenuFragment.class);
        assertNull(shown().getView());
    }

    @Test
    public void choosingARestaurantOpensItsMainMenuWhichCachesTheMenuWithoutOpeningIt() throws Exception {
        startApp();
        chooseRestaurant("Pizzeria Napoli");
        waitForScreen(RestaurantMainMenuFragment.class);
        assertEquals("Pizzeria Napoli", app().getRestaurantBean().getName());
        // A restaurant with its picture can be written as a serializable extra.
        app().getRestaurantBean().setImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // writeObject throws if the bean, or anything it writes, is not serializable, and that
        // fails the test; the bitmap is set first so the case with an image is covered.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(app().getRestaurantBean());
        // Two restaurants are listed, so the bar names the chosen one.
        assertEquals("Pizzeria Napoli", text(R.id.main_restaurant_name_tv));
        // The test moves on once a menu response is stored, and then checks that the main menu is
        // still the shown screen, not replaced by the menu.
        waitUntil(() -> app().getGetRestaurantMenuResponse() != null);
        assertTrue(shown() instanceof RestaurantMainMenuFragment);
    }

    @Test
    public void withTheServerDownTheNoConnectionDialogShowsAndItsRetryLoadsTheList() throws Exception {
        StubServer.stop();
        try {
            startApp();
            waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
        } finally {
            // The restart sits in finally so that later tests find the server up even when the
            // dialog never appears.
            StubServer.start();
        }
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.dilog_connection_error_msg), dialogMessage(dialog));
        // The server is up again by now, so the retry behind the negative button can load the
        // list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForRestaurants();
        assertEquals("Pizzeria Napoli", rowText(0, R.id.select_restaurant_name_tv));
    }
}
