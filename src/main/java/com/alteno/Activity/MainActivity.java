/*
 * Hosts one screen fragment at a time in R.id.container. A fresh launch puts the answers fragment
 * there, and each options-menu item swaps in a new fragment of its own, except update profile,
 * which starts the UpdateProfile activity on top. Every fragment change goes through showFragment.
 */
package com.alteno.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alteno.Fragment.AboutUsFragment;
import com.alteno.Fragment.AnswersFragment;
import com.alteno.Fragment.CardDetailFragment;
import com.alteno.Fragment.ContactUsFragment;
import com.alteno.Fragment.ProfileFragment;
import com.alteno.R;

/**
 * The start: shows the answers first, and every other screen from the options menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a restore, the fragment manager puts the last shown fragment back by itself, and
        // adding answers again here would replace it.
        if (savedInstanceState == null) {
            showFragment(new AnswersFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each pick builds a new fragment instance, so choosing the screen already shown loads it
        // afresh.
        switch (item.getItemId()) {
            case R.id.nav_answers:
                showFragment(new AnswersFragment());
                return true;
            case R.id.nav_profile:
                showFragment(new ProfileFragment());
                return true;
            case R.id.nav_update_profile:
                startActivity(new Intent(this, UpdateProfile.class));
                return true;
            case R.id.nav_card_detail:
                showFragment(new CardDetailFragment());
                return true;
            case R.id.nav_about_us:
                showFragment(new AboutUsFragment());
                return true;
            case R.id.nav_contact_us:
                showFragment(new ContactUsFragment());
                return true;
            default:
                // Ids this switch does not know go to the default handling, which decides what to
                // return.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * replace drops whatever the container held. No back-stack entry is added, so the Back key
     * leaves the activity rather than returning to the previous screen.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
