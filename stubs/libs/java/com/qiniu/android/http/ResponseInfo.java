/*
 * Stand-in for com.qiniu.android.http.ResponseInfo (the Qiniu SDK is not served here).
 * The outcome of an upload.
 */
package com.qiniu.android.http;

public class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
