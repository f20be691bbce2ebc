package com.alteno.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the body to the URL in the background and hands the response to getValueParse on the main
 * thread. When no response comes, the user is told and retry() is called.
 */
public abstract class GetAsync extends AsyncTask<Void, Void, Response> {

    private static final OkHttpClient client = new OkHttpClient();
    private Context context;
    private String url;
    private RequestBody formBody;

    public GetAsync(Context context, String url, RequestBody formBody) {
        this.context = context;
        this.url = url;
        this.formBody = formBody;
    }

    @Override
    protected Response doInBackground(Void... params) {
        Request request = new Request.Builder().url(url).post(formBody).build();
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Response result) {
        if (result != null) {
            getValueParse(result);
        } else {
            Util.showToast(context, Util.internet_Connection_Error);
            retry();
        }
    }

    public abstract void getValueParse(Response result);

    public abstract void retry();
}
