/*
 * Handles sign-in. It checks whether an account exists, requests an SMS captcha, gets tokens by
 * phone code, WeChat credentials or refresh token, and binds a phone or WeChat account. All token
 * requests go to the same auth/token endpoint. The body's type field picks the method, and the
 * other two keys depend on that type. Each call runs on the io scheduler and delivers on the
 * Android main thread. Some methods turn the outcome into callback calls and toasts, while
 * loginWithType and bindAccount pass the raw Response to the caller's ResponseCallback. The
 * singleton here locks on LoginService.class rather than ServiceLock.
 */
package com.galvizo.familytime.network.api;

import com.galvizo.familytime.callback.IsExistCallback;
import com.galvizo.familytime.callback.LoginCallback;
import com.galvizo.familytime.callback.LoginResponseCallback;
import com.galvizo.familytime.network.basenetwork.BaseNetworkService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.responsebean.IsExistResponse;
import com.galvizo.familytime.network.responsebean.LoginResponse;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.LogUtils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginService extends BaseNetworkService{

    private static volatile LoginService mInstance;

    public static String TYPE_LOGIN = "login";
    public static String TYPE_BINDING = "binding";

    /**
     * The phone, wechat and refresh_token values are what the methods below put into the type
     * field of token and bind requests.
     */
    public static String TYPE_PHONE = "phone";
    public static String TYPE_WECHAT = "wechat";

    public static String TYPE_REFRESH_TOKEN = "refresh_token";

    /**
     * 单例获取
     */
    public static LoginService getInstance() {
        if (mInstance == null) {
            synchronized (LoginService.class) {
                if (mInstance == null) {
                    mInstance = new LoginService();
                }
            }
        }
        return mInstance;
    }

    private LoginService() {
    }

    public LoginApi api = createApi(LoginApi.class);

    /**
     * Sends only the type. On success the body goes to onResult; a failed status shows a toast
     * instead. onError is not overridden, so transport errors go to ResponseCallback's own
     * onError.
     */
    public void checkAccountExists(String type, final IsExistCallback loginCallback){
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", type);
        api.checkAccountExists(param)
                .map(new Func1<Response<IsExistResponse>, Response<IsExistResponse>>() {
                    @Override
                    public Response<IsExistResponse> call(Response<IsExistResponse> isExistResponseResponse) {
                        return isExistResponseResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Response<IsExistResponse>>() {
                    public void handleResponse(Response<IsExistResponse> response) {
                        if (response.isSuccessful()) {
                            loginCallback.onResult(response.body());
                        } else {
                            CommonUtils.showToast("微信登录失败");
                        }

                    }

                    @Override
                    public void onNext(Response<IsExistResponse> response) {
                        handleResponse(response);
                    }
                });
    }

    /**
     * The caller gets no result back. The map step runs after observeOn, so its toasts are shown
     * from the main thread.
     */
    public void sendCaptcha(String action, String mobile) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("action", action);
        param.put("mobile", mobile);
        api.sendCaptcha(param)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<ResponseBody>, Response<ResponseBody>>() {
                    @Override
                    public Response<ResponseBody> call(Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            // A 429 status gets its own rate-limit message. Any other failed
                            // status shows the code in front of a fixed message; for example, a
                            // 503 shows 503 followed by that text.
                            if (response.code() == 429) {
                                CommonUtils.showToast("您获取验证码过于频繁，请稍后再试");
                            } else {
                                CommonUtils.showToast(response.code() + "请联系工作人员");
                            }

                        }

                        return response;
                    }
                })
                .subscribe(new ResponseCallback());
    }

    /**
     * code is the SMS code the user received.
     */
    public void loginByPhone(String phone, String code, final LoginCallback loginCallback) {
        // type is fixed to phone, and the code is sent as given next to the mobile number.
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", TYPE_PHONE);
        param.put("mobile", phone);
        param.put("code", code);

        api.requestToken(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Response<LoginResponse>>() {
                    public void handleResponse(Response<LoginResponse> response) {
                        if (response.isSuccessful()) {
                            loginCallback.onLoginSuccess(response.body());

                        } else {
                            // onLoginFailed fires first for every failed status. Only 422, 401 and
                            // 500 also show a toast; other codes show nothing.
                            loginCallback.onLoginFailed();
                            switch (response.code()) {
                                case 422:
                                    CommonUtils.showToast("验证码错误");
                                    break;

                                case 401:
                                    CommonUtils.showToast("登录信息已失效，请重新登录");
                                    break;

                                case 500:
                                    CommonUtils.showToast("获取验证码失败");
                                    break;
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error reports failure but shows no toast.
                        loginCallback.onLoginFailed();
                    }

                    @Override
                    public void onNext(Response<LoginResponse> response) {
                        handleResponse(response);
                    }
                });
    }

    /**
     * Same endpoint as loginByPhone, with openid and wx_token in place of mobile and code.
     */
    public void loginByWechat(String openid, String wxToken, final LoginResponseCallback loginCallback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", TYPE_WECHAT);
        param.put("openid", openid);
        param.put("wx_token", wxToken);
        LogUtils.log("login");

        api.requestToken(param)
                .map(new Func1<Response<LoginResponse>, Response<LoginResponse>>() {
                    @Override
                    public Response<LoginResponse> call(Response<LoginResponse> loginResponseResponse) {
                        // This map sits above subscribeOn, so the status code is logged on the io
                        // thread before delivery.
                        LogUtils.log(loginResponseResponse.code());
                        return loginResponseResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Response<LoginResponse>>() {
                    // On a failed status only a toast is shown, and loginCallback is not told.
                    // Transport errors go to ResponseCallback's own onError.
                    public void handleResponse(Response<LoginResponse> response) {
                        if (response.isSuccessful()) {
                            loginCallback.onLogin(response.body());
                        } else {
                            CommonUtils.showToast("微信登录失败");
                        }

                    }

                    @Override
                    public void onNext(Response<LoginResponse> response) {
                        handleResponse(response);
                    }
                });
    }

    /**
     * param1 and param2 mean different things per type: mobile and code, openid and wx_token, or
     * access_token and refresh_token. An unknown type sends an empty body with no type field. A
     * null type throws before any request is made.
     */
    public void loginWithType(String type, String param1, String param2, ResponseCallback<Response<LoginResponse>> callback) {
        HashMap<String, Object> param = new HashMap<>();

        if (type.equals(TYPE_PHONE)) {
            param.put("type", TYPE_PHONE);
            param.put("mobile", param1);
            param.put("code", param2);

        } else if (type.equals(TYPE_WECHAT)) {
            param.put("type", TYPE_WECHAT);
            param.put("openid", param1);
            param.put("wx_token", param2);

        } else if (type.equals(TYPE_REFRESH_TOKEN)) {
            param.put("type", TYPE_REFRESH_TOKEN);
            param.put("access_token", param1);
            param.put("refresh_token", param2);
        }

        LogUtils.log("login");


        api.requestToken(param)
                .map(new Func1<Response<LoginResponse>, Response<LoginResponse>>() {
                    @Override
                    public Response<LoginResponse> call(Response<LoginResponse> loginResponseResponse) {
                        // Runs on the io thread, because subscribeOn comes after this map.
                        LogUtils.log(loginResponseResponse.code());
                        return loginResponseResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Maps phone and wechat the same way loginWithType does. Any other type, refresh_token
     * included, sends an empty body to auth/bind.
     */
    public void bindAccount(String type, String param1, String param2, ResponseCallback<Response<ResponseBody>> callback) {
        HashMap<String, Object> param = new HashMap<>();
        if (type.equals(TYPE_PHONE)) {
            param.put("type", TYPE_PHONE);
            param.put("mobile", param1);
            param.put("code", param2);

        } else if (type.equals(TYPE_WECHAT)) {
            param.put("type", TYPE_WECHAT);
            param.put("openid", param1);
            param.put("wx_token", param2);
        }

        api.bindAccount(param)
                .map(new Func1<Response<ResponseBody>, Response<ResponseBody>>() {
                    @Override
                    public Response<ResponseBody> call(Response<ResponseBody> response) {
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }



    /**
     * Retrofit endpoints for login, binding and captcha
     */
    public interface LoginApi {
        @POST("auth/token")
        Observable<Response<LoginResponse>> requestToken(@Body HashMap<String, Object> param);

        @POST("auth/bind")
        Observable<Response<ResponseBody>> bindAccount(@Body HashMap<String, Object> param);

        @POST("auth/exits")
        Observable<Response<IsExistResponse>> checkAccountExists(@Body HashMap<String, Object> param);

        @POST("captcha/send")
        Observable<Response<ResponseBody>> sendCaptcha(@Body HashMap<String, Object> param);

    }
}
