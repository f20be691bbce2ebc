/*
 * Shows the signed-in user's profile from SavePref values and fetches the user's chance count from
 * the server. onCreateView calls initialize to bind the views, load name, email, picture and
 * cover, and link a two-tab TabLayout with a ViewPager. Only then does it create progressDialog
 * and call getchances, which needs that dialog, so this order must be kept. onResume reapplies the
 * stored values, so profile changes saved elsewhere show when the fragment returns to the
 * foreground.
 */
package com.alteno.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alteno.Adapter.ViewPagerAdapter;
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

public class ProfileFragment extends Fragment{

    ImageView user_image, user_cover;
    TextView username, user_email,total_count;
    View view;
    private SavePref savePref;
    private Context context;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile,container,false);
        initialize();
        progressDialog = new ProgressDialog(getActivity());
        getchances();


        return view;
    }
    private void initialize() {
        context = getActivity();
        savePref = new SavePref(context);

        user_cover = view.findViewById(R.id.user_cover);
        user_image = view.findViewById(R.id.user_image);
        username =view.findViewById(R.id.username);
        user_email =view.findViewById(R.id.user_email);
        total_count = view.findViewById(R.id.total_count);

        username.setText(savePref.getString("fullname",""));
        user_email.setText(savePref.getString("email",""));
        // The picture is loaded only when a URL is stored. NO_CACHE makes Picasso neither read nor
        // write its memory cache, so a new image at the same URL is fetched again.
        if (!savePref.getString("picture","").equalsIgnoreCase(""))
            Picasso.with(context).load(savePref.getString("picture","")).placeholder(R.drawable.user).memoryPolicy(MemoryPolicy.NO_CACHE).into(user_image);

        // The cover is loaded even when no URL is stored, in which case the flowers placeholder
        // stays. The signature built from the current time gives Glide a new cache key on every
        // load, so a cached cover is never reused.
        Glide.with(context).load(savePref.getString("cover_picture","")).placeholder(R.drawable.flowers)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(user_cover);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        int tabIcons[] = {R.drawable.post,R.drawable.photos};

        // The tab labels are fixed strings, not counts taken from data. The icons are assigned by
        // position, so tab 0 gets post and tab 1 gets photos.
        tabLayout.addTab(tabLayout.newTab().setText("250"));
        tabLayout.addTab(tabLayout.newTab().setText("300"));
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);

        tabLayout.getTabAt(1).setIcon(tabIcons[1]);

        tabLayout.setTabTextColors(getResources().getColorStateList(R.color.gray));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = view.findViewById(R.id.pager);
        // The adapter receives the tab count (2 here), so the pager has one page per tab.
        final android.support.v4.view.PagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager selects the matching tab, and the listener below moves the pager when
        // a tab is tapped, keeping both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



    }
    /**
     * onResume also runs right after the first onCreateView, so on first display the name, email
     * and images are set twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        username.setText(savePref.getString("fullname",""));
        user_email.setText(savePref.getString("email",""));
        if (!savePref.getString("picture","").equalsIgnoreCase(""))
            Picasso.with(context).load(savePref.getString("picture","")).placeholder(R.drawable.user).memoryPolicy(MemoryPolicy.NO_CACHE).into(user_image);

        Glide.with(context).load(savePref.getString("cover_picture","")).placeholder(R.drawable.flowers)
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(user_cover);
    }
/**
 * Posts user_id and Authorization to UserGussess while a progress dialog is shown; the dialog is
 * dismissed first thing in the response handler.
 */
private  void getchances(){

    progressDialog.setMessage("Please Wait...");
    progressDialog.show();
    final RequestBody formBody;
    FormBody.Builder formBuilder = new FormBody.Builder();

    formBuilder.add("user_id", savePref.getString("user_id", ""));
    formBuilder.add("Authorization", savePref.getString("Authorization", ""));

    formBody = formBuilder.build();


    GetAsync mAsync = new GetAsync(getActivity(), AlteNoApis.UserGussess, formBody) {
        @Override
        public void getValueParse(Response result) {
            progressDialog.dismiss();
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

            // On success the user_chance value is shown as "Total Count: N", for example "Total
            // Count: 5". If the body did not parse, the null jsonObject throws and the exception
            // is caught, leaving the count text unchanged; a failure status also leaves it
            // unchanged.
            if (result.isSuccessful()) {

                try {
                    Log.e("resultttt", result.toString());
                    String user_chance_count = jsonObject.getString("user_chance");

                    total_count.setText("Total Count: "+user_chance_count);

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

}
