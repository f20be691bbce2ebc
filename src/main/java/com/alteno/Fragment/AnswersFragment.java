/*
 * Lists the entries fetched for the stored user id in three tabbed lists, and lets a new post
 * start only once the server reports guesses left, taking a PayPal payment when none are left. On
 * view creation one request loads all entries and splits the response's "what", "who" and "where"
 * arrays into three lists, each bound to its own RecyclerView; the tab buttons afterwards only
 * switch which list is visible. The add image asks the server for the user's chances: with chances
 * it opens CreatePost, with none it offers a payment. A confirmed payment comes back through
 * onActivityResult, is reported to the payment endpoint, and opens CreatePost if the reply's
 * chance count is not "0".
 */
package com.alteno.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.alteno.Activity.CreatePost;
import com.alteno.Adapter.AnswerAdapter;
import com.alteno.Model.AnswerModel;
import com.alteno.R;
import com.alteno.parser.AlteNoApis;
import com.alteno.util.GetAsync;
import com.alteno.util.SavePref;
import com.alteno.util.Util;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the three tab buttons and the add image, so one
 * onClick handles them all by switching on view id.
 */
public class AnswersFragment extends Fragment implements View.OnClickListener{
    /**
     * Holds the rows of the "what" array; a new list replaces it on each load instead of
     * appending.
     */
    private ArrayList<AnswerModel> answerList = new ArrayList<>();
    private RecyclerView recyclerView_what;
    private RecyclerView recyclerView_when;
    private RecyclerView recyclerView_where;
    View view;
    Button what_btn, when_btn, where_btn;
    /**
     * Reassigned for each of the three lists, so after a load it refers to the last adapter built;
     * each RecyclerView keeps its own adapter.
     */
    private AnswerAdapter mAdapter;
    AnswerModel answerModel;
    ImageView fab;
    private Context context;
    ProgressDialog progressDialog;
    /**
     * Rows of the "who" array, shown in the when RecyclerView.
     */
    private ArrayList<AnswerModel> answer_when = new ArrayList<>();
    private ArrayList<AnswerModel> answer_where = new ArrayList<>();
    private SavePref savePref;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set by onClick to the key of the chosen tab ("what", "who" or "where"); empty until a tab is
     * tapped.
     */
    String post_type ="";
    /**
     * Matched in onActivityResult to recognise the result of the PaymentActivity started by
     * payPalCall.
     */
    public final static int REQUEST_CODE_PAYMENT = 1;
    private final static int REQUEST_CODE_FUTURE_PAYMENT = 2;
    private final static int REQUEST_CODE_PROFILE_SHARING = 3;
    public static final String CONFIG_CLIENT_ID = "PAYPAL_CLIENT_ID_PLACEHOLDER";
    private static final String CONFIG_ENVIRONMENT = "live";

