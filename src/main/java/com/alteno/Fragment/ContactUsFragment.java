/*
 * Shows contact information fetched from the server and sends a contact form. On view creation
 * initialize binds the views, registers the fragment as the send button's click listener, and
 * immediately calls contactUsApi. That call posts user_id and Authorization to ContactUsUrl and
 * renders the returned address, phone and content into the three text boxes as HTML. Tapping send
 * validates the inputs in order and, when all pass, contactUserApi posts them to ContactUserUrl,
 * then returns to MainActivity on success or shows the server message on failure.
 */
package com.alteno.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alteno.Activity.MainActivity;
import com.alteno.R;
import com.alteno.parser.AlteNoApis;
import com.alteno.util.GetAsync;
import com.alteno.util.SavePref;
import com.alteno.util.Util;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment implements View.OnClickListener {
    View view;
    TextView location_box, mob_box, message_box;
    EditText name,email,subject,description_text;
    Button send;
    private Context context;
   private SavePref savePref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_contact_us,container,false);
        initialize();
        return view;
    }

    private void initialize() {
        context = getActivity();
        savePref = new SavePref(context);

        location_box = view.findViewById(R.id.location_box_text);
        mob_box = view.findViewById(R.id.mob_box_text);
        message_box = view.findViewById(R.id.message_box_text);

        name=view.findViewById(R.id.name);
        email=view.findViewById(R.id.email);
        subject=view.findViewById(R.id.subject);
        description_text=view.findViewById(R.id.description_text);
        send=view.findViewById(R.id.send);
        send.setOnClickListener(this);

        // The fetch runs on every view creation and shows no progress dialog, so the boxes keep
        // their layout text until the response arrives.
        contactUsApi();
    }

    private void contactUsApi() {
        Log.e("ids", "here " + savePref.getString("user_id", ""));
        final RequestBody formBody;
        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("user_id", savePref.getString("user_id", ""));
        formBuilder.add("Authorization", savePref.getString("Authorization", ""));

        formBody = formBuilder.build();

        GetAsync mAsync = new GetAsync(getActivity(), AlteNoApis.ContactUsUrl, formBody) {
            @Override
            public void getValueParse(Response result) {
                String response = "";
                try {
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

                // If the body did not parse, jsonObject is null and the first getString throws; a
                // missing key throws JSONException. Both are caught below, so the boxes keep their
                // previous text. A non-success status changes nothing on screen.
                if (result.isSuccessful()) {

                    try {
                        Log.e("resultttt", result.toString());
                        String address = jsonObject.getString("address");
                        String phone = jsonObject.getString("phone");
                        String content = jsonObject.getString("content");

                        // Each value is wrapped in a paragraph and passed through Html.fromHtml,
                        // so markup in the server text is shown as styled text rather than as
                        // literal tags.
                        location_box.setText(Html.fromHtml("<p>" +address + "</p>"));
                        mob_box.setText(Html.fromHtml("<p>" + phone + "</p>"));
                        message_box.setText(Html.fromHtml("<p>" +content + "</p>"));

                    } catch (Exception e) {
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

    /**
     * Only the send button is registered with this listener, so only its id is handled.
     */
    @Override
    public void onClick(View v) {
        {
            switch (v.getId()) {
                case R.id.send:

                    String name1=name.getText().toString();
                    String email1=email.getText().toString();
                    String subject1=subject.getText().toString();
                    String dec1=description_text.getText().toString();

                    // Checks run in order: name, empty email, email format via Util.isValidEmail,
                    // subject, description. The first failure shows a snackbar and stops. Values
                    // are not trimmed, so a field holding only spaces passes the empty check.
                    if (name1.isEmpty()) {
                        Util.showSnackBar(v, "Please Enter name", getActivity());
                    }
                    else  if (email1.isEmpty()) {
                        Util.showSnackBar(v, "Please Enter email", getActivity());
                    }
                    else  if (Util.isValidEmail(email1)==false) {
                        Util.showSnackBar(v, "Please Enter Valid Email", getActivity());
                    }


                    else  if (subject1.isEmpty()) {
                        Util.showSnackBar(v, "Please Enter subject", getActivity());
                    }
                    else  if (dec1.isEmpty()) {
                        Util.showSnackBar(v, "Please Enter description", getActivity());
                    }
                    else
                    {
                        contactUserApi(name1,email1,subject1,dec1);
                    }
                    break;

            }
        }
    }

    /**
     * Sends the validated values together with the stored user_id and Authorization as a
     * URL-encoded form (FormBody), not the multipart body the card screen uses.
     */
    private void contactUserApi(String name1, String email1, String subject1, String dec1)
    {

        Log.e("ids", "here " + savePref.getString("user_id", ""));
        final RequestBody formBody;
        FormBody.Builder formBuilder = new FormBody.Builder();


        formBuilder.add("user_id", savePref.getString("user_id", ""));
        formBuilder.add("Authorization", savePref.getString("Authorization", ""));
        formBuilder.add("name", name1 );
        formBuilder.add("email", email1 );
        formBuilder.add("subject",subject1);
        formBuilder.add("description",dec1);

        formBody = formBuilder.build();


        GetAsync mAsync = new GetAsync(getActivity(), AlteNoApis.ContactUserUrl, formBody) {
            @Override
            public void getValueParse(Response result) {
                String response = "";
                try {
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

                // On a successful status MainActivity is started without any confirmation message;
                // the fields are not cleared here.
                if (result.isSuccessful()) {

                    try {
                        Log.e("resultttt", result.toString());


                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Shows the server's "message" only when the body parsed as JSON; otherwise
                    // the failure passes silently.
                    try {
                        if (jsonObject != null) {
                            Util.showToast(getActivity(), jsonObject.getString("message"));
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
}
