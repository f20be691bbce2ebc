/*
 * Tests the profile screen that MainActivity opens from its navigation menu. setUp seeds user id,
 * name, email and picture URL in SavePref and queues the guess count before MainActivity is built.
 * openFirstPage opens the profile, waits for view_profile.php to be requested, and returns the
 * pager's first View_Profile_Fragment once its view exists. The tests then check the header
 * values, the tabs, the three post lists and their switching, a reload after the view is rebuilt,
 * and the failure toast.
 */
package com.alteno;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alteno.Activity.MainActivity;
import com.alteno.Adapter.ViewPagerAdapter;
import com.alteno.Fragment.View_Profile_Fragment;
import com.alteno.util.SavePref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ProfileFragment from MainActivity, and its pages of the user's own posts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * One "what" post, no "who" posts and one "where" post, so two of the lists have a single row
     * and one is empty.
     */
    private static final String MY_POSTS = "{\"post\":{\"what\":["
            + "{\"type\":\"what\",\"user_id\":\"u1\",\"answer\":\"Cat\",\"big_picture\":\"\",\"name\":\"Animals\"}],"
            + "\"who\":[],\"where\":[{\"type\":\"where\",\"user_id\":\"u1\",\"answer\":\"Rome\",\"big_picture\":\"\",\"name\":\"Places\"}]}}";

    private MainActivity home;

    @Before
    public void setUp() {
        Api.reset();
        SavePref pref = SavePref.getInstance(RuntimeEnvironment.getApplication());
        pref.setString("user_id", "u1");
        pref.setString("fullname", "Ann Lee");
        pref.setString("email", "ann@example.com");
        // The picture URL is built with Api.url, so fetching it shows up in Api.sent under the
        // path "/files/me.jpg".
        pref.setString("picture", Api.url("files/me.jpg"));
        // Queued before MainActivity is built, because the count is requested while the profile
        // loads. A user_chance of 7 becomes "Total Count: 7".
        Api.answer("user_gussess.php", 200, "{\"user_chance\":7}");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View_Profile_Fragment openFirstPage() throws Exception {
        shadowOf(home).clickMenuItem(R.id.nav_profile);
        Api.until(() -> Api.fields("view_profile.php") != null);
        Fragment profile = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The profile's pages live in its child fragment manager, and index 0 is the first page.
        View_Profile_Fragment page = (View_Profile_Fragment) profile.getChildFragmentManager().getFragments().get(0);
        Api.until(() -> page.getView() != null);
        return page;
    }

    /**
     * Scans every recorded request for an exact path match, query string included.
     */
    private static boolean requested(String path) {
        for (RecordedRequest request : Api.sent) {
            if (request.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void profileShowsSavedValuesCountAndTwoPostTabs() throws Exception {
        Api.answer("view_profile.php", 200, MY_POSTS);
        openFirstPage();
        final TextView count = home.findViewById(R.id.total_count);
        Api.until(() -> count.getText().length() > 0);
        assertEquals("Total Count: 7", count.getText().toString());
        assertEquals("u1", Api.fields("user_gussess.php").get("user_id"));
        assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.username)).getText().toString());
        assertEquals("ann@example.com", ((TextView) home.findViewById(R.id.user_email)).getText().toString());
        // Waits for the profile picture to be fetched from the URL seeded in setUp.
        Api.until(() -> requested("/files/me.jpg"));

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(0).getIcon());
        assertNotNull(tabs.getTabAt(1).getIcon());
        ViewPager pager = home.findViewById(R.id.pager);
        assertTrue(pager.getAdapter() instanceof ViewPagerAdapter);
        assertEquals(2, pager.getAdapter().getCount());
        // Selecting tab 1 must move the pager to page 1.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void myPostsFillTheThreeListsAndTabsSwitchThem() throws Exception {
        Api.answer("view_profile.php", 200, MY_POSTS);
        View_Profile_Fragment fragment = openFirstPage();
        View page = fragment.getView();
        final RecyclerView what = page.findViewById(R.id.recycler_view_what);
        Api.until(() -> what.getAdapter() != null);
        // Api.rows gives each row as "answer|category name", so the single "what" post reads
        // "Cat|Animals".
        assertEquals(Arrays.asList("Cat|Animals"), Api.rows(what));
        RecyclerView where = page.findViewById(R.id.recycler_view_where);
        assertEquals(Arrays.asList("Rome|Places"), Api.rows(where));
        assertEquals("u1", Api.fields("view_profile.php").get("user_id"));

        // where_btn shows the "where" list, hides the "what" list and sets its own label to
        // "Where".
        page.findViewById(R.id.where_btn).performClick();
        assertEquals(View.VISIBLE, where.getVisibility());
        assertEquals(View.GONE, what.getVisibility());
        assertEquals("Where", ((TextView) page.findViewById(R.id.where_btn)).getText().toString());

        // the page's view made again loads again, and shows each post once
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Detaching destroyed the old view, so the list is looked up again in the rebuilt view.
        final RecyclerView again = fragment.getView().findViewById(R.id.recycler_view_what);
        Api.until(() -> again.getAdapter() != null);
        assertEquals(Arrays.asList("Cat|Animals"), Api.rows(again));
    }

    @Test
    public void myPostsFailureShowsTheMessage() throws Exception {
        // A 401 reply's JSON message is shown as a toast.
        Api.answer("view_profile.php", 401, "{\"message\":\"Please log in again\"}");
        openFirstPage();
        Api.until(() -> "Please log in again".equals(ShadowToast.getTextOfLatestToast()));
    }
}
