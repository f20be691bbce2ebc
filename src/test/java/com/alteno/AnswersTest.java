/*
 * Robolectric tests of the answers home screen against the Api server. The get_post.php response
 * must fill the what, who and where lists, and the tab buttons must switch which list shows. A
 * server message, an error page and a dropped connection are each checked. The fab must open
 * CreatePost when user_gussess.php reports guesses left, or otherwise offer a PayPal payment. That
 * payment's confirmation is posted to payment.php before CreatePost opens, and a refused post must
 * leave the user on the home screen.
 */
package com.alteno;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.alteno.Activity.CreatePost;
import com.alteno.Activity.MainActivity;
import com.alteno.util.SavePref;
import com.alteno.util.Util;
import com.paypal.android.sdk.payments.Confirmations;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: answers from get_post.php, the tabs, and the fab with and without guesses. */
@RunWith(RobolectricTestRunner.class)
public class AnswersTest {

    /**
     * u1 owns the first what post and, apart from letter case, the who post; u2 and u3 own the
     * others. Every big_picture is empty, so no image load is needed.
     */
    private static final String POSTS = "{\"what\":["
            + "{\"type\":\"what\",\"user_id\":\"u1\",\"answer\":\"Cat\",\"big_picture\":\"\",\"name\":\"Animals\"},"
            + "{\"type\":\"what\",\"user_id\":\"u2\",\"answer\":\"Dog\",\"big_picture\":\"\",\"name\":\"Animals\"}],"
            + "\"who\":[{\"type\":\"who\",\"user_id\":\"U1\",\"answer\":\"Ann\",\"big_picture\":\"\",\"name\":\"People\"}],"
            + "\"where\":[{\"type\":\"where\",\"user_id\":\"u3\",\"answer\":\"Rome\",\"big_picture\":\"\",\"name\":\"Places\"}]}";

    /**
     * Unlike the other tests, the activity is built in start(), so each test can register its
     * answers first.
     */
    private MainActivity home;

    /**
     * Every request is expected to echo the user id and token stored here.
     */
    @Before
    public void setUp() {
        Api.reset();
        SavePref pref = SavePref.getInstance(RuntimeEnvironment.getApplication());
        pref.setString("user_id", "u1");
        pref.setString("Authorization", "token-1");
    }

    private RecyclerView list(int id) {
        return home.findViewById(id);
    }

