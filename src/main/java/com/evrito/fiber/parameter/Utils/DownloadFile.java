/*
 * Downloads one file over HTTP GET into Parameter/<folderName>/ under external storage, then asks
 * another app to open it. onPreExecute shows a non-cancelable progress dialog. doInBackground
 * streams the response into a file named after the current millisecond with an .xlsx suffix.
 * onPostExecute dismisses the dialog and either shows an error toast or hands a FileProvider URI
 * to a viewing activity. The status and destfile fields carry the outcome from the background step
 * to the post step.
 */
package com.evrito.fiber.parameter.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <h>DownloadFile</h>
 * <p>
 * Downloads an xlsx file and opens it.
 */
public class DownloadFile extends AsyncTask<String, Void, Void> {
    private Context mContext;
    ProgressDialog progressDialog;
    /**
     * 0 means success; any exception in doInBackground sets it to 1, and onPostExecute checks it
     * before using destfile.
     */
    int status = 0;
    File folder, destfile;
    String folderName = "Demo";
    String filename = "Demo";
    String url = "";

    /**
     * The Context must be an Activity, since onPostExecute casts it to launch the viewer.
     */
    public DownloadFile(Context c, String folderName) {
        this.mContext = c;
        this.folderName = folderName;
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Downloading...");
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... arg0) {
        try {
            // Only the first argument is used, as the download URL.
            URL url1 = new URL(arg0[0]);
            HttpURLConnection c = (HttpURLConnection) url1.openConnection();
            c.setRequestMethod("GET");
            c.connect();
            String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Parameter/" + folderName + "/";
            folder = new File(rootDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            System.out.println("folder==" + folder.getAbsolutePath());
            // A millisecond timestamp keeps repeated downloads apart; on a clash the existing file
            // is deleted below.
            filename = System.currentTimeMillis() + ".xlsx";
            System.out.println("fileName==" + filename);
            destfile = new File(folder, filename);
            if (destfile.exists()) {
                destfile.delete();
            }
            System.out.println("outputFile==" + destfile.getAbsolutePath());
            FileOutputStream outputStream = new FileOutputStream(destfile);
            InputStream is = c.getInputStream();
            byte[] buffer = new byte[1024];
            int len1;
            while ((len1 = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len1);
            }
            outputStream.flush();
            outputStream.close();
            is.close();
        } catch (FileNotFoundException e) {
            // Both catch branches set the same flag, so the toast reads FileNotFoundException for
            // any failure.
            status = 1;
            Log.e("File", "FileNotFoundException! " + e);
        } catch (Exception e) {
            status = 1;
            Log.e("UpdateAPP", "Exception " + e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        progressDialog.dismiss();
        if (status == 1)
            UtilityMethod.showToast(mContext, "FileNotFoundException! ");
        else {
            // The authority must match a FileProvider declared for the app and cover this path;
            // otherwise getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(mContext, "com.evrito.fiber.parameter.provider", destfile);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            // A generic application type with a read grant lets any installed viewer open the file
            // through the content URI.
            viewIntent.setDataAndType(fileUri, "application/*");
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                ((Activity) mContext).startActivityForResult(viewIntent, 100);
            } catch (ActivityNotFoundException e) {
                // No app on the phone opens it: it stays saved, and the toast below says where.
            }
            // Runs whether or not a viewer was found, telling the user where the file was saved.
            UtilityMethod.showToast(mContext, "Download success  " + "\n" + destfile.getAbsoluteFile());
        }
    }
}
