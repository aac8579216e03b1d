/*
 * Wraps the user endpoints: rank list, profile, user detail, score list and profile update. Each
 * public method takes a call from the nested UserApi, subscribes on the IO scheduler and observes
 * on the Android main thread, so callbacks run on the UI thread. A 2xx response passes its body to
 * the callback's success method; a non-2xx status or a thrown error calls its failure method
 * instead. A single lazily created instance, created under a lock on ServiceLock.class, holds the
 * Retrofit proxy shared by all calls.
 */
package com.galvizo.familytime.network.api;

import com.galvizo.familytime.network.basenetwork.BaseNetworkService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.lock.ServiceLock;
import com.galvizo.familytime.network.callback.RankListCallback;
import com.galvizo.familytime.network.callback.ScoreListCallback;
import com.galvizo.familytime.network.callback.UserInfoCallback;
import com.galvizo.familytime.network.callback.UserInfoListener;
import com.galvizo.familytime.network.callback.UserInfoResultCallback;
import com.galvizo.familytime.network.responsebean.RankResponse;
import com.galvizo.familytime.network.responsebean.ScoreResponse;
import com.galvizo.familytime.network.responsebean.UserInfoResponse;
import com.galvizo.familytime.util.LogUtils;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserService extends BaseNetworkService {
  /**
   * volatile so the unlocked first null test in getInstance never sees a partly built instance.
   */
  private static volatile UserService instance;
  /**
   * Created with the single instance and reused for every request made through this service.
   */
  public UserApi api = super.createApi(UserApi.class);


  private UserService() {
  }

  public static UserService getInstance() {
    if (instance == null) {
      // The monitor is ServiceLock.class, the same one VersionService.getInstance locks, so
      // first-time creation of the two services is serialized; the inner null test prevents a
      // second instance.
      synchronized (ServiceLock.class) {
        if (instance == null) {
          instance = new UserService();
        }
      }
    }
    return instance;
  }


  /**
   * last_week and page are passed through unchanged as query parameters: (1, 2) requests
   * user/rank?last_week=1&page=2. No range check is made here.
   */
  public void getRankList(int last_week, int page, final RankListCallback callback) {
    Observable<Response<List<RankResponse>>> observable = api.getRankList(last_week, page)
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
    observable.subscribe(new ResponseCallback<Response<List<RankResponse>>>() {
      public void handleResponse(Response<List<RankResponse>> response) {
        if (response.isSuccessful()) {
          callback.onRankLoaded(response.body());
        } else {
          callback.onLoadFailed();
        }
      }

      @Override
      public void onError(Throwable e) {
        // Logging on transport errors happens only in getRankList and getScoreList; the other
        // methods here report the failure without logging.
        LogUtils.log(e.getMessage());
        callback.onLoadFailed();
      }

      @Override
      public void onNext(Response<List<RankResponse>> response) {
        handleResponse(response);
      }
    });
  }

  /**
   * Reads user/profile, while getUserDetail reads user/detail; both yield a UserInfoResponse but
   * report to different callback types.
   */
  public void getProfile(final UserInfoCallback callback) {
    Observable<Response<UserInfoResponse>> observable = api.getProfile()
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
    observable.subscribe(new ResponseCallback<Response<UserInfoResponse>>() {
      public void handleResponse(Response<UserInfoResponse> response) {
        if (response.isSuccessful()) {
          callback.onUserInfoLoaded(response.body());
        } else {
          callback.onLoadFailed();
        }
      }

      @Override
      public void onError(Throwable e) {
        callback.onLoadFailed();
      }

      @Override
      public void onNext(Response<UserInfoResponse> response) {
        handleResponse(response);
      }
    });


  }

  /**
   * Same flow as the other loaders, but this callback's failure method is onLoadFailure rather
   * than onLoadFailed.
   */
  public void getScoreList(final ScoreListCallback callback) {

    Observable<Response<List<ScoreResponse>>> observable = api.getScoreList()
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
    observable.subscribe(new ResponseCallback<Response<List<ScoreResponse>>>() {
      public void handleResponse(Response<List<ScoreResponse>> response) {
        if (response.isSuccessful()) {
          callback.onScoresLoaded(response.body());
        } else {
          callback.onLoadFailure();
        }
      }

      @Override
      public void onError(Throwable e) {
        LogUtils.log(e.getMessage());
        callback.onLoadFailure();
      }

      @Override
      public void onNext(Response<List<ScoreResponse>> response) {
        handleResponse(response);
      }
    });


  }

  /**
   * Reports through UserInfoListener.onUserInfo on a 2xx status, otherwise onLoadFailed, whether
   * the status was bad or the call threw.
   */
  public void getUserDetail(final UserInfoListener callback) {
    Observable<Response<UserInfoResponse>> observable = api.getUserDetail()
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
    observable.subscribe(new ResponseCallback<Response<UserInfoResponse>>() {
      public void handleResponse(Response<UserInfoResponse> response) {
        if (response.isSuccessful()) {
          callback.onUserInfo(response.body());
        } else {
          callback.onLoadFailed();
        }
      }

      @Override
      public void onError(Throwable e) {
        callback.onLoadFailed();
      }

      @Override
      public void onNext(Response<UserInfoResponse> response) {
        handleResponse(response);
      }
    });
  }

  /**
   * PATCHes member as the request body to user/update; the user info returned by the server goes
   * to onSuccess, any failure to onFailed.
   */
  public void updateUser(Map<String, Object> member, final UserInfoResultCallback callback) {
    Observable<Response<UserInfoResponse>> observable = api.updateUser(member)
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
    observable.subscribe(new ResponseCallback<Response<UserInfoResponse>>() {
      public void handleResponse(Response<UserInfoResponse> response) {
        if (response.isSuccessful()) {
          callback.onSuccess(response.body());
        } else {
          callback.onFailed();
        }
      }

      @Override
      public void onError(Throwable e) {
        callback.onFailed();
      }

      @Override
      public void onNext(Response<UserInfoResponse> response) {
        handleResponse(response);
      }
    });
  }

  /**
   * Paths are relative; each method returns an Observable that issues its request on subscription.
   */
  public interface UserApi {


    @GET("user/detail")
    Observable<Response<UserInfoResponse>> getUserDetail();

    @GET("user/rank")
    Observable<Response<List<RankResponse>>> getRankList(@Query("last_week") int last_week
      , @Query("page") int page);

    @PATCH("user/update")
    Observable<Response<UserInfoResponse>> updateUser(
      @Body Map<String, Object> user);

    @GET("user/scorelist")
    Observable<Response<List<ScoreResponse>>> getScoreList();

    @GET("user/profile")
    Observable<Response<UserInfoResponse>> getProfile();
  }
}
