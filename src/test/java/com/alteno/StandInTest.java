/*
 * Runs CreatePost and MainActivity against an ApiServer started on a free loopback port, with Api
 * forwarding requests to it. setUp sends payment.php directly over OkHttp before any activity
 * runs. The test then posts a "when" answer in one category and expects the home screen that
 * CreatePost opens to show that post in its "when" list. tearDown stops the server after each
 * test.
 */
package com.alteno;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.alteno.Activity.CreatePost;
import com.alteno.Activity.MainActivity;
import com.alteno.util.SavePref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import api.ApiServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app against the API stand-in: a post made in CreatePost shows on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StandInTest {

    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        Api.reset();
        // The server answers under "/api/" with data loaded from the named properties file.
        api = new ApiServer("/api/", "stubs/api/api-data.properties");
        // start(0) lets the system choose the port, and the returned port number goes into the
        // origin.
        String origin = "http://127.0.0.1:" + api.start(0);
        // Api's requests are forwarded to this server rather than answered from queued replies.
        Api.forwardTo(origin);
        SavePref.getInstance(RuntimeEnvironment.getApplication()).setString("user_id", "u1");
        // the test pays for the guesses itself: nothing in the app answers for PayPal
        new OkHttpClient().newCall(new Request.Builder().url(origin + "/api/payment.php")
                .post(new FormBody.Builder().add("userid", "u1").add("txn_id", "PAY-1").build()).build()).execute().close();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp so the next test can start its own.
        api.stop();
    }

    @Test
    public void postFromCreatePostShowsOnHome() throws Exception {
        final CreatePost post = Robolectric.buildActivity(CreatePost.class).setup().get();
        final Spinner categories = post.findViewById(R.id.categories);
        // The test waits for exactly five categories and then selects position 4, the last one,
        // whose name appears in the expected row.
        Api.until(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5);
        categories.setSelection(4);
        Api.idle();
        // when_btn makes this a "when" post, which is why the row is expected in
        // recycler_view_when.
        post.findViewById(R.id.when_btn).performClick();
        ((EditText) post.findViewById(R.id.answer_edit_text)).setText("Paris");
        post.findViewById(R.id.post_btn).performClick();
        Api.until(() -> shadowOf(post).peekNextStartedActivity() != null);
        Intent next = shadowOf(post).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The home screen is built from the intent CreatePost started, so it opens as it would
        // after the post.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final RecyclerView who = home.findViewById(R.id.recycler_view_when);
        Api.until(() -> who.getAdapter() != null);
        // The variable named who holds the "when" list, whose only row must be "Paris|Places".
        assertEquals(Arrays.asList("Paris|Places"), Api.rows(who));
    }
}
