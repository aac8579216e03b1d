package com.galvizo.familytime.network.errorinfo;

/**
 * An error body: {"message": ...}. The field name is the JSON key.
 */
public class ErrorInfo {
    private String message;

    public String getMessage() {
        return message;
    }
}