    /**
     * Loading is taken as done once get_post.php has been requested and the latest dialog is no
     * longer showing.
     */
    private void start() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Api.until(() -> Api.fields("get_post.php") != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answersFillTheListsAndTabsSwitchThem() throws Exception {
        Api.answer("get_post.php", 200, POSTS);
        start();
        assertEquals("u1", Api.fields("get_post.php").get("user_id"));
        assertEquals("token-1", Api.fields("get_post.php").get("Authorization"));
        // other users' answers show blank; the user's own match whatever the case
        assertEquals(Arrays.asList("Cat|Animals", "|Animals"), Api.rows(list(R.id.recycler_view_what)));
        // The who posts land in recycler_view_when, the list behind when_btn.
        assertEquals(Arrays.asList("Ann|People"), Api.rows(list(R.id.recycler_view_when)));
        assertEquals(Arrays.asList("|Places"), Api.rows(list(R.id.recycler_view_where)));

        // when_btn is the button labelled Who.
        Button what = home.findViewById(R.id.what_btn), who = home.findViewById(R.id.when_btn);
        assertEquals(View.VISIBLE, list(R.id.recycler_view_what).getVisibility());
        who.performClick();
        assertEquals(View.GONE, list(R.id.recycler_view_what).getVisibility());
        assertEquals(View.VISIBLE, list(R.id.recycler_view_when).getVisibility());
        assertEquals("Who", who.getText().toString());
        // Selecting another tab leaves the what button with empty text.
        assertEquals("", what.getText().toString());
        home.findViewById(R.id.where_btn).performClick();
        assertEquals(View.VISIBLE, list(R.id.recycler_view_where).getVisibility());
        assertEquals(View.GONE, list(R.id.recycler_view_when).getVisibility());

        // the view made again loads again, and shows each answer once
        Fragment answers = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detach and attach destroy and rebuild the fragment's view while keeping the same
        // fragment. commitNow applies each change before the next line runs.
        home.getSupportFragmentManager().beginTransaction().detach(answers).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(answers).commitNow();
        // The rebuilt view loads again, so the test waits for the new adapter.
        Api.until(() -> list(R.id.recycler_view_when).getAdapter() != null);
        // Still two what rows, not four: the second load must not add to the first.
        assertEquals(Arrays.asList("Cat|Animals", "|Animals"), Api.rows(list(R.id.recycler_view_what)));
        assertEquals(Arrays.asList("Ann|People"), Api.rows(list(R.id.recycler_view_when)));
    }

    @Test
    public void failureShowsTheServersMessage() throws Exception {
        // A 500 with a JSON message must show that message as a toast and fill no list.
        Api.answer("get_post.php", 500, "{\"message\":\"Session expired\"}");
        start();
        assertEquals("Session expired", ShadowToast.getTextOfLatestToast());
        assertNull(list(R.id.recycler_view_what).getAdapter());
    }

    @Test
    public void failureWithAnErrorPageKeepsTheScreen() throws Exception {
        // The body is not JSON; the test asks only that no list is filled and the activity carries
        // on.
        Api.answer("get_post.php", 502, "<html>Bad gateway</html>");
        start();
        assertNull(list(R.id.recycler_view_what).getAdapter());
    }

    @Test
    public void noAnswerAtAllTellsTheUser() throws Exception {
        // The connection closes with no response, so the call throws, GetAsync receives null, and
        // the internet error toast is shown.
        Api.answers.put("get_post.php", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        // The test waits for the toast instead of using start(), whose condition expects a
        // finished load.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Api.until(() -> Util.internet_Connection_Error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fabWithGuessesLeftOpensCreatePost() throws Exception {
        Api.answer("get_post.php", 200, POSTS);
        // A chance count above zero lets the fab go straight on.
        Api.answer("user_gussess.php", 200, "{\"user_chance\":3}");
        start();
        home.findViewById(R.id.fab).performClick();
        Api.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The fab asks user_gussess.php before deciding where to go.
        assertEquals("u1", Api.fields("user_gussess.php").get("user_id"));
        assertEquals(CreatePost.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With user_chance 0, the fab's check ends in an AlertDialog that offers payment; the helper
     * waits for it to appear.
     */
    private AlertDialog payDialog() throws Exception {
        home.findViewById(R.id.fab).performClick();
        Api.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void noGuessesLeftAsksToPayThenBuysThemAndOpensCreatePost() throws Exception {
        Api.answer("get_post.php", 200, POSTS);
        Api.answer("user_gussess.php", 200, "{\"user_chance\":0}");
        start();
        ShadowActivity shadow = shadowOf(home);

        AlertDialog dialog = payDialog();
        // The dialog cannot be dismissed by Back or an outside touch, only by its buttons.
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        // The negative button only closes the dialog: nothing is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Api.idle();
        assertFalse(dialog.isShowing());
        assertNull(shadow.peekNextStartedActivity());

        dialog = payDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Api.idle();
        // The positive button starts PayPalService with its configuration, then PaymentActivity
        // for a result.
        Intent service = shadow.getNextStartedService();
        assertEquals(PayPalService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.hasExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION));
        ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
        // The same start is also queued as a plain started activity. Popping it keeps the later
        // peekNextStartedActivity checks looking only at new starts.
        assertEquals(PaymentActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        PayPalPayment payment = pay.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // The payment carries an amount of 20.
        assertEquals("20", payment.toJSONObject().getString("amount"));

        // PayPal is the billing host: the test answers for it with a paid sale
        Api.answer("payment.php", 200, "{\"user_chance\":40}");
        // Delivers what PaymentActivity would return after a paid sale; the app then posts the
        // confirmation.
        shadow.receiveResult(pay.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, Confirmations.sale(payment, "PAY-42")));
        Api.until(() -> shadow.peekNextStartedActivity() != null);
        Map<String, String> sent = Api.fields("payment.php");
        // The payment form uses userid, without an underscore, unlike the other endpoints.
        assertEquals("u1", sent.get("userid"));
        assertEquals("PAY-42", sent.get("txn_id"));
        assertEquals("20", sent.get("payment"));
        // details holds the confirmation JSON, whose state is approved.
        assertEquals("approved", new JSONObject(sent.get("details")).getString("state"));
        assertEquals(CreatePost.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // a refusal with an error page leaves the user here
        Api.answer("payment.php", 502, "<html>Bad gateway</html>");
        // user_gussess.php still answers 0, so the fab offers payment again.
        payDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Api.idle();
        pay = shadow.getNextStartedActivityForResult();
        // Pops the plain copy of this start, as above.
        shadow.getNextStartedActivity();
        shadow.receiveResult(pay.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, Confirmations.sale(payment, "PAY-43")));
        // The test waits for the PAY-43 post to be recorded and for the progress dialog to close
        // before checking that nothing was started.
        Api.until(() -> "PAY-43".equals(Api.fields("payment.php").get("txn_id")) && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadow.peekNextStartedActivity());
    }
}
