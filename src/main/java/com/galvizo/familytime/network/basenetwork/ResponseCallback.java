package com.galvizo.familytime.network.basenetwork;

import com.galvizo.familytime.network.errorinfo.ExceptionConverter;

import rx.Subscriber;

/**
 * Subscriber the services hand their responses to. Callers override onNext to read the response;
 * an error is turned into a BaseApiException, which also shows its toast.
 */
public class ResponseCallback<T> extends Subscriber<T> {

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
