package com.galvizo.familytime.network.basenetwork;

/**
 * A failed request carrying its status code, which ExceptionConverter keeps as the result code.
 */
public class BaseRequestException extends RuntimeException {
    public int code;

    public BaseRequestException(int code, String message) {
        super(message);
        this.code = code;
    }
}
