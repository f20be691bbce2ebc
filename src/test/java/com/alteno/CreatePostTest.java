/*
 * Tests CreatePost: loading categories, choosing a post type, entering an answer, attaching a
 * picture, and sending post.php. setUp queues two categories, builds the activity, waits for the
 * spinner to get its adapter and selects the second entry, which every post test expects to be
 * sent as category "9". pick drives the picture dialog and returns the for-result intent it
 * started. writeJpeg plays the camera or gallery by writing the picture file. fill sets the type
 * to "where" and sets the answer, and each test then checks the sent fields, the started
 * MainActivity, or the message that stops the post.
 */
package com.alteno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alteno.Activity.CreatePost;
import com.alteno.Activity.MainActivity;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CreatePost: categories, type, answer, a picture from the camera or gallery, and post.php. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {

    /**
     * The activity under test. withoutCategoriesNothingIsPosted replaces it with one built after a
     * failing categories reply.
     */
    private CreatePost post;
    /**
     * Shadow of post, used to read started activities and to deliver activity results.
     */
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        Api.reset();
        SavePref.getInstance(RuntimeEnvironment.getApplication()).setString("user_id", "u1");
        // With the entries at ids 7 and 9, selecting position 1 makes the tests expect "9" as the
        // sent categories field.
        Api.answer("categories.php", 200, "[{\"id\":\"7\",\"name\":\"Films\"},{\"id\":\"9\",\"name\":\"Food\"}]");
        post = Robolectric.buildActivity(CreatePost.class).setup().get();
        shadow = shadowOf(post);
        final Spinner categories = post.findViewById(R.id.categories);
        // The categories arrive after the activity is set up, so the selection can only be made
        // once the adapter exists.
        Api.until(() -> categories.getAdapter() != null);
        categories.setSelection(1);
        // Lets the spinner's selection callback run before any test starts.
        Api.idle();
    }

    /** Answers the picture dialog's item as the user would, and returns what it started. */
    private ShadowActivity.IntentForResult pick(int item) {
        // The upload_pic click opens the picture dialog: item 0 is asserted to start the camera
        // and item 1 the gallery pick.
        post.findViewById(R.id.upload_pic).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        Api.idle();
        // startActivityForResult is recorded in both the started queue and the for-result queue.
        // Popping the plain entry here means later peekNextStartedActivity checks see only
        // activities started afterwards.
        shadow.getNextStartedActivity();
        return shadow.getNextStartedActivityForResult();
    }

    /** A 640x480 JPEG; turned, it carries the EXIF orientation "rotate 90" as a camera writes it. */
    private static void writeJpeg(File file, boolean turned) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] image = jpeg.toByteArray();
        // The bytes are written after the image's first two bytes, the JPEG start-of-image marker,
        // so they come before the rest of the image data.
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        // The camera output path may name a directory that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image, 0, 2);
            if (turned) {
                out.write(exif);
            }
            out.write(image, 2, image.length - 2);
        }
    }

    private void fill(String answer) {
        // where_btn sets the post type that is later sent as "where".
        post.findViewById(R.id.where_btn).performClick();
        ((EditText) post.findViewById(R.id.answer_edit_text)).setText(answer);
    }

    @Test
    public void postWithCameraPictureSendsBothFilesAndOpensMain() throws Exception {
        ShadowActivity.IntentForResult camera = pick(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes its picture to the file it was given
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is written at the EXTRA_OUTPUT path before the result arrives, because the
        // result carries no data and the picture is read from that path.
        writeJpeg(new File(output.getPath()), true);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // the preview is turned upright by the picture's EXIF orientation
        BitmapDrawable preview = (BitmapDrawable) ((ImageView) post.findViewById(R.id.upload_pic)).getDrawable();
        // The 640x480 source comes back 480 wide and 640 tall, which shows the orientation was
        // applied to the preview.
        assertEquals(480, preview.getBitmap().getWidth());
        assertEquals(640, preview.getBitmap().getHeight());

        fill("Pizza");
        Api.answer("post.php", 200, "{\"message\":\"Post created\"}");
        post.findViewById(R.id.post_btn).performClick();
        Api.until(() -> shadow.peekNextStartedActivity() != null);
        Map<String, String> sent = Api.fields("post.php");
        assertEquals("u1", sent.get("user_id"));
        assertEquals("where", sent.get("type"));
        assertEquals("Pizza", sent.get("answer"));
        assertEquals("9", sent.get("categories"));
        // Both sent values are checked only by their "post.png" prefix.
        assertTrue(sent.get("picture").startsWith("post.png"));
        assertTrue(sent.get("big_picture").startsWith("post.png"));
        Intent main = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly NEW_TASK | CLEAR_TASK, so MainActivity starts on a cleared
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void galleryPictureIsScaledAndSentWithTheOriginal() throws Exception {
        ShadowActivity.IntentForResult gallery = pick(1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(post.getCacheDir(), "picked.jpg");
        writeJpeg(picked, false);
        // Unlike the camera, the gallery result carries the chosen picture as the intent's data
        // URI.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        BitmapDrawable preview = (BitmapDrawable) ((ImageView) post.findViewById(R.id.upload_pic)).getDrawable();
        // An unturned 640x480 picture keeps its width of 640 in the preview.
        assertEquals(640, preview.getBitmap().getWidth());

        fill("Soup");
        Api.answer("post.php", 200, "{}");
        post.findViewById(R.id.post_btn).performClick();
        // Waits until post.php fields have been recorded before reading them.
        Api.until(() -> Api.fields("post.php") != null);
        assertNotNull(Api.fields("post.php").get("picture"));
        assertNotNull(Api.fields("post.php").get("big_picture"));
    }

    @Test
    public void checksStopThePostBeforeAnythingIsSent() {
        // The checks run in order: the answer first, then the post type, then the network. An
        // untouched form therefore reports the missing answer.
        post.findViewById(R.id.post_btn).performClick();
        assertEquals("Please Enter answer", Api.snackbar(post));

        ((EditText) post.findViewById(R.id.answer_edit_text)).setText("Pizza");
        post.findViewById(R.id.post_btn).performClick();
        // With the answer set but no type chosen, the type check is the one that fails.
        assertEquals("Please Select Post Type", Api.snackbar(post));

        fill("Pizza");
        ConnectivityManager cm = (ConnectivityManager) post.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        post.findViewById(R.id.post_btn).performClick();
        assertEquals("Internet not connected", Api.snackbar(post));
        // No check that failed let the request go out.
        assertNull(Api.fields("post.php"));
    }

    @Test
    public void refusalShowsTheServersMessage() throws Exception {
        fill("Pizza");
        // A 402 reply's JSON message is shown as a toast, and the activity stays where it is.
        Api.answer("post.php", 402, "{\"message\":\"No guesses left\"}");
        post.findViewById(R.id.post_btn).performClick();
        Api.until(() -> "No guesses left".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadow.peekNextStartedActivity());

        // A non-JSON 502 body ends with the progress dialog closed and no activity started.
        Api.answer("post.php", 502, "<html>Bad gateway</html>");
        post.findViewById(R.id.post_btn).performClick();
        Api.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadow.peekNextStartedActivity());
    }

    @Test
    public void withoutCategoriesNothingIsPosted() {
        // The failing reply is queued before a new activity is built. This activity's spinner
        // therefore gets no categories, and the category check stops the post.
        Api.answer("categories.php", 500, "{\"message\":\"Try later\"}");
        post = Robolectric.buildActivity(CreatePost.class).setup().get();
        fill("Pizza");
        post.findViewById(R.id.post_btn).performClick();
        assertEquals("Please Select Category", Api.snackbar(post));
        assertNull(Api.fields("post.php"));
    }
}
