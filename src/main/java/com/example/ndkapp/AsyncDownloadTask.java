/*
 * Fetches one URL into a file off the main thread and hands the outcome to a TaskCompleted
 * listener on the main thread. The string returned by doInBackground becomes onPostExecute's
 * argument. The type saved from the first parameter travels with it, so one listener can tell
 * several downloads apart.
 */
package com.example.ndkapp;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

//下载文件, 完成后在主线程通知 TaskCompleted
public class AsyncDownloadTask extends AsyncTask<String, Void, String> {
    private TaskCompleted mListener;
    private String mType;

    public void SetListener(TaskCompleted listener) {
        mListener = listener;
    }

    //参数: type, url, 目录, 文件名, operation; 成功返回 operation 本身, 失败返回 "fail"
    @Override
    protected String doInBackground(String... params) {
        mType = params[0];
        File file = new File(params[2], params[3]);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params[1]).openConnection();
            try {
                // A non-200 answer returns before the copy, so nothing is written and any file
                // already at that path stays as it was.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "fail";
                try (InputStream in = conn.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } finally {
                conn.disconnect();
            }
            return params[4];
        } catch (Exception e) {
            Log.d("测试代码", "download failed: " + e);
            // Removes a partly written file, so a failed copy leaves nothing behind.
            file.delete();
            return "fail";
        }
    }

    @Override
    protected void onPostExecute(String operation) {
        if (mListener != null) mListener.onTaskCompleted(operation, mType);
    }
}
