/*
 * Downloads a URL into a timestamped .xlsx file while showing progress in a dialog. The
 * constructor fixes the destination before execution: a folder named after the app name plus
 * folderName, under external storage when UtilityMethod.isExternalStorage() is true and under the
 * app's files directory otherwise. doInBackground streams the body into that file and publishes a
 * percentage after each chunk. onProgressUpdate feeds the percentage to the dialog, and
 * onPostExecute dismisses it and logs the file's path and size.
 */
package com.evrito.fiber.parameter.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.evrito.fiber.parameter.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<String, String, String> {
    Context mContext;
    ProgressDialog progressDialog;
    File destfile;
    String folderName = "Demo";
    String filename = "Demo";
    public static final int progress_bar_type = 0;

    public DownloadFileFromURL(Context context, String folderName) {
        this.mContext = context;
        this.folderName = folderName;

        String sdCardRoot = Environment.getExternalStorageDirectory().toString();
        String app_folder = mContext.getFilesDir().toString();

        File folder = new File(UtilityMethod.isExternalStorage() ? sdCardRoot : app_folder, mContext.getString(R.string.app_name) + "/" + this.folderName + "/");
        if (!folder.exists()) {
            folder.mkdirs();
            System.out.println("folder==" + folder.getAbsolutePath());
        }
        // The name is "Demo" followed directly by the millisecond time, e.g. Demo1234.xlsx, with
        // no separator.
        destfile = new File(folder, filename + System.currentTimeMillis() + ".xlsx");
    }

    /**
     * Before starting background thread
     * Show Progress Bar Dialog
     */
    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Downloading...");
        progressDialog.show();
        super.onPreExecute();
    }

    /**
     * Downloading file in background thread
     */
    @Override
    protected String doInBackground(String... params) {
        int count;
        try {
            URL url = new URL(params[0]);
            // A second argument is required: with only one, this indexing throws, the catch logs
            // it and nothing is downloaded.
            String outputPath = params[1];
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int lenghtOfFile = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            OutputStream output = new FileOutputStream(destfile);

            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                // The percentage uses long arithmetic, so the product does not overflow on large
                // files; e.g. 512 of 2048 bytes gives 512*100/2048 = 25.
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
            Log.e("Error: ", "" + e);
        }

        return null;
    }

    /**
     * Updating progress bar
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        // Values come from publishProgress as strings and are parsed back to ints here, on the UI
        // thread.
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * After completing background task
     * Dismiss the progress dialog
     **/
    @Override
    protected void onPostExecute(String file_url) {
        progressDialog.dismiss();
        // Runs after a failed download too, because the catch swallows errors; the logged length
        // is then 0 or partial.
        System.out.println("destfile==" + destfile.getAbsolutePath());
        System.out.println("destfile=length=" + destfile.length());
    }
}
