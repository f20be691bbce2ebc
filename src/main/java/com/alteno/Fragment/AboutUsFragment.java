/*
 * Shows the about-us text in a fragment. onCreateView inflates the layout, initialize binds the
 * TextView, and aboutUsApi posts the stored user id and authorization to AlteNoApis.AboutUsUrl
 * through GetAsync, then renders the returned content as HTML. The view field must be set before
 * initialize runs, because the TextView is looked up from it.
 */
package com.alteno.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alteno.R;
import com.alteno.parser.AlteNoApis;
import com.alteno.util.GetAsync;
import com.alteno.util.SavePref;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsFragment extends Fragment {

    TextView about_us;
    private SavePref savePref;
    private Context context;
    View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_about_us, container, false);
        initialize();
        return view;
    }

    private void initialize() {
        context = getActivity();
        savePref=new SavePref(context);

        about_us = view.findViewById(R.id.about_us);
        aboutUsApi();
    }

    //aboutus api---------------------------------------------
    private void aboutUsApi() {
        Log.e("ids", "here "+ savePref.getString("user_id",""));
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Both values come from SavePref and fall back to an empty string. The authorization is
        // sent as a form field, not a header.
        formBuilder.add("user_id", savePref.getString("user_id",""));
        formBuilder.add("Authorization", savePref.getString("Authorization",""));
        final RequestBody formBody = formBuilder.build();
        GetAsync mAsync = new GetAsync(getActivity(), AlteNoApis.AboutUsUrl, formBody) {
            @Override
            public void getValueParse(Response result) {
                // If reading the body fails, response stays empty, JSON parsing then fails, and
                // jsonObject stays null.
                String response= "";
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
                if (result.isSuccessful()) {
                    try {
                        Log.e("resultttt", result.toString());
                        // A null jsonObject or a missing content key throws here and is caught
                        // below, leaving the text unchanged.
                        String about_us_text = jsonObject.getString("content");
                        // Wrapping the text in a p element lets Html.fromHtml render the content's
                        // markup as styled text.
                        about_us.setText(Html.fromHtml("<p>" + about_us_text + "</p>"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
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
