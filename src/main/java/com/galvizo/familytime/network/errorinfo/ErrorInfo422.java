package com.galvizo.familytime.network.errorinfo;

import java.util.List;

/**
 * A 422 error body: {"message": ..., "errors": [{"message": ...}]}. Field names are the JSON keys.
 */
public class ErrorInfo422 {
    private String message;
    /**
     * Null when the key is absent.
     */
    private List<FieldError> errors;

    public List<FieldError> getErrors() {
        return errors;
    }

    /**
     * One entry of errors.
     */
    public static class FieldError {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
