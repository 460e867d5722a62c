/*
 * A subclass supplies handleResponse and, before calling execute, adds its parameters or an
 * entity; execute takes the URL as its first argument. onPreExecute may show a non-cancelable
 * progress dialog. doInBackground sends the request and reads the whole body as UTF-8.
 * onPostExecute closes the dialog and passes the body on, logging any JSONException the handler
 * throws. Each instance runs once, because an AsyncTask can be executed only once.
 */
package com.evrito.fiber.parameter.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evrito.fiber.parameter.Utils.StorePrefs;

import org.apache.http.HttpEntity;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the backend off the main thread and hands the body to handleResponse on it.
 * method 1 posts the name-value pairs as a form (or the entity given to addEntity), method 2 GETs
 * with them in the query string. Each request carries the stored "token".
 */
public abstract class WebServiceCaller extends AsyncTask<String, Void, String> {
    int method;
    Context mContext;
    String progressMessage;
    boolean showProgress;
    ProgressDialog progressDialog;
    /**
     * Collects pairs in encoded query form. getEncodedQuery gives "a=1&b=x%20y" for both the POST
     * body and the GET query string, or null when no pairs were added.
     */
    Uri.Builder params = new Uri.Builder();
    /**
     * When set, this replaces the form body of a POST and supplies its Content-Type. It is ignored
     * for GET.
     */
    HttpEntity entity;

    public WebServiceCaller(int method, Context context, String progressMessage, boolean showProgress) {
        this.method = method;
        this.mContext = context;
        this.progressMessage = progressMessage;
        this.showProgress = showProgress;
    }

    public void addNameValuePair(String name, String value) {
        params.appendQueryParameter(name, value);
    }

    public void addEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public abstract void handleResponse(String response) throws JSONException;

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(progressMessage);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        String query = params.build().getEncodedQuery();
        String url = urls[0];
        // A query already in the URL is kept: "list?page=2" becomes "list?page=2&a=1".
        if (method == 2 && query != null) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        System.out.println("WebServiceCaller==" + url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + StorePrefs.getDefaults("token", mContext));
            // Any method value other than 1 or 2 ends up as a plain GET with no parameters sent.
            if (method == 1) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (entity != null) {
                    // The entity's own Content-Type, such as a multipart boundary, has to be set
                    // before getOutputStream opens the body.
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                    OutputStream out = connection.getOutputStream();
                    entity.writeTo(out);
                    out.close();
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    // With no pairs added, the POST body is empty rather than missing.
                    out.write((query == null ? "" : query).getBytes("UTF-8"));
                    out.close();
                }
            }
            // A failure status still carries the server's JSON answer.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can return null, for example when the server sent no body, and the
            // handler then receives an empty string.
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            // The bytes are gathered before decoding, so a multi-byte character split across two
            // reads stays intact.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Not JSON, so the callers' catch blocks run.
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        System.out.println("response==" + response);
        try {
            // This runs on the main thread, so handleResponse may update views directly.
            handleResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
