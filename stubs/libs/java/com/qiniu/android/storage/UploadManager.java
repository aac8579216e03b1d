/*
 * Stand-in for com.qiniu.android.storage.UploadManager (the Qiniu SDK uploads to outside hosts).
 * put copies the file into a local "qiniu" folder under java.io.tmpdir (the app's cache folder on
 * Android) under the key given, or under the hex SHA-1 of the content when the key is null, and
 * answers with that key and {"key": key}.
 */
package com.qiniu.android.storage;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UploadManager {
    private static final String TAG = "UploadManager";

    /**
     * The handler is called before put returns. The token and options are the storage
     * service's concern, and no service is asked here.
     */
    public void put(String filePath, String key, String token, UpCompletionHandler handler, Object options) {
        String storedKey = key;
        JSONObject response;
        try {
            if (filePath == null) {
                throw new IOException("no file to upload");
            }
            byte[] content = read(new File(filePath));
            if (storedKey == null) {
                storedKey = sha1Hex(content);
            }
            File target = new File(new File(System.getProperty("java.io.tmpdir"), "qiniu"), storedKey);
            File folder = target.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot make " + folder);
            }
            OutputStream out = new FileOutputStream(target);
            try {
                out.write(content);
            } finally {
                out.close();
            }
            response = new JSONObject().put("key", storedKey);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "upload of " + filePath + " failed", e);
            handler.complete(storedKey, new ResponseInfo(-1, e.toString()), null);
            return;
        }
        Log.i(TAG, "stored " + filePath + " as " + storedKey);
        handler.complete(storedKey, new ResponseInfo(200, null), response);
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String sha1Hex(byte[] content) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
