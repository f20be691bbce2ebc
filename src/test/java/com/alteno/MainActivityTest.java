/*
 * Checks that MainActivity first shows AnswersFragment in R.id.container, and that each navigation
 * item swaps in its own fragment. Update-profile is the exception: it starts UpdateProfile
 * instead, and that activity is then built from the intent MainActivity sent.
 */
package com.alteno;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alteno.Activity.MainActivity;
import com.alteno.Activity.UpdateProfile;
import com.alteno.Fragment.AboutUsFragment;
import com.alteno.Fragment.AnswersFragment;
import com.alteno.Fragment.CardDetailFragment;
import com.alteno.Fragment.ContactUsFragment;
import com.alteno.Fragment.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Api.reset();
    }

    /**
     * Flushes pending transactions so findFragmentById sees the fragment that the last menu click
     * committed.
     */
    private static Fragment shown(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startsOnAnswersAndOpensEveryScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof AnswersFragment);

        shadowOf(activity).clickMenuItem(R.id.nav_profile);
        assertTrue(shown(activity) instanceof ProfileFragment);
        shadowOf(activity).clickMenuItem(R.id.nav_card_detail);
        assertTrue(shown(activity) instanceof CardDetailFragment);
        shadowOf(activity).clickMenuItem(R.id.nav_about_us);
        assertTrue(shown(activity) instanceof AboutUsFragment);
        shadowOf(activity).clickMenuItem(R.id.nav_contact_us);
        assertTrue(shown(activity) instanceof ContactUsFragment);
        shadowOf(activity).clickMenuItem(R.id.nav_answers);
        assertTrue(shown(activity) instanceof AnswersFragment);

        // This item starts an activity rather than replacing the container's fragment.
        shadowOf(activity).clickMenuItem(R.id.nav_update_profile);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateProfile.class.getName(), started.getComponent().getClassName());
        // There is no assertion here: the test fails only if UpdateProfile cannot be set up from
        // the intent MainActivity sent.
        Robolectric.buildActivity(UpdateProfile.class, started).setup();
    }
}
