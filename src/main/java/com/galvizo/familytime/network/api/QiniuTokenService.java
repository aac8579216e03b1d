/*
 * Fetches an upload token from files/upload_token through a lazily created singleton.
 * fetchUploadToken runs the GET on the io scheduler and hands the raw Response to the caller's
 * callback on the Android main thread. Nothing is cached or stored locally.
 */
package com.galvizo.familytime.network.api;

import com.galvizo.familytime.network.basenetwork.BaseNetworkService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.lock.ServiceLock;
import com.galvizo.familytime.network.responsebean.QNToken;

import retrofit2.Response;
import retrofit2.http.GET;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class QiniuTokenService extends BaseNetworkService {
    /**
     * Volatile for the double-checked locking in getInstance. That lock is the ServiceLock class,
     * which BabyService, DeviceService and EventService also lock on.
     */
    private static volatile QiniuTokenService mInstance;


    /**
     * 单例获取
     */
    public static QiniuTokenService getInstance() {
        if (mInstance == null) {
            synchronized (ServiceLock.class) {
                if (mInstance == null) {
                    mInstance = new QiniuTokenService();
                }
            }
        }
        return mInstance;
    }

    private QiniuTokenService() {
    }

    public QiniuTokenApi api = createApi(QiniuTokenApi.class);

    public void fetchUploadToken(final ResponseCallback<Response<QNToken>> callback){
        api.getUploadToken()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<QNToken>, Response<QNToken>>() {
                    @Override
                    public Response<QNToken> call(Response<QNToken> qnTokenResponse) {
                        // Identity step; the token is not read or stored here.
                        return qnTokenResponse;
                    }
                })
                .subscribe(callback);
    }


    public interface QiniuTokenApi {
        @GET("files/upload_token")
        Observable<Response<QNToken>> getUploadToken();
    }

}
