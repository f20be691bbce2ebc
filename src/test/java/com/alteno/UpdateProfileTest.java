/*
 * Tests UpdateProfile as MainActivity opens it from the navigation menu. setUp registers
 * MediaStoreProvider, seeds user id, Authorization, name and email, and builds UpdateProfile from
 * the intent MainActivity started. choose drives a camera button's dialog, and jpeg writes a small
 * picture, so the tests can deliver camera or library results. The tests then check the sent
 * fields, the saved preferences, the messages that stop an update, and a refusal that leaves out
 * unreadable pictures.
 */
package com.alteno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.alteno.Activity.MainActivity;
import com.alteno.Activity.UpdateProfile;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import media.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** UpdateProfile as MainActivity opens it: pictures from camera or library, checks, edit_profile.php. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileTest {

    private SavePref pref;
    private UpdateProfile update;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        Api.reset();
        // Registered before any activity is built, so content queries under MediaStore.AUTHORITY
        // reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        pref = SavePref.getInstance(RuntimeEnvironment.getApplication());
        pref.setString("user_id", "u1");
        // Expected to be sent back as the Authorization form field.
        pref.setString("Authorization", "token-1");
        pref.setString("fullname", "Ann Lee");
        pref.setString("email", "ann@example.com");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.nav_update_profile);
        // Building UpdateProfile from the intent MainActivity started gives it the same extras a
        // real launch would.
        update = Robolectric.buildActivity(UpdateProfile.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadow = shadowOf(update);
    }

    /** Chooses the item of the camera button's dialog and returns what it started. */
    private ShadowActivity.IntentForResult choose(int button, int item) {
        // Both camera buttons open a dialog: item 0 captures with the camera, and item 1 starts an
        // ACTION_CHOOSER for the library. The plain started entry is popped below so later peeks
        // see only newer activities.
        update.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Api.idle();
        shadow.getNextStartedActivity();
        return shadow.getNextStartedActivityForResult();
    }

    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 320x240 JPEG, enough for the activity to decode as a picture.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private void setText(int id, String text) {
        ((EditText) update.findViewById(id)).setText(text);
    }

    @Test
    public void newPicturesAndValuesAreSentSavedAndMainOpens() throws Exception {
        assertEquals("Ann Lee", ((EditText) update.findViewById(R.id.username)).getText().toString());
        assertEquals("ann@example.com", ((EditText) update.findViewById(R.id.user_email)).getText().toString());

        ShadowActivity.IntentForResult camera = choose(R.id.user_image_cam, 0);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is written at the EXTRA_OUTPUT path before the null-data result arrives,
        // because the picture is read from that path.
        jpeg(new File(output.getPath()));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult library = choose(R.id.user_cover_cam, 1);
        assertEquals(Intent.ACTION_CHOOSER, library.intent.getAction());
        File cover = jpeg(new File(update.getCacheDir(), "cover.jpg"));
        // The library result carries the file as its data URI.
        shadow.receiveResult(library.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));

        setText(R.id.username, "Ann Smith");
        Api.answer("edit_profile.php", 200, "{\"fullname\":\"Ann Smith\",\"email\":\"ann@example.com\","
                + "\"picture\":\"http://x/p.jpg\",\"cover_picture\":\"http://x/c.jpg\",\"account_name\":\"Ann S\"}");
        update.findViewById(R.id.update_btn).performClick();
        Api.until(() -> shadow.peekNextStartedActivity() != null);
        Map<String, String> sent = Api.fields("edit_profile.php");
        assertEquals("Ann Smith", sent.get("fullname"));
        assertEquals("u1", sent.get("user_id"));
        assertEquals("ann@example.com", sent.get("email"));
        assertEquals("token-1", sent.get("Authorization"));
        // Both readable pictures are sent under the file name "profile.png".
        assertEquals("profile.png", sent.get("picture"));
        assertEquals("profile.png", sent.get("cover_picture"));
        assertEquals("Profile Updated Successfully", ShadowToast.getTextOfLatestToast());
        // On success, the saved preferences are replaced with the values from the reply, including
        // the picture and cover URLs it returned.
        assertEquals("Ann Smith", pref.getString("fullname", ""));
        assertEquals("http://x/p.jpg", pref.getString("picture", ""));
        assertEquals("http://x/c.jpg", pref.getString("cover_picture", ""));
        assertEquals("Ann S", pref.getString("account_name", ""));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checksStopTheUpdateBeforeAnythingIsSent() {
        // The checks run in order: empty name, empty email, badly formed email, then network. Each
        // one stops the update with a snackbar.
        setText(R.id.username, "");
        update.findViewById(R.id.update_btn).performClick();
        assertEquals("Please Enter Full Name", Api.snackbar(update));
        setText(R.id.username, "Ann");
        setText(R.id.user_email, "");
        update.findViewById(R.id.update_btn).performClick();
        assertEquals("Please Enter Email", Api.snackbar(update));
        // An address with no dot after "@" fails the format check.
        setText(R.id.user_email, "ann@example");
        update.findViewById(R.id.update_btn).performClick();
        assertEquals("Please Enter Valid Email", Api.snackbar(update));

        // Unlike the field checks, the offline case is reported with a toast.
        shadowOf((ConnectivityManager) update.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        update.findViewById(R.id.update_btn).performClick();
        assertEquals("Internet not connected", ShadowToast.getTextOfLatestToast());
        // None of the failed checks let the request go out.
        assertNull(Api.fields("edit_profile.php"));
    }

    @Test
    public void refusalShowsTheServersMessage() throws Exception {
        // pictures that can't be read are left out: a camera that wrote nothing, a file since gone
        shadow.receiveResult(choose(R.id.user_image_cam, 0).intent, Activity.RESULT_OK, null);
        // The cover camera also returns with nothing written at its output path.
        shadow.receiveResult(choose(R.id.user_cover_cam, 0).intent, Activity.RESULT_OK, null);
        File gone = new File(update.getCacheDir(), "gone.jpg");
        // This file is never created, so the library result points at a missing picture.
        shadow.receiveResult(choose(R.id.user_cover_cam, 1).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        Api.answer("edit_profile.php", 409, "{\"message\":\"Email already used\"}");
        update.findViewById(R.id.update_btn).performClick();
        Api.until(() -> "Email already used".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the saved name as it was.
        assertEquals("Ann Lee", pref.getString("fullname", ""));
        // No readable picture was delivered, so neither picture field is sent.
        assertNull(Api.fields("edit_profile.php").get("picture"));
        assertNull(Api.fields("edit_profile.php").get("cover_picture"));
    }
}
