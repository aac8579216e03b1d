/*
 * Uploads a local image as the user's avatar in three chained asynchronous steps: fetch an upload
 * token, push the file to cloud storage with that token, then send the resulting URL to the user
 * service. Each step starts only inside the previous step's success callback, so the caller hears
 * back only after the profile update finishes. A failed token request, token fetch error or failed
 * upload ends with a toast, and the caller's callback is not invoked.
 */
package com.galvizo.familytime.util;

import com.galvizo.familytime.base.App;
import com.galvizo.familytime.network.api.QiniuTokenService;
import com.galvizo.familytime.network.api.UserService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.callback.UserInfoResultCallback;
import com.galvizo.familytime.network.responsebean.QNToken;
import com.galvizo.familytime.network.responsebean.UserInfoResponse;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;

public class AvatarUploader {
    /**
     * Joined with the storage key from the upload response to form the avatar URL sent to the
     * server. The system property familytime.cdn points it at another store.
     */
    private static String avatarBaseUrl = System.getProperty("familytime.cdn", "http://cdn.example/");

    /**
     * filePath is handed to the upload manager as given, and callback receives either the updated
     * user info or onFailed, both coming from the profile update alone.
     */
    public static void uploadAvatar(final String filePath, final UserInfoResultCallback callback) {
        QiniuTokenService.getInstance().fetchUploadToken(new ResponseCallback<Response<QNToken>>() {
            @Override
            public void onNext(Response<QNToken> response) {
                if (response.isSuccessful()) {
                    UploadManager uploadManager = new UploadManager();
                    // A null key leaves the stored name to the storage side, which is why the key
                    // is read back from the response; the trailing null passes no upload options.
                    uploadManager.put(filePath, null, response.body().getToken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
                            try {
                                if (responseInfo.isOK() && response != null) {
                                    // Only a stored upload's response names the file by its "key".
                                    String avatar_key = response.optString("key");
                                    Map<String, Object> params = new HashMap<>();
                                    // optString yields an empty string when the key is missing, so
                                    // the URL is then the base alone; for example, key abc gives
                                    // the base followed by abc.
                                    params.put("avatar", avatarBaseUrl + avatar_key);
                                    UserService.getInstance().updateUser(params, new UserInfoResultCallback() {
                                        @Override
                                        public void onSuccess(UserInfoResponse userInfo) {
                                            AnalyticsHelper.trackPage(App.getAppContext(), "me_edit_head");
                                            callback.onSuccess(userInfo);
                                        }

                                        @Override
                                        public void onFailed() {
                                            callback.onFailed();
                                        }
                                    });
                                } else {
                                    CommonUtils.showToast("上传头像失败,云存储返回错误");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                } else {
                    CommonUtils.showToast("上传头像失败");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CommonUtils.showToast("上传头像错误");
            }
        });
    }
}
