/*
 * Collects payment card details (holder name, number, brand and expiry month and year) and hands
 * them back to the launching screen as result extras. When the launching intent sets
 * is_card_details_enter, the fields are first filled from that intent's extras under the same keys
 * the result uses. The three brand icons act as a single-choice selector: card_type holds the
 * chosen brand's display name, or "0" until one is picked. Expiry values come only from two
 * pick-list dialogs built from items and yearArray. Submit checks the fields in a fixed order and
 * returns RESULT_OK only when all are filled.
 */
package com.alteno.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteno.R;
import com.alteno.util.Util;

import java.util.Calendar;

public class Signup_Card_Details extends AppCompatActivity {


    ImageView back;
    TextView submit, expiry_month, expiry_year;
    EditText card_holdername, card_number;
    /**
     * Month labels for openMonth. Each is a zero-padded two-digit string, and the picked label
     * itself becomes expiry_month, so list index 0 yields "01".
     */
    CharSequence items[] = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    /**
     * future_year is the number of selectable years, not an offset. onCreate uses it as the length
     * of yearArray.
     */
    int current_year, future_year = 40;
    private String[] yearArray;

    private ImageView visa, master, american;

    /**
     * "0" is the sentinel for no brand chosen, and the submit check looks for it. A brand click or
     * a matching prefill replaces it with that brand's display name.
     */
    private String card_type = "0";
    private boolean is_card_details_enter = false;
    private TextView card_type_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup__card__details);

        is_card_details_enter = getIntent().getBooleanExtra("is_card_details_enter", false);

        // The year list is built on every onCreate. If the current year is Y, yearArray holds Y,
        // Y+1, … Y+39, so a past year cannot be picked from the dialog.
        current_year = Calendar.getInstance().get(Calendar.YEAR);
        yearArray = new String[future_year];
        for (int i = 0; i < future_year; i++) {
            yearArray[i] = String.valueOf(current_year + i);
        }
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here calls no setResult, so the caller gets the default cancelled
                // result with no extras.
                finish();
            }
        });
        card_holdername = findViewById(R.id.card_holdername);
        card_number = findViewById(R.id.card_number);
        visa = findViewById(R.id.visa);
        master = findViewById(R.id.master);
        american = findViewById(R.id.american);
        submit = findViewById(R.id.submit);
        expiry_month = findViewById(R.id.expiry_month);
        expiry_year = findViewById(R.id.expiry_year);
        card_type_view = findViewById(R.id.card_type_view);

        // Prefill reads the same extra keys the submit handler writes. An intent returned by this
        // screen can therefore be passed back in to edit the earlier values.
        if (is_card_details_enter) {
            card_holdername.setText(getIntent().getStringExtra("card_holder"));
            card_number.setText(getIntent().getStringExtra("card_number"));


            expiry_month.setText(getIntent().getStringExtra("expiry_month"));
            expiry_year.setText(getIntent().getStringExtra("expiry_year"));
            // Only the three exact brand strings match. Any other string runs no branch, which
            // leaves card_type at "0" and the icons as laid out, so the user must pick a brand
            // again.
            if (getIntent().getStringExtra("card_type").equals("Visa")) {
                card_type = "Visa";
                card_type_view.setText("Visa");
                visa.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.visa_selected));
                master.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.master_unselected));
                american.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.american_card_unselected));
            } else if (getIntent().getStringExtra("card_type").equals("Master Card")) {
                card_type = "Master Card";
                card_type_view.setText("Master Card");
                visa.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.visa_unselected));
                master.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.master_selected));
                american.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.american_card_unselected));
            } else if (getIntent().getStringExtra("card_type").equals("American Express")) {
                card_type = "American Express";
                card_type_view.setText("American Express");
                visa.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.visa_unselected));
                master.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.master_unselected));
                american.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.american_card_selected));
            }


        }


        // Each brand listener sets card_type and the label to the same string and redraws all
        // three icons so that just the clicked one uses its selected drawable. These strings must
        // match the prefill branches above.
        visa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                card_type = "Visa";
                card_type_view.setText("Visa");
                visa.setImageDrawable(ContextCompat.getDrawable(Signup_Card_Details.this, R.drawable.visa_selected));
                master.setImageDrawable(ContextCompat.getDrawable(Signup_Card_Details.this, R.drawable.master_unselected));
                american.setImageDrawable(ContextCompat.getDrawable(Signup_Card_Details.this, R.drawable.american_card_unselected));
            }
        });


        master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                card_type = "Master Card";
                card_type_view.setText("Master Card");
                visa.setImageDrawable(ContextCompat.getDrawable(Signup_Card_Details.this, R.drawable.visa_unselected));
                master.setImageDrawable(ContextCompat.getDrawable(Signup_Card_Details.this, R.drawable.master_selected));
                american.setImageDrawable(ContextCompat.getDrawable(Signup_Card_Details.this, R.drawable.american_card_unselected));
            }
        });


        american.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                card_type = "American Express";
                card_type_view.setText("American Express");
                visa.setImageDrawable(ContextCompat.getDrawable(Signup_Card_Details.this, R.drawable.visa_unselected));
                master.setImageDrawable(ContextCompat.getDrawable(Signup_Card_Details.this, R.drawable.master_unselected));
                american.setImageDrawable(ContextCompat.getDrawable(Signup_Card_Details.this, R.drawable.american_card_selected));
            }
        });


        // The expiry fields are TextViews that only the dialogs below fill, unless prefill has set
        // them.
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


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order and stop at the first failure, showing one toast.
                // Only emptiness is tested, so any non-empty holder name or number is accepted.
                if (card_holdername.getText().toString().length() == 0) {
                    Util.showToast(Signup_Card_Details.this, "Please enter card holder name");
                } else if (card_number.getText().toString().length() == 0) {
                    Util.showToast(Signup_Card_Details.this, "Please enter card number");
                } else if (card_type.equals("0")) {
                    Util.showToast(Signup_Card_Details.this, "Please select card type");
                } else if (expiry_month.getText().toString().length() == 0) {
                    Util.showToast(Signup_Card_Details.this, "Please select expiry month of card");
                } else if (expiry_year.getText().toString().length() == 0) {
                    Util.showToast(Signup_Card_Details.this, "Please select expiry year of card");
                } else {
                    // The five extras use the same keys as the prefill. Calling setResult before
                    // finish delivers them to the caller's onActivityResult.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("card_holder",card_holdername.getText().toString());
                    returnIntent.putExtra("card_number",card_number.getText().toString());
                    returnIntent.putExtra("card_type",card_type);
                    returnIntent.putExtra("expiry_month",expiry_month.getText().toString());
                    returnIntent.putExtra("expiry_year",expiry_year.getText().toString());
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                }
            }
        });


    }

    private void openMonth() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Expiry Month");
        // Choosing a row writes that label straight into the field. Dismissing the dialog without
        // a choice leaves the earlier text.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                expiry_month.setText(items[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void openYear() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Expiry Year");
        // The row index maps directly into yearArray, so row 2 gives Y+2 for current year Y.
        builder.setItems(yearArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                expiry_year.setText(yearArray[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
