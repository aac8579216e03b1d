/*
 * Download enqueues one OkHttp call. Its callbacks run on a background thread, so every toast and
 * the installer launch are posted to the activity's UI thread. A successful response is copied in
 * full into a file named fileName. Only after that file is closed is install run, which hands the
 * file to the package installer through a content URI.
 */
package com.galvizo.familytime.network.download.apk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an update apk into the app's external files folder and opens the installer on it.
 */
public class ApkDownloader {

    /**
     * getUriForFile looks up the FileProvider registered under this authority to build the content
     * URI for the apk.
     */
    private static final String AUTHORITY = "com.galvizo.familytime.fileprovider";
    /**
     * The package archive MIME type, so ACTION_VIEW opens the file with the package installer.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Fetches baseUrl + fileName in the background. A malformed URL throws here, before anything
     * starts; a failed download shows a toast.
     */
    public static void download(final Activity activity, String baseUrl, final String fileName) {
        Request request = new Request.Builder().url(baseUrl + fileName).build();
        // A fresh client for each download; enqueue returns at once and the callbacks below run
        // later on OkHttp's background thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.log("apk download failed: " + e);
                // onFailure covers a request that got no response at all, such as a lost
                // connection; error statuses arrive in onResponse instead.
                showToast(activity, "暂时找不到网络，请稍候");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status outside 200 to 299 gives the wrong-address toast and writes
                    // nothing.
                    if (!response.isSuccessful()) {
                        LogUtils.log("apk download failed: " + response.code());
                        showToast(activity, "下载地址错误，请联系管理员");
                        return;
                    }
                    // FileOutputStream replaces any earlier file of the same name in that folder.
                    final File apk = new File(activity.getExternalFilesDir(null), fileName);
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        // Copies the body in 8 KiB chunks until read returns -1 at the end of the
                        // stream.
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        // The file is closed even when a read or write throws, and before install
                        // can see it.
                        out.close();
                    }
                    // Posted only after the copy and close have finished, so the installer gets a
                    // complete file.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            install(activity, apk);
                        }
                    });
                } finally {
                    // Releases the response and its connection on every path, including the early
                    // return for a bad status.
                    response.close();
                }
            }
        });
    }

    private static void install(Activity activity, File apk) {
        // A content URI for the file, readable by the installer only through the grant added
        // below.
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private static void showToast(Activity activity, final String message) {
        // The toast is posted to the UI thread because both callers run on OkHttp's background
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToast(message);
            }
        });
    }
}
