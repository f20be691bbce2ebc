/*
 * Robolectric tests that drive MainActivity through its options menu against the Api loopback
 * server. About us must render the HTML from about_us.php. Contact us must show the details from
 * contact_info.php, check the form one field at a time, and post it to contact.php. Starting the
 * token service must store the push token.
 */
package com.alteno;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.alteno.Activity.MainActivity;
import com.alteno.push.MyFirebaseInstanceIDService;
import com.alteno.util.SavePref;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** About us and contact us from MainActivity, and the push token saved when the host starts the service. */
@RunWith(RobolectricTestRunner.class)
public class AboutContactTokenTest {

    /**
     * A new activity is built for each test in setUp.
     */
    private MainActivity home;

    @Before
    public void setUp() {
        // The server lives for the whole run, so answers and requests from earlier tests are
        // cleared first.
        Api.reset();
        // The user id is saved before the activity starts, so the fragments' first requests carry
        // it.
        SavePref.getInstance(RuntimeEnvironment.getApplication()).setString("user_id", "u1");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    @Test
    public void aboutUsShowsTheContentAsHtml() throws Exception {
        Api.answer("about_us.php", 200, "{\"content\":\"<b>AlteNo</b> is a game\"}");
        shadowOf(home).clickMenuItem(R.id.nav_about_us);
        // The fragment attaches and loads asynchronously, so the test waits until the view exists
        // and has text.
        Api.until(() -> home.findViewById(R.id.about_us) != null && text(R.id.about_us).length() > 0);
        assertEquals("AlteNo is a game", text(R.id.about_us).trim());
        Spanned shown = (Spanned) ((TextView) home.findViewById(R.id.about_us)).getText();
        // Exactly one StyleSpan shows that the b tag became bold styling instead of printed
        // markup.
        assertEquals(1, shown.getSpans(0, shown.length(), StyleSpan.class).length);
        assertEquals("u1", Api.fields("about_us.php").get("user_id"));
    }

    @Test
    public void contactUsShowsDetailsChecksTheFormAndSendsIt() throws Exception {
        Api.answer("contact_info.php", 200, "{\"address\":\"1 Example St\",\"phone\":\"+64 9 000\",\"content\":\"Write to us\"}");
        shadowOf(home).clickMenuItem(R.id.nav_contact_us);
        Api.until(() -> home.findViewById(R.id.location_box_text) != null && text(R.id.location_box_text).length() > 0);
        assertEquals("1 Example St", text(R.id.location_box_text).trim());
        assertEquals("+64 9 000", text(R.id.mob_box_text).trim());
        assertEquals("Write to us", text(R.id.message_box_text).trim());

        // Each row gives the snackbar message expected for the form's current state, the id name
        // of the field to fill next, and the value typed. The first email value is expected to
        // fail the email check, and that failure gives the third message.
        String[][] steps = {{"Please Enter name", "name", "Ann"}, {"Please Enter email", "email", "ann@example"},
                {"Please Enter Valid Email", "email", "ann@example.com"}, {"Please Enter subject", "subject", "Hello"},
                {"Please Enter description", "description_text", "A question"}};
        for (String[] step : steps) {
            home.findViewById(R.id.send).performClick();
            assertEquals(step[0], Api.snackbar(home));
            // getIdentifier turns the id name from the row into its resource id.
            type(home.getResources().getIdentifier(step[1], "id", home.getPackageName()), step[2]);
        }
        // No form error may reach the server.
        assertNull(Api.fields("contact.php"));

        Api.answer("contact.php", 200, "{\"message\":\"Thank you\"}");
        home.findViewById(R.id.send).performClick();
        // The app's response to success is seen as an activity start, checked below to be
        // MainActivity again.
        Api.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Map<String, String> sent = Api.fields("contact.php");
        assertEquals("u1", sent.get("user_id"));
        // Only the presence of Authorization is checked, since this test saves no token.
        assertNotNull(sent.get("Authorization"));
        assertEquals("Ann", sent.get("name"));
        assertEquals("ann@example.com", sent.get("email"));
        assertEquals("Hello", sent.get("subject"));
        assertEquals("A question", sent.get("description"));
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startedTokenServiceSavesTheTokenUnderDevicetoken() {
        // startCommand runs the service's start path without binding to it.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String saved = SavePref.getInstance(RuntimeEnvironment.getApplication()).getString("devicetoken", "");
        // The saved value must match whatever FirebaseInstanceId gives in this environment.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), saved);
    }
}
