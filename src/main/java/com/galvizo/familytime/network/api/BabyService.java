/*
 * Wraps the baby endpoints behind a lazily created singleton. fetchBaby, addBaby and updateBaby
 * each send one Retrofit request. On a successful response each writes the returned baby to
 * BabyDao, then hands the raw Response to the caller's ResponseCallback on the Android main
 * thread. fetchBaby also stores the baby's id in shared preferences in the USER_INFO file.
 * Requests run on the RxJava io scheduler. Because each map step sits above subscribeOn, those
 * local writes also run on the io thread, not on the UI thread.
 */
package com.galvizo.familytime.network.api;

import com.galvizo.familytime.base.App;
import com.galvizo.familytime.db.BabyDao;
import com.galvizo.familytime.network.basenetwork.BaseNetworkService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.lock.ServiceLock;
import com.galvizo.familytime.network.responsebean.BabyResponse;
import com.galvizo.familytime.util.SpUtils;

import java.util.HashMap;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BabyService extends BaseNetworkService{

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built object. The lock
     * is the ServiceLock class object, which DeviceService, EventService and QiniuTokenService
     * also use.
     */
    private static volatile BabyService mInstance;


    /**
     * 单例获取
     */
    public static BabyService getInstance() {
        if (mInstance == null) {
            synchronized (ServiceLock.class) {
                if (mInstance == null) {
                    mInstance = new BabyService();
                }
            }
        }
        return mInstance;
    }

    private BabyService() {
    }

    /**
     * Initialized as part of construction, so createApi runs once per service object, which means
     * once for the singleton.
     */
    public BabyApi api = createApi(BabyApi.class);

    public void fetchBaby(final ResponseCallback<Response<BabyResponse>> callback) {
        api.getBabyDetail()
                .map(new Func1<Response<BabyResponse>, Response<BabyResponse>>() {
                    @Override
                    public Response<BabyResponse> call(Response<BabyResponse> response) {
                        if (response.isSuccessful()) {
                            // Only a successful response gets here. The id is stored under
                            // baby_id_key before the Dao save, and both finish before the callback
                            // sees the response.
                            SpUtils.putInt(App.getAppContext(), "USER_INFO", "baby_id_key", response.body().getId());
                            BabyDao.saveBaby(response.body());
                        }
                        // Error statuses pass through unchanged, so the caller's callback decides
                        // how to report them.
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public void addBaby(String name, String role, String birthday, String gender, final ResponseCallback<Response<BabyResponse>> callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("name", name);
        // Any role other than the exact string 爸爸 is sent as mother. A null role throws
        // NullPointerException here, before any request is made.
        if (role.equals("爸爸")) {
            param.put("role", "father");
        } else {
            param.put("role", "mother");
        }
        param.put("birthday", birthday);
        // In the same way, any gender other than 男 is sent as f.
        if (gender.equals("男")) {
            param.put("gender", "m");
        } else {
            param.put("gender", "f");
        }

        api.addBaby(param)
                .map(new Func1<Response<BabyResponse>, Response<BabyResponse>>() {
                    @Override
                    public Response<BabyResponse> call(Response<BabyResponse> response) {
                        if (response.isSuccessful()) {
                            BabyDao.saveBaby(response.body());
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public void updateBaby(String id, String name, String role, String birthday, String gender, final ResponseCallback<Response<BabyResponse>> callback) {
        HashMap<String, Object> param = new HashMap<>();
        // The id is sent twice: in the body as baby_id and in the URL path of the PATCH.
        param.put("baby_id", id);
        param.put("name", name);
        if (role.equals("爸爸")) {
            param.put("role", "father");
        } else {
            param.put("role", "mother");
        }
        param.put("birthday", birthday);
        if (gender.equals("男")) {
            param.put("gender", "m");
        } else {
            param.put("gender", "f");
        }

        api.updateBaby(id, param)
                .map(new Func1<Response<BabyResponse>, Response<BabyResponse>>() {
                    @Override
                    public Response<BabyResponse> call(Response<BabyResponse> response) {
                        if (response.isSuccessful()) {
                            BabyDao.saveBaby(response.body());
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }


    /**
     * Retrofit endpoints for baby data
     */
    public interface BabyApi {
        @GET("baby/detail")
        Observable<Response<BabyResponse>> getBabyDetail();

        @POST("baby/add")
        Observable<Response<BabyResponse>> addBaby(@Body HashMap<String, Object> param);

        /**
         * The {baby_id} placeholder is filled from the id argument.
         */
        @PATCH("baby/update/{baby_id}")
        Observable<Response<BabyResponse>> updateBaby(@Path("baby_id") String id, @Body HashMap<String, Object> param);

    }
}
