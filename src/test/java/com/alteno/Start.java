/*
 * A JUnit entry point with no assertions. launch starts an ApiServer on loopback unless the
 * alteno.base_url property is already set. It then registers MediaStoreProvider under
 * MediaStore.AUTHORITY, builds MainActivity, waits for the latest dialog to close, and prints each
 * home list's row count with each row's answer and category.
 */
package com.alteno;

import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alteno.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.ApiServer;
import media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start, not a test: starts the API stand-in on loopback (unless alteno.base_url names a
 * running server), registers the device's media store stand-in, has the host launch MainActivity, and
 * prints the home screen's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        // If alteno.base_url is already set, the app runs against that server and no local one is
        // started.
        if (System.getProperty("alteno.base_url") == null) {
            ApiServer api = new ApiServer("/api/", "stubs/api/api-data.properties");
            // The base URL ends with "/api/" to match the path the server was started with.
            System.setProperty("alteno.base_url", "http://127.0.0.1:" + api.start(0) + "/api/");
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits at most 10000 ms. The loop ends when the dialog closes or the time runs out, and a
        // timeout does not fail the run: whatever the lists hold is printed.
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < deadline) {
            // Running the main looper lets callbacks posted by network replies update the views.
            // The short sleep gives background work time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Home screen of MainActivity, from " + System.getProperty("alteno.base_url"));
        String[] names = {"What", "Who", "Where"};
        // names and lists are parallel arrays, so recycler_view_when is printed under "Who".
        int[] lists = {R.id.recycler_view_what, R.id.recycler_view_when, R.id.recycler_view_where};
        for (int i = 0; i < 3; i++) {
            RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(lists[i])).getAdapter();
            System.out.println(names[i] + ": " + (adapter == null ? 0 : adapter.getItemCount()) + " rows");
            for (int row = 0; adapter != null && row < adapter.getItemCount(); row++) {
                // A fresh holder of view type 0 is created and bound for each row, so every row is
                // printed even if the RecyclerView never laid it out.
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) activity.findViewById(lists[i]), 0);
                adapter.bindViewHolder(holder, row);
                System.out.println("  answer: '" + ((TextView) holder.itemView.findViewById(R.id.answers)).getText()
                        + "'  category: " + ((TextView) holder.itemView.findViewById(R.id.category_name)).getText());
            }
        }
    }
}
