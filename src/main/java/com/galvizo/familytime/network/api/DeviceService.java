/*
 * Sends the device's details to the server with a PUT to devices, through a lazily created
 * singleton. updateDevice builds the body from DeviceInfo.buildDeviceParams for the given activity
 * and runs the call on the io scheduler. It delivers the result on the main thread to an empty
 * ResponseCallback subclass. The caller gets no result, and the only handling is whatever
 * ResponseCallback does by default.
 */
package com.galvizo.familytime.network.api;

import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.network.basenetwork.BaseNetworkService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.lock.ServiceLock;
import com.galvizo.familytime.util.DeviceInfo;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.PUT;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceService extends BaseNetworkService {

    /**
     * Volatile for the double-checked locking in getInstance, which locks on the shared
     * ServiceLock class.
     */
    private static volatile DeviceService mInstance;

    /**
     * 单例获取
     */
    public static DeviceService getInstance() {
        if (mInstance == null) {
            synchronized (ServiceLock.class) {
                if (mInstance == null) {
                    mInstance = new DeviceService();
                }
            }
        }
        return mInstance;
    }

    private DeviceService() {
    }

    public DeviceApi api = createApi(DeviceApi.class);

    public void updateDevice(BaseActivity baseActivity) {
        api.updateDevice(DeviceInfo.buildDeviceParams(baseActivity))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<ResponseBody>, Response<ResponseBody>>() {
                    @Override
                    public Response<ResponseBody> call(Response<ResponseBody> response) {
                        // Identity step; the response passes through unchanged.
                        return response;
                    }
                })
                .subscribe(new ResponseCallback<Response<ResponseBody>>() {
                });
    }

    public interface DeviceApi {
        @PUT("devices")
        Observable<Response<ResponseBody>> updateDevice(@Body HashMap<String, Object> param);
    }
}