    /**
     * Built once and shared by every instance; the same object goes to the PayPalService start and
     * to the payment intent. acceptCreditCards(false) leaves card entry out of the payment screen.
     */
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment(CONFIG_ENVIRONMENT)
            .acceptCreditCards(false)
            .clientId(CONFIG_CLIENT_ID)
            .merchantName("Example Merchant")
            .merchantPrivacyPolicyUri(
                    Uri.parse("https://www.example.com/privacy"))
            .merchantUserAgreementUri(
                    Uri.parse("https://www.example.com/legal"));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view to its container
        // itself.
        view = inflater.inflate(R.layout.fragment_answers, container, false);
        context = getActivity();
        savePref = new SavePref(context);
        progressDialog = new ProgressDialog(getActivity());
        what_btn = view.findViewById(R.id.what_btn);
        when_btn = view.findViewById(R.id.when_btn);
        where_btn = view.findViewById(R.id.where_btn);
        fab = view.findViewById(R.id.fab);
        // Styles the What button the same way onClick's what case does, so the first tab looks
        // selected before any tap.
        what_btn.setBackground(getResources().getDrawable(R.drawable.button_selected));
        what_btn.setText("What");
        what_btn.setTextSize(18);
        what_btn.setAllCaps(false);
        what_btn.setTextColor(Color.WHITE);
        what_btn.setOnClickListener(this);
        where_btn.setOnClickListener(this);
        when_btn.setOnClickListener(this);
        fab.setOnClickListener(this);
        recyclerView_what = view.findViewById(R.id.recycler_view_what);
        recyclerView_when = view.findViewById(R.id.recycler_view_when);
        recyclerView_where = view.findViewById(R.id.recycler_view_where);
        // Runs after all three RecyclerViews are looked up, because the load's callback binds
        // adapters to them.
        initialize();
        return view;
    }
    private void initialize() {
        what_recycler_view();
    }

    private void what_recycler_view()
    {
        // The dialog stays up until the callback's first step dismisses it, whatever the outcome.
        progressDialog.setMessage("Loading.....");
        progressDialog.show();
        Util.hideKeyboard(getActivity());
        Log.e("ids","here "+savePref.getString("user_id", ""));
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Credentials go as form fields, not headers; a value missing from preferences is sent as
        // an empty string.
        formBuilder.add("user_id", savePref.getString("user_id", ""));
        formBuilder.add("Authorization",savePref.getString("Authorization",""));
        RequestBody formBody = formBuilder.build();
        // getValueParse receives the finished HTTP response; retry does nothing here.
        GetAsync mAsync = new GetAsync(getActivity(), AlteNoApis.GetPostUrl, formBody) {
            @Override
            public void getValueParse(Response result) {
                progressDialog.dismiss();
                String response="";
                try {

                    // Switches StrictMode's thread policy for the current thread to allow every
                    // operation before the body is read.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    // The body can be read only once; on an IOException response stays empty, the
                    // JSON parse below fails, and jsonObject stays null.
                    response=result.body().string();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject=null;
                try {
                    jsonObject=new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On HTTP success each array is parsed in its own try block, so a missing or
                // malformed "what" array does not stop "who" or "where" from loading. If
                // jsonObject is null, each block throws and catches a NullPointerException, and
                // that block leaves its RecyclerView without an adapter.
                if (result.isSuccessful()) {
                    try {
                        Log.d("resultttt", "========"+response);
                        Log.d("resultttt","========"+ result.toString());
                        answerList = new ArrayList<AnswerModel>();
                        // Example: with stored user id "7", an entry with user_id "7" keeps its
                        // answer text, while an entry with user_id "8" keeps its picture and name
                        // but shows an empty answer.
                        JSONArray jsonArray =jsonObject.getJSONArray("what");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject_what = jsonArray.getJSONObject(i);
                            // The value is discarded, but getString throws when "type" is absent,
                            // which ends parsing of this array; rows added before that point stay
                            // and remain shown.
                            jsonObject_what.getString("type");
                            String user_id=jsonObject_what.getString("user_id");
                            String answer=jsonObject_what.getString("answer");
                            String picture=jsonObject_what.getString("big_picture");
                            String category_name=jsonObject_what.getString("name");
                            // The match ignores case, so user_id "ab" equals a stored "AB".
                            if (user_id.equalsIgnoreCase(savePref.getString("user_id",""))){
                                answerModel = new AnswerModel(picture,R.drawable.what_tab, answer,category_name);
                                answerList.add(answerModel);
                            } else {
                                answer ="";
                                answerModel = new AnswerModel(picture,R.drawable.what_tab, answer,category_name);
                                answerList.add(answerModel);
                            }
                            // Adapter and layout manager are set inside the loop, so an empty
                            // array never reaches here and its RecyclerView gets no adapter during
                            // this load.
                            mAdapter = new AnswerAdapter(context, answerList);
                            mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView_what.setLayoutManager(mLayoutManager);
                            recyclerView_what.setAdapter(mAdapter);
                            recyclerView_what.setHasFixedSize(true);
                        }

                        Log.d("original list is ", "======="+ answerList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Log.e("resultttt", result.toString());
                        answer_when = new ArrayList<AnswerModel>();
                        // The "who" array feeds the when list and view, which matches the button
                        // labelled Who in onClick.
                        JSONArray jsonArray_when =jsonObject.getJSONArray("who");
                        for(int i=0;i<jsonArray_when.length();i++){
                            JSONObject jsonObject_when = jsonArray_when.getJSONObject(i);
                            jsonObject_when.getString("type");
                            String user_id=jsonObject_when.getString("user_id");
                            String answer=jsonObject_when.getString("answer");
                            String picture=jsonObject_when.getString("big_picture");
                            String category_name=jsonObject_when.getString("name");
                            if (user_id.equalsIgnoreCase(savePref.getString("user_id",""))){
                                answerModel = new AnswerModel(picture,R.drawable.when_tab, answer,category_name);
                                answer_when.add(answerModel);
                            }
                            else{
                                answer ="";
                                answerModel = new AnswerModel(picture,R.drawable.when_tab, answer,category_name);
                                answer_when.add(answerModel);
                            }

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
                        Log.e("resultttt", result.toString());
                        // Each list is recreated per load, so a view shows just this response's
                        // entries.
                        answer_where =  new ArrayList<AnswerModel>();
                        // Same per-entry rule as above: the answer is kept only for the stored
                        // user's own entries.
                        JSONArray jsonArray_where =jsonObject.getJSONArray("where");
                        for(int i=0;i<jsonArray_where.length();i++){
                        JSONObject jsonObject_where = jsonArray_where.getJSONObject(i);
                        jsonObject_where.getString("type");
                        String user_id=jsonObject_where.getString("user_id");
                        String answer=jsonObject_where.getString("answer");
                        String picture=jsonObject_where.getString("big_picture");
                        String category_name=jsonObject_where.getString("name");
                            if (user_id.equalsIgnoreCase(savePref.getString("user_id",""))){
                                answerModel = new AnswerModel(picture,R.drawable.where_tab, answer,category_name);
                                answer_where.add(answerModel);
                            }
                            else{
                                answer ="";
                                answerModel = new AnswerModel(picture,R.drawable.where_tab, answer,category_name);
                                answer_where.add(answerModel);
                            }

                        mAdapter = new AnswerAdapter(context, answer_where);
                        mLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView_where.setLayoutManager(mLayoutManager);
                        recyclerView_where.setAdapter(mAdapter);
                        recyclerView_where.setHasFixedSize(true);}

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // On a failed status the server's "message" is shown only if the body parsed
                    // as JSON; otherwise the user sees no feedback.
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
    public void onClick(View view) {
        // Tab cases change only visibility and styling, and no request is made, because all three
        // lists were filled by the single load.
        switch (view.getId()) {
            case R.id.what_btn://what
                // Each tab case makes its own RecyclerView visible and hides the other two.
                recyclerView_when.setVisibility(View.GONE);
                recyclerView_where.setVisibility(View.GONE);
                recyclerView_what.setVisibility(View.VISIBLE);
                post_type="what";
                // The selected button gets its selected drawable and white label; the other two go
                // back to their tab drawables with their text cleared, so only the active tab
                // shows text.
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

            // The when button stands for the "who" data key.
            case R.id.when_btn://who
                recyclerView_when.setVisibility(View.VISIBLE);
                recyclerView_where.setVisibility(View.GONE);
                recyclerView_what.setVisibility(View.GONE);
                post_type ="who";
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

            case R.id.where_btn://where
                recyclerView_when.setVisibility(View.GONE);
                recyclerView_where.setVisibility(View.VISIBLE);
                recyclerView_what.setVisibility(View.GONE);
                post_type ="where";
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

            case R.id.fab: // add
                // The add image does not open CreatePost directly; the server's chance count
                // decides between posting and paying.
                getchances();
                break;
            default:
                break;
        }
    }

    //get chances from user
    private void getchances() {
        // Sends the same user id and Authorization fields as the list load, this time to the
        // guesses endpoint.
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user_id", savePref.getString("user_id", ""));
        formBuilder.add("Authorization",savePref.getString("Authorization",""));
        RequestBody formBody = formBuilder.build();
        GetAsync mAsync = new GetAsync(getActivity(), AlteNoApis.UserGussess, formBody) {
            @Override
            public void getValueParse(Response result) {
                progressDialog.dismiss();
                String response="";
                try {
                    response=result.body().string();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject=null;
                try {
                    jsonObject=new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On a failed status only the dialog is dismissed; no message is shown.
                if (result.isSuccessful()) {
                    try {
                        Log.e("resultttt", result.toString());

                        // Only the exact string "0" leads to the payment prompt; any other value
                        // opens CreatePost. A missing "user_chance" key or a null jsonObject
                        // throws, is caught, and nothing opens.
                        if (jsonObject.getString("user_chance").equals("0"))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Message");
                            // setCancelable(false) means the dialog closes only through its
                            // buttons; Ok starts the payment flow, Cancel just closes it.
                            builder.setMessage("Please pay $20 to get your 40 guesses to play alteno.").setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            payPalCall();
                                        }})
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else
                       {

                           Intent intent = new Intent(context, CreatePost.class);
                           startActivity(intent);

                      }

                    }
                    catch (Exception ex) {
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
    private PayPalPayment getThingToBuy(String paymentIntent) {
        // The amount is built from the string "20", so the BigDecimal is exact; the currency is
        // NZD, and payPalCall passes "sale" as the intent.
        return new PayPalPayment(new BigDecimal("20"), "NZD", "Payment",
                paymentIntent);
    }
    private void payPalCall() {
        // The service is started with the config before PaymentActivity is launched, and the same
        // config is also placed on the payment intent.
        Intent intent = new Intent(getActivity(), PayPalService.class);

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

        getActivity().startService(intent);

        PayPalPayment thingToBuy = getThingToBuy("sale");

        Intent payment = new Intent(getActivity(), PaymentActivity.class);
        payment.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        payment.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        // Started from the Fragment, so the result returns to this Fragment's onActivityResult
        // with request code 1.
        startActivityForResult(payment, REQUEST_CODE_PAYMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // A server call follows only when the request code matches, the result is RESULT_OK and a
        // confirmation is present.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {

                PaymentConfirmation confirm = data
                        .getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        // The 4 passed to toString is the indent width of the pretty-printed JSON
                        // in the log.
                        Log.i("", confirm.toJSONObject().toString(4));

                        Log.i("", confirm.getPayment().toJSONObject()
                                .toString(4));

                        // The confirmation JSON is parsed again to reach its "response" object;
                        // that object's "id" becomes the transaction id, and the whole object is
                        // sent as details.
                        JSONObject json_payment = new JSONObject(confirm
                                .toJSONObject().toString()).getJSONObject("response");
                        String receiptId = json_payment.getString("id");
                        Log.e("paypal_request_id", receiptId);

                        payment(receiptId,json_payment.toString());

                    } catch (JSONException e) {
                        Log.e("", "an extremely unlikely failure occurred: ", e);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED ) {

            // These else branches pair with the request code test, so they run only for other
            // request codes and only log the result code.
            Log.i("", "The user canceled.");
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            Log.i("",
                    "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        } else if (resultCode == Activity.RESULT_CANCELED ) {
            Log.i("ProfileSharingExample", "The user canceled.");
        } else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID ) {
            Log.i("ProfileSharingExample",
                    "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.");
        }
    }

    /**
     * Reports the payment with the receipt id, a fixed amount of "20" and item name "Signup"; the
     * user id comes from getUserId rather than the "user_id" key used elsewhere.
     */
    private void payment(String trans_id, String details) {
        progressDialog.setMessage("Processing.....");
        progressDialog.show();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userid", savePref.getUserId());
        formBuilder.add("txn_id", trans_id);
        formBuilder.add("payment", "20");
        formBuilder.add("item_name", "Signup");
        formBuilder.add("details", details);
        RequestBody formBody = formBuilder.build();
        // The stored device token is only logged here and is not added to the form.
        Log.e("device_tokenn", "device_token" + savePref.getString("devicetoken", ""));
        GetAsync mAsync = new GetAsync(getActivity(), AlteNoApis.Payment, formBody) {
            @Override
            public void getValueParse(Response result) {
                progressDialog.dismiss();

                String response="";
                try {

                    response = result.body().string();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject=null;
                try {
                    jsonObject=new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result.isSuccessful()) {
                    try {
                        Log.e("resultttt", result.toString());

                        // After payment CreatePost opens only when the reply's chance count is not
                        // "0"; a "0" leaves the user on this screen with no message.
                        if (!jsonObject.getString("user_chance").equals("0")){

                            Intent intent = new Intent(context, CreatePost.class);
                            startActivity(intent);

                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {

                    try {
                        if (jsonObject != null) {
                            // Unlike the list load, the toast here uses getActivity() as its
                            // context.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the PayPal service started in payPalCall() is released with the screen
        getActivity().stopService(new Intent(getActivity(), PayPalService.class));
    }
}
