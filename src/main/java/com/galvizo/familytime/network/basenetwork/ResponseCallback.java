package com.galvizo.familytime.network.basenetwork;

import com.galvizo.familytime.network.errorinfo.ExceptionConverter;

import rx.Observer;

/**
 * Observer the services hand their responses to. Callers override onNext to read the response;
 * an error is turned into a BaseApiException, which also shows its toast. subscribe wraps it
 * anew each time, so a callback kept in a field serves every request it is handed to.
 */
public class ResponseCallback<T> implements Observer<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        ExceptionConverter.toApiException(e);
    }

    @Override
    public void onNext(T t) {
    }
}
