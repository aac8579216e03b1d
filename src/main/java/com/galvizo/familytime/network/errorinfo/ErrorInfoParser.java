/*
 * Converts the error body of a Retrofit response into an ErrorInfo or an ErrorInfo422 object. It
 * uses the Gson response-body converter of a Retrofit instance obtained from RetrofitClient, and
 * each call builds a fresh Retrofit just to fetch that converter.
 */
package com.galvizo.familytime.network.errorinfo;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorInfoParser {
    /**
     * Starts from a default-constructed ErrorInfo; if conversion throws IOException, the trace is
     * printed and that default is returned instead of a parsed body.
     */
    public static ErrorInfo parseErrorInfo(Response<?> response){
        ErrorInfo errorInfo = new ErrorInfo();
        Converter converter =
                RetrofitClient.getRetrofit().responseBodyConverter(ErrorInfo.class, new Annotation[0]);
        try {
            errorInfo = (ErrorInfo) converter.convert(response.errorBody());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorInfo;
    }

    /**
     * Same steps as parseErrorInfo, but targeting the ErrorInfo422 shape.
     */
    public static ErrorInfo422 parseErrorInfo422(Response<?> response){
        ErrorInfo422 errorInfo = new ErrorInfo422();
        Converter converter =
                RetrofitClient.getRetrofit().responseBodyConverter(ErrorInfo422.class, new Annotation[0]);
        try {
            errorInfo = (ErrorInfo422) converter.convert(response.errorBody());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorInfo;
    }
}
