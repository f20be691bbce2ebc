/*
 * Screen for composing a post: it loads a category list into a spinner and lets the user pick one
 * of three post types by button. The user also types an answer and can attach a photo from the
 * camera or gallery, and the whole post is sent as one multipart request. onCreate wires the views
 * and requests categories at once; the response fills the parallel name and id_list lists, and
 * onItemSelected turns a spinner position into category_id through id_list. A photo travels from
 * selectImage to the camera or picker activity, then onActivityResult, then setProfileImage, which
 * stores two file paths that createPost reads later. On a successful post the screen starts
 * MainActivity in a fresh task.
 */
package com.alteno.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alteno.R;
import com.alteno.parser.AlteNoApis;
import com.alteno.util.ConnectivityReceiver;
import com.alteno.util.GetAsync;
import com.alteno.util.SavePref;
import com.alteno.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePost extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    ImageView back;
    /**
     * Parallel lists filled together from the categories response, so index i in name and index i
     * in id_list describe the same category.
     */
    ArrayList<String> name ,id_list;
    Spinner categories;
    /**
     * category_id stays null until the spinner reports a selection, and the post button checks
     * that null before sending.
     */
    String category_name,category_id;
    ImageView upload_pic;
    EditText answer_edit_text;
    /**
     * Empty until one of the three type buttons is pressed; the post button will not send while it
     * is empty.
     */
    String post_type="";
    Button what_btn;
    Button when_btn;
    Button where_btn;
    Button post_btn;
    ProgressDialog progressDialog;
    SavePref savePref;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int SELECT_FILE = 200;
    /**
     * Paths of the two saved copies of the chosen image; each stays empty when no image is chosen,
     * and createPost adds a file part only for a non-empty path.
     */
    String picture_path = "";
    String picture_path_original = "";
    Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        // The lists must exist before init, because init calls getNameApi and its callback appends
        // to them.
        name = new ArrayList<String>();
        id_list = new ArrayList<String>();
        categories=findViewById(R.id.categories);
        // The listener is in place before getNameApi's callback attaches the adapter, so
        // selections on the filled spinner reach onItemSelected.
        categories.setOnItemSelectedListener(this);
        init();
    }

    private void init() {
        calendar = Calendar.getInstance();
        progressDialog=new ProgressDialog(this);
        savePref =SavePref.getInstance(getApplicationContext());
        back = findViewById(R.id.back);
        upload_pic = findViewById(R.id.upload_pic);
        answer_edit_text = findViewById(R.id.answer_edit_text);
        what_btn = findViewById(R.id.what_btn);
        when_btn = findViewById(R.id.when_btn);
        where_btn = findViewById(R.id.where_btn);
        post_btn = findViewById(R.id.post_btn);

        what_btn.setOnClickListener(this);
        when_btn.setOnClickListener(this);
        where_btn.setOnClickListener(this);
        post_btn.setOnClickListener(this);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreatePost.this.finish();
            }
        });

        upload_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
        // Categories are requested last, so every view the callback touches has already been
        // found.
        getNameApi();
    }

    @Override
    public void onClick(View view) {
        // Each type button selects itself: it gets its selected background and a white label,
        // while the other two go back to their tab backgrounds with empty text, so only the active
        // type shows a word.
        switch (view.getId()) {
            case R.id.what_btn:
                post_type="what";
                what_btn.setBackground(getDrawable(R.drawable.button_selected));
                when_btn.setBackground(getDrawable(R.drawable.when_tab));
                where_btn.setBackground(getDrawable(R.drawable.where_tab));
                what_btn.setText("What");
                what_btn.setTextSize(18);
                what_btn.setAllCaps(false);
                what_btn.setTextColor(Color.WHITE);
                when_btn.setText("");
                where_btn.setText("");
                break;

            case R.id.when_btn:
                // The when_btn sets post type "who" and the label "Who".
                post_type="who";
                when_btn.setBackground(getDrawable(R.drawable.button_selected1));
                what_btn.setBackground(getDrawable(R.drawable.what_tab));
                where_btn.setBackground(getDrawable(R.drawable.where_tab));
                when_btn.setText("Who");
                when_btn.setTextSize(18);
                when_btn.setAllCaps(false);
                when_btn.setTextColor(Color.WHITE);
                what_btn.setText("");
                where_btn.setText("");
                break;

            case R.id.where_btn:
                post_type="where";
                where_btn.setBackground(getDrawable(R.drawable.button_selected2));
                what_btn.setBackground(getDrawable(R.drawable.what_tab));
                when_btn.setBackground(getDrawable(R.drawable.when_tab));
                where_btn.setText("Where");
                where_btn.setTextSize(18);
                where_btn.setAllCaps(false);
                where_btn.setTextColor(Color.WHITE);
                what_btn.setText("");
                when_btn.setText("");
                break;

            case R.id.post_btn:
                // The text is trimmed, so an answer of only whitespace counts as empty.
                String answer = answer_edit_text.getText().toString().trim();

                // The checks run in order: answer first, then post type, then connectivity, then
                // that getNameApi has given a category.
                if(answer.isEmpty())
                {
                    Util.showSnackBar(view,"Please Enter answer",CreatePost.this);
                }
                else if(post_type.equalsIgnoreCase(""))
                {
                    Util.showSnackBar(view,"Please Select Post Type",CreatePost.this);
                }
                else
                {
                    if (ConnectivityReceiver.isConnected()) {
                        // A null category_id means the category list has not loaded or no item has
                        // been selected yet.
                        if (category_id == null) {
                            Util.showSnackBar(view,"Please Select Category",CreatePost.this);
                        } else {
                            createPost(answer,category_id);
                        }
                    } else {
                        Util.showSnackBar(view,"Internet not connected",CreatePost.this);
                    }
                }
                break;
        }
    }


    /**
     * Sends user_id and Authorization from saved preferences as form fields, using empty strings
     * when they are absent.
     */
    private void getNameApi()
    {
        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("user_id",savePref.getString("user_id",""));
        formBuilder.add("Authorization",savePref.getString("Authorization",""));

        RequestBody formBody = formBuilder.build();

        GetAsync mAsync = new GetAsync(CreatePost.this, AlteNoApis.Categories, formBody) {
            @Override
            public void retry() {

            }

            @Override
            public void getValueParse(Response result) {
                // response stays empty if reading the body fails; the JSONArray parse below then
                // throws and is caught, and the spinner gets no data.
                String response = "";
                try {
                    response = result.body().string();
                    Log.d("resultttt", "========" + response);
                    Log.d("resultttt", "========" + result.toString());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                if (result.isSuccessful()) {
                    try {


                        // Expects a top-level JSON array of objects, each with name and id; a
                        // missing key throws inside the loop, so entries read before it stay in
                        // the lists but the adapter is never attached.
                        JSONArray jsonArray=new JSONArray(response);
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject_new=jsonArray.getJSONObject(i);
                            name.add(jsonObject_new.getString("name"));
                            id_list.add(jsonObject_new.getString("id"));

                        }
                        // The same row layout is used for the closed spinner and its drop-down.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(CreatePost.this,R.layout.spinner_layout1,name);
                        adapter.setDropDownViewResource(R.layout.spinner_layout1);
                        categories.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mAsync.execute();
    }

    /**
     * Builds a multipart form with the user id, the selected type, the answer, a fixed expire
     * value and the category id, plus up to two image parts, then posts it.
     */
    private void createPost(String answer,String ccategory_id) {

        progressDialog.setMessage("Creating Post");
        progressDialog.show();
        MultipartBody.Builder formBuilder = new MultipartBody.Builder();

        formBuilder.setType(MultipartBody.FORM);
        formBuilder.addFormDataPart("user_id", savePref.getString("user_id", ""));
        formBuilder.addFormDataPart("type", post_type);
        formBuilder.addFormDataPart("answer", answer);
        formBuilder.addFormDataPart("expire", "24-05-17");
        formBuilder.addFormDataPart("categories", ccategory_id);

        if(!picture_path.equalsIgnoreCase("")) {
            // The type follows the file extension: a path ending in png is sent as image/png,
            // anything else as image/jpeg.
            MediaType MEDIA_TYPE = picture_path.endsWith("png") ?
                    MediaType.parse("image/png") : MediaType.parse("image/jpeg");
            File file = new File(picture_path);
            // The part's file name appends the current milliseconds to a fixed prefix, so a time
            // of 12345 gives "post.png12345".
            formBuilder.addFormDataPart("picture", "post.png" + System.currentTimeMillis(), RequestBody.create(MEDIA_TYPE, file));
        }

        // The full-size copy goes under big_picture with the same type and naming rules.
        if(!picture_path_original.equalsIgnoreCase("")) {
            MediaType MEDIA_TYPE1 = picture_path_original.endsWith("png") ?
                    MediaType.parse("image/png") : MediaType.parse("image/jpeg");
            File file = new File(picture_path_original);
            formBuilder.addFormDataPart("big_picture", "post.png" + System.currentTimeMillis(), RequestBody.create(MEDIA_TYPE1, file));
        }

        RequestBody formBody = formBuilder.build();
        Log.e("device_token", savePref.getString("devicetoken", ""));
        GetAsync mAsync = new GetAsync(this,AlteNoApis.CreatePostUrl, formBody) {
            @Override
            public void retry() {
            }

            @Override
            public void getValueParse(Response result) {
                // The dialog is dismissed first, so it closes on success and on failure alike.
                progressDialog.dismiss();
                String response = "";
                try {
                    response = result.body().string();
                    Log.d("resultttt", "========" + response);
                    Log.d("resultttt", "========" + result.toString());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // Parsed before the status check so a failure can show its message; jsonObject
                // stays null when the body is not a JSON object.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result.isSuccessful()) {
                    try {
                        Log.d("resultttt", "========" + result.toString());
                        Intent intent = new Intent(CreatePost.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK removes this screen and the rest of the task,
                        // so Back from MainActivity does not come back here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    try {
                        // On failure the server's "message" field, if any, is shown to the user.
                        if (jsonObject != null) {
                            // getString throws when "message" is missing; the catch below then
                            // shows no toast.
                            Util.showToast(CreatePost.this, jsonObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        mAsync.execute();
    }

    private void selectImage() {
        // The dialog reports the index of the chosen entry, so 0, 1 and 2 follow the order of this
        // array.
        final CharSequence[] items = {"Camera", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {
                    cameraIntent();
                } else if (item == 1) {
                    galleryIntent();
                } else if (item == 2) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void cameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to a fixed image.jpg at the external storage root, which
        // onCaptureImageResult reads back; each new capture overwrites the last one.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg")));
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_FILE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any image chosen earlier keeps its paths.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                // The gallery picker returns the chosen image's URI in data.
                setProfileImage(data.getData());
            } else if (requestCode == REQUEST_CAMERA) {

                onCaptureImageResult();

            }
        }
    }

    /**
     * The URI is rebuilt from the same fixed path that cameraIntent handed to the camera.
     */
    private void onCaptureImageResult() {
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + "image.jpg");
        Uri tempUri = Uri.fromFile(file);
        setProfileImage(tempUri);
    }


    private void setProfileImage(Uri result_uri) {

        Bitmap bitmap = null;
        try {
            // The URI is decoded twice through the same Util helper: the first bitmap goes to
            // scaleDown, whose string becomes picture_path, and the second goes with that path to
            // getInsertedPath, whose string becomes picture_path_original.
            bitmap = Util.handleSamplingAndRotationBitmap(this, result_uri);
            picture_path = Util.scaleDown(this, bitmap, true);
            Bitmap bitmap_original = Util.handleSamplingAndRotationBitmap(this, result_uri);
            picture_path_original = Util.getInsertedPath(bitmap_original, picture_path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even after an IOException; if the first decode failed, bitmap is null and the
        // preview is cleared.
        upload_pic.setImageBitmap(bitmap);
    }

    /**
     * Inserts the bitmap into the MediaStore images under the title "Title" and returns the URI
     * parsed from the string that the insert returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    /**
     * Writes the bitmap as a full-quality JPEG into the app's files directory under a
     * random-number name, for example Image-42.jpeg when nextInt gives -42, and returns its
     * absolute path, or null if any step throws.
     */
    public String bitmapToUriConverter(Bitmap mBitmap) {
        String  real_path_str = null;
        try {
            File file = new File(this.getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            FileOutputStream out = this.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            //get absolute path
            real_path_str = file.getAbsolutePath();

        } catch (Exception e) {
            Log.e("Your Error Message", e.getMessage());
        }
        return real_path_str;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position can index id_list because the adapter is built over name, which has the
        // same order and length.
        category_name=(String)categories.getSelectedItem();
        category_id=id_list.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
