/*
 * Stand-in for com.qiniu.android.storage.UpCompletionHandler (the Qiniu SDK is not served here).
 * Receives the key an upload was stored under, its outcome, and the storage's JSON answer
 * (null on failure).
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
