/*
 * Tests the card-details form as MainActivity shows it and as Signup_Card_Details shows it. setUp
 * stores user_id "u1", which the tests later expect in the sent fields. openCardDetails opens the
 * form through the navigation menu. fillCheckingEachStep walks the form through its validation
 * toasts in a fixed order and leaves every field filled. The tests then submit the form and check
 * one of two outcomes: the edit_profile.php fields, the saved preferences and the started
 * MainActivity, or the result intent that Signup_Card_Details hands back to its caller.
 */
package com.alteno;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alteno.Activity.MainActivity;
import com.alteno.Activity.Signup_Card_Details;
import com.alteno.util.SavePref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** CardDetailFragment from MainActivity, and Signup_Card_Details started for a result by its caller. */
@RunWith(RobolectricTestRunner.class)
public class CardDetailsTest {

    /**
     * Holds the shared preferences, so a test can seed saved card values before the form opens and
     * can read back what a successful submit stored.
     */
    private SavePref pref;

    @Before
    public void setUp() {
        // Api.reset is called before anything is queued, so each test starts from Api's reset
        // state.
        Api.reset();
        pref = SavePref.getInstance(RuntimeEnvironment.getApplication());
        pref.setString("user_id", "u1");
    }

    private MainActivity openCardDetails() {
        // setup() takes the activity through create, start and resume, so its navigation menu
        // exists before a menu item is clicked.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.nav_card_detail);
        // clickMenuItem only commits the fragment transaction. Without this flush, the form's
        // views would not be attached yet and findViewById would return null.
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    private static String text(View form, int id) {
        // Casts to TextView, which also covers the EditText fields, because EditText extends
        // TextView.
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Picks the item in the month or year picker that the view opens. */
    private static void pick(View form, int picker, int item) {
        // The click opens an AlertDialog list. The item click selects the given position, and
        // Api.idle lets the selection's effect finish before the caller reads the field.
        form.findViewById(picker).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Api.idle();
    }

    /** Fills the form field by field, checking after each that Submit names the next field missing. */
    private static void fillCheckingEachStep(View form) {
        // The messages must be in the order in which the form checks its fields. At each step,
        // Submit is pressed before that step's field is filled: step 0 expects the holder-name
        // message and then fills the holder name, and step 4 expects the year message and then
        // picks the year. When the loop ends, all five fields are set but the complete form has
        // not yet been submitted.
        String[] missing = {"Please enter card holder name", "Please enter card number", "Please select card type",
                "Please select expiry month of card", "Please select expiry year of card"};
        for (int step = 0; step < missing.length; step++) {
            form.findViewById(R.id.submit).performClick();
            assertEquals(missing[step], ShadowToast.getTextOfLatestToast());
            switch (step) {
                case 0:
                    ((EditText) form.findViewById(R.id.card_holdername)).setText("Ann Lee");
                    break;
                case 1:
                    ((EditText) form.findViewById(R.id.card_number)).setText("4111111111111111");
                    break;
                case 2:
                    // The card type is chosen by clicking the visa view, not by typing, and that
                    // click fills card_type_view with "Visa".
                    form.findViewById(R.id.visa).performClick();
                    assertEquals("Visa", text(form, R.id.card_type_view));
                    break;
                case 3:
                    // Position 2 of the month list is expected to show "03", as the test asserts
                    // after the loop.
                    pick(form, R.id.expiry_month, 2);
                    break;
                default:
                    // Position 1 of the year list is expected to be next year, so position 0 is
                    // the current year.
                    pick(form, R.id.expiry_year, 1);
            }
        }
    }

    @Test
    public void cardDetailsAreCheckedSentSavedAndMainOpens() throws Exception {
        MainActivity home = openCardDetails();
        // getRootView gives the window's root view, so fields and the submit button inside the
        // fragment can be found from one view.
        View form = home.findViewById(R.id.card_holdername).getRootView();
        fillCheckingEachStep(form);
        assertEquals("03", text(form, R.id.expiry_month));
        // The expected year comes from the clock rather than a fixed value, so the assertion holds
        // in any year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        assertEquals(year, text(form, R.id.expiry_year));

        // The reply is queued before the click, so the request that the submit sends gets the 200
        // answer.
        Api.answer("edit_profile.php", 200, "{}");
        form.findViewById(R.id.submit).performClick();
        // In this test, a started activity appears only after a successful reply, so the wait ends
        // once the form has finished its work.
        Api.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Map<String, String> sent = Api.fields("edit_profile.php");
        assertEquals("u1", sent.get("user_id"));
        assertEquals("Ann Lee", sent.get("account_name"));
        assertEquals("4111111111111111", sent.get("card_number"));
        assertEquals("Visa", sent.get("card_type"));
        // The expiry is sent as month and year joined by a slash, for example "03/" plus next
        // year.
        assertEquals("03/" + year, sent.get("card_exp_date"));
        assertEquals("03/" + year, pref.getString("card_exp_date", ""));
        assertEquals("Visa", pref.getString("card_type", ""));
        assertEquals("Details Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedCardIsSplitIntoTheFormAndARefusalShowsTheMessage() throws Exception {
        // The seeded values are loaded into the form when it opens: the stored expiry is split at
        // the slash into the month field and the year field.
        pref.setString("account_name", "Ann Lee");
        pref.setString("card_number", "5500000000000004");
        pref.setString("card_type", "Master Card");
        pref.setString("card_exp_date", "07/2031");
        MainActivity home = openCardDetails();
        assertEquals("Ann Lee", ((EditText) home.findViewById(R.id.card_holdername)).getText().toString());
        assertEquals("07", ((TextView) home.findViewById(R.id.expiry_month)).getText().toString());
        assertEquals("2031", ((TextView) home.findViewById(R.id.expiry_year)).getText().toString());
        assertEquals("Master Card", ((TextView) home.findViewById(R.id.card_type_view)).getText().toString());

        // A 400 reply with a JSON message shows that message as a toast, and the stored card type
        // is still what gets sent.
        Api.answer("edit_profile.php", 400, "{\"message\":\"Card declined\"}");
        home.findViewById(R.id.submit).performClick();
        Api.until(() -> "Card declined".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Master Card", Api.fields("edit_profile.php").get("card_type"));
        // A refusal must not navigate anywhere.
        assertNull(shadowOf(home).peekNextStartedActivity());

        // A non-JSON 502 body has no message to show, so the test waits only for the progress
        // dialog to close and then checks that nothing was started.
        Api.answer("edit_profile.php", 502, "<html>Bad gateway</html>");
        home.findViewById(R.id.submit).performClick();
        Api.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void signupCardDetailsHandsTheCardBackToItsCaller() {
        // Built with no caller intent, so the form starts empty.
        Signup_Card_Details signup = Robolectric.buildActivity(Signup_Card_Details.class).setup().get();
        View form = signup.findViewById(R.id.card_holdername).getRootView();
        fillCheckingEachStep(form);
        // No reply is queued for this submit, because the assertions check only the activity
        // result set for the caller.
        form.findViewById(R.id.submit).performClick();

        ShadowActivity shadow = shadowOf(signup);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("Ann Lee", result.getStringExtra("card_holder"));
        assertEquals("4111111111111111", result.getStringExtra("card_number"));
        assertEquals("Visa", result.getStringExtra("card_type"));
        assertEquals("03", result.getStringExtra("expiry_month"));

        // the caller opens it again with what it got back
        Signup_Card_Details again = Robolectric.buildActivity(Signup_Card_Details.class,
                new Intent(result).putExtra("is_card_details_enter", true)).setup().get();
        // Opened with the returned extras and is_card_details_enter set to true, the form is
        // prefilled from those extras. Copying the result intent carries every extra back in.
        assertEquals("4111111111111111", ((EditText) again.findViewById(R.id.card_number)).getText().toString());
        assertEquals("Visa", ((TextView) again.findViewById(R.id.card_type_view)).getText().toString());
        assertEquals(result.getStringExtra("expiry_year"), ((TextView) again.findViewById(R.id.expiry_year)).getText().toString());
    }
}
