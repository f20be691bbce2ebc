/*
 * Lets the signed-in user edit their full name, email, profile picture and cover picture, starting
 * from values cached in SavePref. Picking a picture starts a camera or gallery activity, and
 * onActivityResult turns the result into a local file path stored in image_path or
 * image_path_cover. The update button checks connectivity and the text fields, then
 * updateProfileApi posts a multipart form holding the text fields and any chosen images. A
 * successful response is written back into SavePref, so later screens read the new values, and
 * MainActivity is started.
 */
package com.alteno.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alteno.R;
import com.alteno.parser.AlteNoApis;
import com.alteno.util.ConnectivityReceiver;
import com.alteno.util.GetAsync;
import com.alteno.util.SavePref;
import com.alteno.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfile extends AppCompatActivity {
    /**
     * Shown when updateProfileApi starts and dismissed first thing in the response callback.
     */
    ProgressDialog progressDialog;
    EditText username, user_email;
    Button update_btn;
    ImageView user_cover, user_image, user_image_cam, user_cover_cam;
    String user_id;
    private SavePref savePref;
    String authorization;
    /**
     * These are the camera output files chosen when a capture starts. onActivityResult reads them
     * back by field, because a capture written to EXTRA_OUTPUT returns no image data in its result
     * intent.
     */
    File file_upload, file_upload_profile;
    String path;

    /**
     * The four codes tell onActivityResult both which picture (profile or cover) and which source
     * (camera or gallery) a result belongs to, so their values must stay distinct.
     */
    int REQUEST_CODE = 1, REQUEST_CODE1 = 2, REQUEST_CODE_COVER = 11, REQUEST_CODE1_COVER = 22;
    /**
     * An empty string means no new image was chosen, and updateProfileApi adds a file part only
     * for a non-empty path.
     */
    String image_path = "", image_path_cover = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        savePref = new SavePref(UpdateProfile.this);
        progressDialog = new ProgressDialog(this);
        user_id = savePref.getString("user_id", "");
        authorization = savePref.getString("Authorization", "");
        username = findViewById(R.id.username);
        user_email = findViewById(R.id.user_email);
        user_cover = findViewById(R.id.user_cover);
        user_image = findViewById(R.id.user_image);
        user_image_cam = findViewById(R.id.user_image_cam);
        user_cover_cam = findViewById(R.id.user_cover_cam);
        username.setText(savePref.getString("fullname", ""));
        user_email.setText(savePref.getString("email", ""));
        update_btn = findViewById(R.id.update_btn);

        Log.d("user image is ","="+savePref.getString("picture", ""));
        Log.d("cover image is ","="+savePref.getString("cover_picture", ""));

        // Picasso is used only when a picture URL is stored. NO_CACHE skips the memory cache, so a
        // newly uploaded picture at the same URL is fetched again rather than shown stale.
        if (!savePref.getString("picture", "").equalsIgnoreCase("")) {
            Picasso.with(UpdateProfile.this).load(savePref.getString("picture", "")).
                    placeholder(R.drawable.user).memoryPolicy(MemoryPolicy.NO_CACHE).into(user_image);
        }

        // The cover loads even when the stored URL is empty, in which case the placeholder shows.
        // The time-based signature gives each load a new cache key, so a replaced cover is not
        // served from Glide's cache.
        Glide.with(UpdateProfile.this)
                .load(savePref.getString("cover_picture", "")).
                placeholder(R.drawable.flowers).signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(user_cover);

            user_image_cam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click handler compares the chosen label text, so these strings and the
                    // equals checks below must stay identical.
                    final CharSequence[] items = {"Take Photo", "Choose from Library",
                            "Cancel"};
                    AlertDialog.Builder builder = new AlertDialog.Builder
                            (UpdateProfile.this);
                    builder.setTitle("Add Photo!");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (items[item].equals("Take Photo")) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The capture is written full size to a timestamp-named file in
                                // the root of external storage. Its URI goes in EXTRA_OUTPUT, and
                                // the same file is read back for REQUEST_CODE.
                                file_upload_profile=  new File(Environment.getExternalStorageDirectory()+ File.separator +System.currentTimeMillis() + "image.jpg");
                                Uri fileprofileUri = Util.getOutputMediaFileUri(file_upload_profile);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,fileprofileUri);
                                startActivityForResult(intent, REQUEST_CODE);

                            } else if (items[item].equals("Choose from Library")) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // A gallery pick comes back as a content URI in data.getData().
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE1);
                            } else if (items[item].equals("Cancel")) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();

                }
            });
            user_cover_cam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Mirrors the profile picker, but with the cover labels, file_upload and the
                    // two cover request codes.
                    final CharSequence[] items = {"Take Cover Photo", "Choose from Library",
                            "Cancel"};
                    AlertDialog.Builder builder = new AlertDialog.Builder
                            (UpdateProfile.this);
                    builder.setTitle("Add Photo!");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (items[item].equals("Take Cover Photo")) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                file_upload =  new File(Environment.getExternalStorageDirectory()+ File.separator +System.currentTimeMillis() + "image.jpg");
                                Uri fileUri = Util.getOutputMediaFileUri(file_upload);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
                                startActivityForResult(intent, REQUEST_CODE_COVER);
                            } else if (items[item].equals("Choose from Library")) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE1_COVER);
                            } else if (items[item].equals("Cancel")) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();

                }
            });


            update_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked first. After that, empty name, empty email and
                    // invalid email are tested in turn, and the first failure shows a snackbar and
                    // sends nothing.
                    if (ConnectivityReceiver.isConnected()) {
                        String username_text = username.getText().toString();
                        String user_email_text = user_email.getText().toString();
                        if (username_text.isEmpty()) {
                            Util.showSnackBar(v, "Please Enter Full Name", UpdateProfile.this);
                        } else if (user_email_text.isEmpty()) {
                            Util.showSnackBar(v, "Please Enter Email", UpdateProfile.this);
                        } else if (!Util.isValidEmail(user_email_text)) {
                            Util.showSnackBar(v, "Please Enter Valid Email", UpdateProfile.this);

                        } else {
                            updateProfileApi(username_text, user_email_text);

                        }
                    } else {
                        Toast.makeText(UpdateProfile.this, Util.internet_Connection_Error,
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled camera, is ignored, so the earlier
        // path and preview stay.
        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_CODE){  
            Bitmap bitmap=null;
            try {
                // The captured file is decoded with sampling and rotation correction, saved again
                // through getImageUri, and its path resolved from the new MediaStore entry. An
                // IOException returns early and leaves image_path unchanged.
                bitmap = Util.handleSamplingAndRotationBitmap(UpdateProfile.this,Util.getOutputMediaFileUri(file_upload_profile));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            Uri selectedImageUri = getImageUri(getApplicationContext(), bitmap);
            image_path = Util.getPath(getApplicationContext(), selectedImageUri);
                Log.d("image path is"," ======"+image_path);
                Glide.with(UpdateProfile.this).load(image_path).into(user_image);
            } else if ( requestCode == REQUEST_CODE1) {
                // Profile gallery picks resolve the returned content URI to a path directly, with
                // no resampling, unlike the cover gallery branch below.
                Uri selectedImageUri = data.getData();
                image_path = Util.getPath(getApplicationContext(), selectedImageUri);
                Log.d("image path is"," ======"+image_path);
                Glide.with(UpdateProfile.this).load(image_path).into(user_image);
            }
            else if(requestCode==REQUEST_CODE_COVER){

                Bitmap bitmap=null;
                try {
                    bitmap = Util.handleSamplingAndRotationBitmap(UpdateProfile.this,Util.getOutputMediaFileUri(file_upload));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                Uri selectedImageUri = getImageUri(getApplicationContext(), bitmap);
                image_path_cover = Util.getPath(getApplicationContext(), selectedImageUri);
                Log.d("image path is"," ======"+image_path_cover);
                Glide.with(UpdateProfile.this).load(image_path_cover).into(user_cover);
            }
            else if( requestCode == REQUEST_CODE1_COVER){
                // Cover gallery picks are sampled, rotated and inserted into MediaStore again,
                // like camera shots, before the path is resolved.
                Uri selectedImageUri = data.getData();
                Bitmap bitmap=null;
                try {
                    bitmap = Util.handleSamplingAndRotationBitmap(UpdateProfile.this,selectedImageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                Uri selectedImage = getImageUri(getApplicationContext(), bitmap);
                image_path_cover = Util.getPath(getApplicationContext(), selectedImage);
                Log.d("image path is"," ======"+image_path_cover);
                Glide.with(UpdateProfile.this).load(image_path_cover).into(user_cover);
            }
        }
    }



    /**
     * Inserts the bitmap into MediaStore under the title "Title", keeps the returned URI string in
     * the path field and parses it into the Uri that callers pass to Util.getPath.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private void updateProfileApi(String name, String email) {
        progressDialog.setMessage("Updating.....");
        progressDialog.show();
        // Builds the form. The text parts are always present. The file parts are added only when a
        // new path is set in this session.
        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        formBuilder.addFormDataPart("fullname",name);
        formBuilder.addFormDataPart("user_id",user_id);
        formBuilder.addFormDataPart("email",email);
        if(!image_path.equalsIgnoreCase("")){
            final MediaType type;
            // The MIME type follows the path suffix: a path ending in "png" is sent as image/png,
            // and anything else as image/jpeg. The part filename is "profile.png" either way.
            if (image_path.endsWith("png")) {
                type = MediaType.parse("image/png");
            } else {
                type =
                        MediaType.parse("image/jpeg");
            }
            File file = new File(image_path);
            formBuilder.addFormDataPart("picture", "profile.png", RequestBody.create(type,file ));
        }

        if(!image_path_cover.equalsIgnoreCase("")){
            final MediaType type;
            if (image_path_cover.endsWith("png")) {
                type = MediaType.parse("image/png");
            } else {
                type =
                        MediaType.parse("image/jpeg");
            }
            File file = new File(image_path_cover);
            formBuilder.addFormDataPart("cover_picture", "profile.png", RequestBody.create(type,file ));
        }

        // The stored Authorization value is sent as an ordinary form field, not as an HTTP header.
        formBuilder.addFormDataPart("Authorization", authorization);

        final RequestBody formBody = formBuilder.build();

        // GetAsync posts formBody to EditProfileUrl and hands the Response to getValueParse. retry
        // is left empty.
        GetAsync mAsync = new GetAsync(this, AlteNoApis.EditProfileUrl, formBody) {
            @Override
            public void getValueParse(Response result) {
                progressDialog.dismiss();
                String response = "";
                try {
                    // The body can be read only once. If reading fails, response stays "", the
                    // JSON parse then fails and jsonObject stays null.
                    response = result.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On success five fields are copied from the response into SavePref. If a key is
                // missing, getString throws into the catch below, which skips the remaining saves,
                // the toast and the navigation.
                if (result.isSuccessful()) {
                    try {
                        Log.e("resultttt", result.toString());
                        savePref.setString("fullname", jsonObject.getString("fullname"));
                        savePref.setString("email", jsonObject.getString("email"));
                        savePref.setString("picture", jsonObject.getString("picture"));
                        savePref.setString("cover_picture", jsonObject.getString("cover_picture"));
                        savePref.setString("account_name", jsonObject.getString("account_name"));
                        Util.showToast(UpdateProfile.this, "Profile Updated Successfully");
                        // MainActivity is started without finishing this activity.
                        Intent intent = new Intent(UpdateProfile.this, MainActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        // a non-JSON error body leaves jsonObject null
                        if (jsonObject != null) {
                            // Only an error body that parsed as JSON gets its message shown.
                            // Otherwise the failure passes silently.
                            Util.showToast(UpdateProfile.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void retry() {
            }
        };
        mAsync.execute();
    }
    private void dialogOpen() {
        // A non-cancelable dialog whose send button closes it and opens MainActivity.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.update_profile_dialog);
        dialog.setCancelable(false);
        Button sendButton = dialog.findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(UpdateProfile.this, MainActivity.class);
                startActivity(intent);

            }
        });

        dialog.show();


    }
}
