/*
 * Collects a payment card's holder name, number, brand and expiry, and posts them as a multipart
 * form to AlteNoApis.EditProfileUrl through GetAsync. When a card number is already stored in
 * SavePref, the form is prefilled from the stored values. The brand buttons and the month and year
 * dialogs write into shared fields and views, and the submit handler reads them back. On a
 * successful response the same values are written back to SavePref and MainActivity is started.
 * Expiry travels as one "month/year" string, which is built on submit and split again on prefill,
 * so both ends must keep the "/" separator.
 */
package com.alteno.Fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteno.Activity.MainActivity;
import com.alteno.R;
import com.alteno.parser.AlteNoApis;
import com.alteno.util.GetAsync;
import com.alteno.util.SavePref;
import com.alteno.util.Util;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailFragment extends Fragment {

    ImageView back;
    View view;
    TextView expiry_month,expiry_year;
    EditText card_holdername,card_number;
    /**
     * Two-digit month labels offered by openMonth; the chosen label is sent as-is, so picking "03"
     * with year "2031" produces "03/2031".
     */
    CharSequence[] items = new CharSequence[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
    private String[] yearArray;
    int current_year;
    /**
     * Number of expiry years offered: if Calendar reports year Y, yearArray holds "Y" through
     * "Y+39", starting at the current year, so past years cannot be picked.
     */
    int future_year = 40;
    private ImageView visa, master, american;
    /**
     * "0" is the sentinel for no brand chosen, and submit refuses to send while it holds. Only the
     * brand listeners and the prefill branch replace it, and nothing shown sets it back.
     */
    private String card_type = "0";
    private TextView card_type_view;
    TextView submit;
    private SavePref savePref;
    private boolean is_card_details_enter = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_card_detail,container,false);
        savePref = new SavePref(getActivity());
        // The year range is computed once, when the view is created, and is not refreshed while
        // the fragment stays alive.
        current_year = Calendar.getInstance().get(Calendar.YEAR);
        yearArray = new String[future_year];
        for ( int i = 0; i < future_year; i++ ) {
            yearArray[i] = String.valueOf( current_year + i );
        }


        card_holdername = view.findViewById(R.id.card_holdername);
        card_number =view.findViewById(R.id.card_number);
        visa = view.findViewById(R.id.visa);
        master = view.findViewById(R.id.master);
        american = view.findViewById(R.id.american);
        submit=view.findViewById(R.id.submit);
        expiry_month =view.findViewById(R.id.expiry_month);
        expiry_year =view.findViewById(R.id.expiry_year);
        card_type_view =view.findViewById(R.id.card_type_view);
        Log.e("card_detail","here");
        // The prefill runs only when a stored card number is non-empty; otherwise every field
        // starts blank and card_type stays "0".
        if (!savePref.getString("card_number","").equals("")){
            card_holdername.setText(savePref.getString("account_name",""));
            card_number.setText(savePref.getString("card_number",""));
            // Splits the stored expiry at the first "/": "07/2031" gives month "07" and year
            // "2031". This relies on the stored value containing "/", which the success path of
            // cardDetailApi always writes.
            String expiry_month_text = savePref.getString("card_exp_date","").substring(0,savePref.getString("card_exp_date","").indexOf("/"));
            String expiry_year_text = savePref.getString("card_exp_date","").substring(savePref.getString("card_exp_date","").indexOf("/")+1,savePref.getString("card_exp_date","").length());
            expiry_month.setText(expiry_month_text);
            expiry_year.setText(expiry_year_text);
            // Restores the brand by exact string match against the three names the click listeners
            // use. Any other stored value leaves card_type at "0" and the images at their layout
            // defaults, so the user must pick a brand again before submitting.
            if (savePref.getString("card_type","").equals("Visa")){
                card_type = "Visa";
                card_type_view.setText("Visa");
                visa.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.visa_selected));
                master.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.master_unselected));
                american.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.american_card_unselected));
            }else if (savePref.getString("card_type","").equals("Master Card")){
                card_type = "Master Card";
                card_type_view.setText("Master Card");
                visa.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.visa_unselected));
                master.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.master_selected));
                american.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.american_card_unselected));
            }else if (savePref.getString("card_type","").equals("American Express")){
                card_type = "American Express";
                card_type_view.setText("American Express");
                visa.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.visa_unselected));
                master.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.master_unselected));
                american.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.american_card_selected));
            }

        }
        // Each brand listener sets card_type, shows the brand name, and resets all three images,
        // so only the tapped brand shows its selected drawable. The brand strings must stay
        // identical to those compared in the prefill branch, or stored brands will not be
        // restored.
        visa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                card_type = "Visa";
                card_type_view.setText("Visa");
                visa.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.visa_selected));
                master.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.master_unselected));
                american.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.american_card_unselected));
            }
        });

        master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                card_type = "Master Card";
                card_type_view.setText("Master Card");
                visa.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.visa_unselected));
                master.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.master_selected));
                american.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.american_card_unselected));
            }
        });
        american.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                card_type = "American Express";
                card_type_view.setText("American Express");
                visa.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.visa_unselected));
                master.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.master_unselected));
                american.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.american_card_selected));
            }
        });
        expiry_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMonth();
            }
        });
        expiry_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYear();
            }
        });
        // Checks run in a fixed order, and the first failing one shows its toast and stops, so
        // only one message appears per tap. The card number is only checked for being non-empty;
        // its length and digits are not validated here.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (card_holdername.getText().toString().length()==0){
                    Util.showToast(getActivity(),"Please enter card holder name");
                }else if (card_number.getText().toString().length()==0){
                    Util.showToast(getActivity(),"Please enter card number");
                }else if (card_type.equals("0")){
                    Util.showToast(getActivity(),"Please select card type");
                }else if (expiry_month.getText().toString().length()==0){
                    Util.showToast(getActivity(),"Please select expiry month of card");
                }else if (expiry_year.getText().toString().length()==0){
                    Util.showToast(getActivity(),"Please select expiry year of card");
                }else {
                        cardDetailApi();
                }

            }
        });

        return view;
    }

    /**
     * Builds a list dialog over items; the tapped index maps straight into the array, so index 0
     * writes "01" into expiry_month. Picking an entry replaces any earlier or prefilled month.
     */
    private void openMonth() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Expiry Month");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                expiry_month.setText(items[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
    /**
     * Same list-dialog pattern over yearArray, which onCreateView has already filled; the tapped
     * index selects the year label written into expiry_year.
     */
    private void openYear(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Expiry Year");
        builder.setItems(yearArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                expiry_year.setText(yearArray[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initialize() {
    }

    /**
     * Shows a non-cancelable progress dialog, builds the form from the current view values and
     * card_type, and hands it to GetAsync. The dialog is dismissed only inside getValueParse.
     */
    private void cardDetailApi(){
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processing.....");
        progressDialog.show();
        final RequestBody formBody;
        MultipartBody.Builder formBuilder = new MultipartBody.Builder();


        formBuilder.setType(MultipartBody.FORM);
        formBuilder.addFormDataPart("user_id",savePref.getString("user_id",""));
        // The Authorization value is sent as an ordinary form field, not as an HTTP header.
        formBuilder.addFormDataPart("Authorization",savePref.getString("Authorization",""));
        formBuilder.addFormDataPart("account_name",card_holdername.getText().toString());
        formBuilder.addFormDataPart("card_number",card_number.getText().toString());
        formBuilder.addFormDataPart("card_type",card_type);
        // Builds the same "month/year" string that the prefill branch splits at "/", for example
        // "11" and "2030" become "11/2030".
        formBuilder.addFormDataPart("card_exp_date",expiry_month.getText().toString()+"/"+expiry_year.getText().toString());
        formBody = formBuilder.build();

        GetAsync mAsync = new GetAsync(getActivity(), AlteNoApis.EditProfileUrl, formBody) {
            @Override
            public void getValueParse(Response result) {
                // Dismissed before any parsing, so the dialog closes on both the success and the
                // error path.
                progressDialog.dismiss();
                String response = "";
                try {
                    // The body is read once. If reading throws, response stays "" and the JSON
                    // parse below fails, leaving jsonObject null.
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

                // Success is judged only by the HTTP status; the JSON body is not inspected on
                // this path.
                if (result.isSuccessful()){

                    try {
                        Log.e("resultttt",result.toString());
                        // Stores exactly what was sent, so reopening this screen prefills with the
                        // new card. card_exp_date uses the "month/year" format the prefill split
                        // expects.
                        savePref.setString("account_name",card_holdername.getText().toString());
                        savePref.setString("card_number",card_number.getText().toString());
                        savePref.setString("card_type",card_type);
                        savePref.setString("card_exp_date",expiry_month.getText().toString()+"/"+expiry_year.getText().toString());
                        Util.showToast(getActivity(),"Details Updated Successfully");
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else {

                    // The server's "message" is shown only when the body parsed as JSON; if
                    // parsing failed or the key is absent, the error passes with no toast.
                    try {
                        if (jsonObject != null) {
                            Util.showToast(getActivity(),jsonObject.getString("message"));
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
