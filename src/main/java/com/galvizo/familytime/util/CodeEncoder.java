package com.galvizo.familytime.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class CodeEncoder {

    /**
     * The SMS code as the API expects it: Base64 of its UTF-8 bytes, on one line.
     */
    public static String encode(String code) {
        return Base64.encodeToString(code.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
