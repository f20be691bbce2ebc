/*
 * Shared helpers for messages, input checks and picture handling. Pictures go through a pipeline.
 * handleSamplingAndRotationBitmap decodes a Uri into a small, upright bitmap. scaleDown writes a
 * reduced JPEG into the app's files directory. getInsertedPath writes a second bitmap next to that
 * file under an "original_" name, and getPath turns a Uri back into a file path.
 */
package com.alteno.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

    /**
     * GetAsync shows this toast when a request gets no response, and the tests wait for this exact
     * text.
     */
    public static final String internet_Connection_Error = "Internet not connected";
    /**
     * Largest side of a decoded picture, and of the scaled copy that is uploaded as "picture".
     */
    private static final int MAX_SIZE = 1024;
    private static final int MAX_SCALED_SIZE = 300;

    public static void showSnackBar(View view, String message, Activity activity) {
        hideKeyboard(activity);
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(CharSequence email) {
        // A null or empty value is rejected before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Decodes the picture at the Uri, sampled down to about MAX_SIZE, and turns it upright by its
     * EXIF orientation. Data that doesn't decode as a picture throws an IOException.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(imageStream, null, options);
        // A read stream is used up, so each of the three passes opens its own.
        imageStream.close();

        options.inSampleSize = 1;
        // The sample size doubles while halving once more would still leave a side of at least
        // MAX_SIZE. For example, 4000x3000 gives 2000 >= 1024, so the size becomes 2; then 1000
        // and 750 are both below 1024, so it stops, and the picture decodes at 2000x1500.
        while (options.outWidth / (options.inSampleSize * 2) >= MAX_SIZE
                || options.outHeight / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        // decodeStream returns null for data it cannot decode.
        if (img == null) {
            throw new IOException("not a picture: " + selectedImage);
        }

        imageStream = context.getContentResolver().openInputStream(selectedImage);
        // When the orientation tag is missing, ORIENTATION_NORMAL is used, and the bitmap is
        // returned as decoded.
        int orientation = new ExifInterface(imageStream)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        imageStream.close();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the result; a 90 or 270 degree turn swaps the width and height.
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    /**
     * Writes a copy no larger than MAX_SCALED_SIZE to the app's files and returns its path.
     */
    public static String scaleDown(Context context, Bitmap realImage, boolean filter) throws IOException {
        // The smaller ratio makes both sides fit. For example, 1000x500 gives min(0.3, 0.6) = 0.3,
        // so 300x150. A picture already within 300 has a ratio of 1 or more and is written at its
        // own size, never enlarged.
        float ratio = Math.min((float) MAX_SCALED_SIZE / realImage.getWidth(),
                (float) MAX_SCALED_SIZE / realImage.getHeight());
        Bitmap scaled = realImage;
        if (ratio < 1) {
            scaled = Bitmap.createScaledBitmap(realImage, Math.round(ratio * realImage.getWidth()),
                    Math.round(ratio * realImage.getHeight()), filter);
        }
        return writeJpeg(scaled, new File(context.getFilesDir(), "post" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * Writes the bitmap beside the file at scaledPath and returns the new file's path.
     */
    public static String getInsertedPath(Bitmap bitmap, String scaledPath) throws IOException {
        File scaled = new File(scaledPath);
        // For example, .../files/post123.jpg gives .../files/original_post123.jpg.
        return writeJpeg(bitmap, new File(scaled.getParentFile(), "original_" + scaled.getName()));
    }

    private static String writeJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed even when compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    public static Uri getOutputMediaFileUri(File file) {
        return Uri.fromFile(file);
    }

    /**
     * The file path behind a file: Uri, or the media store's DATA column of a content: Uri.
     */
    public static String getPath(Context context, Uri uri) {
        // A file: Uri carries its path directly, with no query.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // query returns null when the provider cannot be asked, and this method then returns null
        // too.
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null; a provider without the DATA column makes
            // getColumnIndexOrThrow throw IllegalArgumentException.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }
}
