/*
 * Drives the settings area reached from a restaurant's main menu: the card the app asks for first,
 * a guest's login, saving a profile, the restaurant's details and terms, and the help text that
 * shows only on a first launch. Most tests first save a masked card number through ProfileUtils,
 * so that the settings entry opens settings rather than asking for a card. Stored profile values
 * are read back through ProfileUtils, where the string "null" stands for a value not set. The
 * helpers click view ids and wait for the expected fragment, so each step starts on a known
 * screen.
 */
package com.jalnetro.jalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.MyProfileFragment;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.RestaurantMainMenuFragment;
import com.jalnetro.jalnetro.fragment.TermsAndConditionsFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class SettingsTest extends AppTestCase {

    /**
     * Ends back on settings, so that several calls can run one after another from the settings
     * screen.
     */
    private void visitAndComeBack(int entryId, Class<? extends Fragment> screen) {
        click(entryId);
        waitForScreen(screen);
        activity.onBackPressed();
        waitForScreen(MySettingsFragment.class);
    }

    /**
     * Opens the settings from the main menu, with a card saved, and this entry.
     */
    private void openFromSettings(int entryId, Class<? extends Fragment> screen) {
        click(R.id.restaurant_my_settings);
        waitForScreen(MySettingsFragment.class);
        click(entryId);
        waitForScreen(screen);
    }

    /**
     * Only fills in and submits the form; callers wait for the outcome themselves.
     */
    private void logIn(String email, String password) {
        type(R.id.user_login_email_et, email);
        type(R.id.user_login_password_et, password);
        click(R.id.user_login_btn);
    }

    @Test
    public void withoutACardSettingsAsksForOneFirstThenLeadsToProfileAndCard() {
        openMainMenu("Pizzeria Napoli");
        click(R.id.restaurant_my_settings);
        // Without a saved card, the settings entry leads to the card form first; settings appear
        // only after addCard.
        addCard();
        waitForScreen(MySettingsFragment.class);
        // Saving the card made the guest, so there is nothing to log in to.
        assertEquals(View.GONE, view(R.id.my_settings_login_tv).getVisibility());
        visitAndComeBack(R.id.my_settings_profile_tv, MyProfileFragment.class);
        visitAndComeBack(R.id.my_settings_card_tv, AddCreditCardFragment.class);
    }

    @Test
    public void aGuestLogsInOnFirstUseAndAWrongPasswordIsRefused() {
        openMainMenu("Pizzeria Napoli");
        // A masked card number is enough for the settings entry to go straight to settings.
        ProfileUtils.saveProfileIWaiterCCNumber(activity, "************4242");
        openFromSettings(R.id.my_settings_login_tv, UserLoginFragment.class);
        // A random address each run, so that the address is new to the server.
        String email = UUID.randomUUID() + "@example.com";
        logIn(email, "secret");
        waitForScreen(MySettingsFragment.class);
        String token = ProfileUtils.getProfileIWaiterToken(activity);
        // The token is stored as the string "null" when absent, so success means a different
        // value.
        assertFalse(token.equals("null"));
        assertEquals(View.GONE, view(R.id.my_settings_login_tv).getVisibility());

        // Resetting the token to "null" logs the user out, so the login entry that is clicked
        // below shows again.
        ProfileUtils.saveProfileIWaiterToken(activity, "null");
        activity.onBackPressed();
        waitForScreen(RestaurantMainMenuFragment.class);
        openFromSettings(R.id.my_settings_login_tv, UserLoginFragment.class);
        logIn(email, "wrong");
        // A refused login shows this toast; the test waits for it and then checks that no token
        // was stored.
        waitUntil(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("null", ProfileUtils.getProfileIWaiterToken(activity));
    }

    @Test
    public void theProfileIsStoredOnceTheServerTakesItAndARefusalIsShown() throws Exception {
        openMainMenu("Pizzeria Napoli");
        ProfileUtils.saveProfileIWaiterCCNumber(activity, "************4242");
        openFromSettings(R.id.my_settings_profile_tv, MyProfileFragment.class);
        type(R.id.my_profile_name_et, "Karen Blixen");
        // A token that the server does not know is refused.
        ProfileUtils.saveProfileIWaiterToken(activity, "unknown");
        click(R.id.my_profile_save_btn);
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.my_profile_dialog_updating_info_error), dialogMessage(dialog));
        assertEquals(activity.getString(R.string.my_profile_dialog_title), find(dialog.getWindow().getDecorView(), TextView.class).getText().toString());
        // A refused save leaves the stored name unset.
        assertEquals("null", ProfileUtils.getProfileName(activity));

        logInNewGuest(null);
        // The name field still holds the name typed before the refusal; only address and phone are
        // typed now, yet the name is expected to be stored.
        type(R.id.my_profile_address_et, "Rungstedvej 111");
        type(R.id.my_profile_phone_et, "+45 45 57 10 57");
        click(R.id.my_profile_save_btn);
        waitForScreen(MySettingsFragment.class);
        assertEquals("Karen Blixen", ProfileUtils.getProfileName(activity));
        assertEquals("Rungstedvej 111", ProfileUtils.getProfileAddress(activity));
        assertEquals("+45 45 57 10 57", ProfileUtils.getProfilePhone(activity));
    }

    @Test
    public void theTermsAndTheRestaurantsDetailsCanBeRead() {
        openMainMenu("Burger Bar Aarhus");
        ProfileUtils.saveProfileIWaiterCCNumber(activity, "************4242");
        // The bar with the restaurant's name opens its details.
        click(R.id.main_restaurant_name_tv);
        waitForScreen(RestaurantInfoFragment.class);
        assertEquals("Burger Bar Aarhus", text(R.id.restaurant_info_name_tv));
        assertEquals("Søndergade 5, 8000 Aarhus C", text(R.id.restaurant_info_address_tv));
        assertEquals("+45 86 12 34 56", text(R.id.restaurant_info_phone_tv));
        // Expected texts are built from the app's own format strings with the stub server's
        // values, so a change in wording does not break the test.
        assertEquals(activity.getString(R.string.restaurant_info_open_hours, "10:00", "22:00"), text(R.id.restaurant_info_open_hours_tv));
        assertEquals(activity.getString(R.string.restaurant_info_times, 15, 40), text(R.id.restaurant_info_times_tv));
        activity.onBackPressed();
        waitForScreen(RestaurantMainMenuFragment.class);

        openFromSettings(R.id.my_settings_terms_tv, TermsAndConditionsFragment.class);
        assertEquals(activity.getString(R.string.terms_text), text(R.id.terms_and_conditions_tv));
        activity.onBackPressed();
        waitForScreen(MySettingsFragment.class);
    }

    @Test
    public void theHelpShowsOnTheFirstLaunchOnly() {
        // Clearing the "iWaiter" preferences makes this a first launch; it also drops any stored
        // card and profile.
        RuntimeEnvironment.getApplication().getSharedPreferences("iWaiter", 0).edit().clear().commit();
        openMainMenu("Pizzeria Napoli");
        assertEquals(View.VISIBLE, view(R.id.main_help_tv).getVisibility());
        click(R.id.main_help_tv);
        assertEquals(View.GONE, view(R.id.main_help_tv).getVisibility());
        activity.onBackPressed();
        chooseRestaurant("Pizzeria Napoli");
        waitForScreen(RestaurantMainMenuFragment.class);
        // The help stays hidden after going back and choosing again, so its dismissal was kept and
        // is not shown again.
        assertEquals(View.GONE, view(R.id.main_help_tv).getVisibility());
    }
}
