package com.galvizo.familytime.network.basenetwork;

/**
 * A request failure with a code and the message shown to the user. message starts as the
 * cause's own message; ExceptionConverter replaces it for the cases it knows.
 */
public class BaseApiException extends Exception {
    public final int code;
    public String message;

    public BaseApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
        this.message = throwable != null ? throwable.getMessage() : null;
    }
}
