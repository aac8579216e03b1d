package com.galvizo.familytime.network.basenetwork;

import android.content.Context;
import android.text.TextUtils;

import com.galvizo.familytime.base.App;
import com.galvizo.familytime.network.errorinfo.RetrofitClient;
import com.galvizo.familytime.network.responsebean.LoginResponse;
import com.galvizo.familytime.util.LoginManager;
import com.galvizo.familytime.util.SpUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

/**
 * Parent of the services. createApi builds a Retrofit proxy on RetrofitClient's settings whose
 * client sends the current access token with every request.
 */
public class BaseNetworkService {

    /**
     * The token is read again for each request, so a login saved after the proxy was built is
     * used from the next request on.
     */
    protected <T> T createApi(Class<T> service) {
        Retrofit retrofit = RetrofitClient.getRetrofit();
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String token = getAccessToken();
                        if (!TextUtils.isEmpty(token)) {
                            request = request.newBuilder()
                                    .header("Authorization", "Bearer " + token)
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        return retrofit.newBuilder().client(client).build().create(service);
    }

    /**
     * The saved login's token, or the temp login's while no login is saved. Null or "" when
     * there is neither, and then no Authorization header is sent.
     */
    private static String getAccessToken() {
        LoginResponse info = LoginManager.getLoginInfo();
        if (info != null && !TextUtils.isEmpty(info.getAccess_token())) {
            return info.getAccess_token();
        }
        Context context = App.getAppContext();
        if (context == null) {
            return null;
        }
        return SpUtils.getString(context, "family.temp", "temp_assess_token");
    }
}
