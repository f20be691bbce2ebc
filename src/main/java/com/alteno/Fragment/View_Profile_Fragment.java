/*
 * Shows a profile screen with three tabs (What, Who and Where), each backed by its own
 * RecyclerView. On creation it inflates the layout, styles the What button as selected, wires all
 * three buttons to onClick, and sends one request to the view-profile endpoint with the stored
 * user_id and Authorization values. The response's "post" object holds the arrays "what", "who"
 * and "where", and each is parsed into its own AnswerModel list and shown in the matching
 * RecyclerView. Tapping a button shows its list, hides the other two, and restyles the buttons so
 * that only the chosen one shows text.
 */
package com.alteno.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alteno.Adapter.AnswerAdapter;
import com.alteno.Model.AnswerModel;
import com.alteno.R;
import com.alteno.parser.AlteNoApis;
import com.alteno.util.GetAsync;
import com.alteno.util.SavePref;
import com.alteno.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the three tab buttons, so onClick tells them apart by
 * view id.
 */
public class View_Profile_Fragment extends Fragment implements View.OnClickListener {
    View view;
    private Context context;
    private SavePref savePref;
    Button what_btn,when_btn,where_btn;
    private AnswerAdapter mAdapter;
    /**
     * Each list is replaced by a new one at the start of its parse block, so entries from an
     * earlier response never carry over.
     */
    private ArrayList<AnswerModel> answerList = new ArrayList<AnswerModel>();
    private ArrayList<AnswerModel> answer_when= new ArrayList<AnswerModel>();
    private ArrayList<AnswerModel> answer_where= new ArrayList<AnswerModel>();
    RecyclerView.LayoutManager mLayoutManager;
    AnswerModel answerModel;
    private RecyclerView recyclerView_what,recyclerView_when,recyclerView_where;
    /**
     * Holds the selected tab as "what", "who" or "where", the same names as the JSON arrays.
     */
    String post_type = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_view, container, false);
        context = getActivity();
        savePref = new SavePref(context);
        what_btn = view.findViewById(R.id.what_btn);
        when_btn = view.findViewById(R.id.when_btn);
        where_btn = view.findViewById(R.id.where_btn);
        // The What button starts in its selected style with white text, while the other two keep
        // their layout styling until a tap restyles them.
        what_btn.setBackground(getResources().getDrawable(R.drawable.button_selected));
        what_btn.setText("What");
        what_btn.setTextSize(18);
        what_btn.setAllCaps(false);
        what_btn.setTextColor(Color.WHITE);
        what_btn.setOnClickListener(this);
        where_btn.setOnClickListener(this);
        when_btn.setOnClickListener(this);
        recyclerView_what = view.findViewById(R.id.recycler_view_what);
        recyclerView_when = view.findViewById(R.id.recycler_view_when);
        recyclerView_where = view.findViewById(R.id.recycler_view_where);
        // The load has to start after the three RecyclerViews are found, because the response
        // callback writes into them.
        initialize();
        return view;


    }

    private void initialize() {
        // method to set recycler view
        what_recycler_view();
    }


    private void what_recycler_view() {
        Log.e("ids","here "+ savePref.getString("user_id",""));
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Both values fall back to "" when nothing is stored, so the request is still sent, with
        // empty fields.
        formBuilder
                .add("user_id",savePref.getString("user_id",""))
                .add("Authorization",savePref.getString("Authorization",""));


        final RequestBody formBody = formBuilder.build();
        // getValueParse handles the OkHttp Response for this request, and retry does nothing.
        GetAsync mAsync = new GetAsync(getActivity(), AlteNoApis.ViewProfileUrl,formBody) {
            @Override
            public void getValueParse(Response s) {
                // resultData stays "" if reading the body throws, and the JSON parse below then
                // fails and leaves jsonObject null.
                String resultData = "";
                try {
                    // reading the body may touch the network on this thread
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    // permitAll lifts every StrictMode check for this thread, not only the network
                    // check.
                    StrictMode.setThreadPolicy(policy);
                    resultData = s.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // When the body is not valid JSON, jsonObject stays null. In the success branch
                // each block then throws and its own catch leaves that tab empty, and in the error
                // branch the null check skips the toast.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(resultData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // isSuccessful is true for HTTP status 200 to 299. The body is parsed before this
                // check so that the error branch can still read the server's "message".
                if (s.isSuccessful()) {
                    try {
                        Log.e("resultttt", s.toString());


                        // Each array has its own try block, so a missing or malformed array
                        // empties only its tab. For example, a response with no "who" key still
                        // fills What and Where.
                        answerList = new ArrayList<AnswerModel>();
                        JSONObject jsonObject1 = jsonObject.getJSONObject("post");
                        JSONArray jsonArray = jsonObject1.getJSONArray("what");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject_what = jsonArray.getJSONObject(i);
                            // The type and user_id values are discarded, but getString throws if
                            // either is missing. That stops this loop, and items added before it
                            // stay shown, since the adapter is attached after every item.
                            jsonObject_what.getString("type");
                            jsonObject_what.getString("user_id");
                            String answer =  jsonObject_what.getString("answer");
                            String picture =  jsonObject_what.getString("big_picture");
                            String category_name =  jsonObject_what.getString("name");


                            // Each entry pairs the "big_picture" string, the tab's own drawable,
                            // the answer text and the category "name".
                            answerModel = new AnswerModel(picture, R.drawable.what_tab, answer, category_name);

                            answerList.add(answerModel);

                            // A new adapter and layout manager are attached on every pass, so
                            // after the loop the RecyclerView shows the whole list. An empty array
                            // leaves the RecyclerView without any adapter.
                            mAdapter = new AnswerAdapter(context, answerList);

                            mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView_what.setLayoutManager(mLayoutManager);
                            recyclerView_what.setAdapter(mAdapter);
                            recyclerView_what.setHasFixedSize(true);
                        }


                        Log.d("original list is ","======="+ answerList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Log.e("resultttt", s.toString());


                        answer_when = new ArrayList<AnswerModel>();
                        JSONObject jsonObject1 = jsonObject.getJSONObject("post");
                        // The When tab is filled from the "who" array, matching the "who" value
                        // that onClick stores for this tab.
                        JSONArray jsonArray_when = jsonObject1.getJSONArray("who");
                        for (int i=0;i<jsonArray_when.length();i++){
                            JSONObject jsonObject_when = jsonArray_when.getJSONObject(i);
                            jsonObject_when.getString("type");
                            jsonObject_when.getString("user_id");
                            String answer =  jsonObject_when.getString("answer");
                            String picture =  jsonObject_when.getString("big_picture");
                            String category_name =  jsonObject_when.getString("name");


                            // Entries in this tab use when_tab as their drawable.
                            answerModel = new AnswerModel(picture, R.drawable.when_tab, answer, category_name);

                            answer_when.add(answerModel);

                            mAdapter = new AnswerAdapter(context, answer_when);

                            mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView_when.setLayoutManager(mLayoutManager);
                            recyclerView_when.setAdapter(mAdapter);
                            recyclerView_when.setHasFixedSize(true);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Log.e("resultttt", s.toString());


                        // Same parse as above for the "where" array, shown in recyclerView_where.
                        answer_where = new ArrayList<AnswerModel>();
                        JSONObject jsonObject1 = jsonObject.getJSONObject("post");
                        JSONArray jsonArray_where = jsonObject1.getJSONArray("where");
                        for (int i=0;i<jsonArray_where.length();i++){
                            JSONObject jsonObject_where = jsonArray_where.getJSONObject(i);
                            jsonObject_where.getString("type");
                            jsonObject_where.getString("user_id");
                            String answer =  jsonObject_where.getString("answer");
                            String picture =  jsonObject_where.getString("big_picture");
                            String category_name =  jsonObject_where.getString("name");


                            // Entries in this tab use where_tab as their drawable.
                            answerModel = new AnswerModel(picture, R.drawable.where_tab, answer, category_name);

                            answer_where.add(answerModel);

                            mAdapter = new AnswerAdapter(context, answer_where);

                            mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView_where.setLayoutManager(mLayoutManager);
                            recyclerView_where.setAdapter(mAdapter);
                            recyclerView_where.setHasFixedSize(true);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else {
                    // Shows the server's "message" as a toast. If the body lacks that key,
                    // getString throws, the catch logs it, and no toast appears.
                    try {
                        if (jsonObject != null) {
                            Util.showToast(context, jsonObject.getString("message"));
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


    @Override
    public void onClick(View v) {
        // Each case makes one RecyclerView visible and sets the other two to GONE, so the hidden
        // lists take up no layout space.
        switch (v.getId()){
            case R.id.what_btn:

                recyclerView_when.setVisibility(View.GONE);
                recyclerView_where.setVisibility(View.GONE);
                recyclerView_what.setVisibility(View.VISIBLE);
                post_type = "what";
                // The chosen button gets its selected drawable and white 18-size text, and the
                // other two return to their plain tab drawables with empty text.
                what_btn.setBackground(getResources().getDrawable(R.drawable.button_selected));
                when_btn.setBackground(getResources().getDrawable(R.drawable.when_tab));
                where_btn.setBackground(getResources().getDrawable(R.drawable.where_tab));
                what_btn.setText("What");
                what_btn.setTextSize(18);
                what_btn.setAllCaps(false);
                what_btn.setTextColor(Color.WHITE);
                when_btn.setText("");
                where_btn.setText("");
                break;

            case R.id.when_btn:

                recyclerView_when.setVisibility(View.VISIBLE);
                recyclerView_what.setVisibility(View.GONE);
                recyclerView_where.setVisibility(View.GONE);
                post_type = "who";
                // The When button has its own selected drawable, button_selected1, which differs
                // from the What button's.
                when_btn.setBackground(getResources().getDrawable(R.drawable.button_selected1));
                what_btn.setBackground(getResources().getDrawable(R.drawable.what_tab));
                where_btn.setBackground(getResources().getDrawable(R.drawable.where_tab));
                when_btn.setText("Who");
                when_btn.setTextSize(18);
                when_btn.setAllCaps(false);
                when_btn.setTextColor(Color.WHITE);
                what_btn.setText("");
                where_btn.setText("");
                break;
            case R.id.where_btn:

                recyclerView_where.setVisibility(View.VISIBLE);
                recyclerView_when.setVisibility(View.GONE);
                recyclerView_what.setVisibility(View.GONE);
                post_type = "where";
                // The Where button uses button_selected2, so each tab has a distinct selected
                // look.
                where_btn.setBackground(getResources().getDrawable(R.drawable.button_selected2));
                what_btn.setBackground(getResources().getDrawable(R.drawable.what_tab));
                when_btn.setBackground(getResources().getDrawable(R.drawable.when_tab));
                where_btn.setText("Where");
                where_btn.setTextSize(18);
                where_btn.setAllCaps(false);
                where_btn.setTextColor(Color.WHITE);
                what_btn.setText("");
                when_btn.setText("");
                break;

        }
    }
}
