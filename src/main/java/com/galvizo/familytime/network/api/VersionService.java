/*
 * Asks the server whether the Android app needs an update and, depending on the answer, shows a
 * blocking or an optional upgrade dialog that can start an APK download. checkVersion calls
 * requestVersion, which sends the OS and installed version to versions/latest off the main thread
 * and delivers the reply on it. The callback compares the installed version with the minimum and
 * newest versions in the reply through compareVersions and picks a dialog. The singleton uses
 * ServiceLock.class as its creation lock, shared with UserService.
 */
package com.galvizo.familytime.network.api;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.network.basenetwork.BaseNetworkService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.lock.ServiceLock;
import com.galvizo.familytime.network.download.apk.ApkDownloader;
import com.galvizo.familytime.network.responsebean.VersionResponse;
import com.galvizo.familytime.util.DeviceInfo;
import com.galvizo.familytime.util.LogUtils;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.widget.DialogHelper;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VersionService extends BaseNetworkService {
  private static volatile VersionService instance;
  /**
   * Retrofit proxy created with the single instance; requestVersion is its only user here.
   */
  public VersionApi api = super.createApi(VersionApi.class);


  private VersionService() {
  }

  /**
   * Double-checked locking on ServiceLock.class; the second null test inside the lock keeps two
   * racing threads from building two instances.
   */
  public static VersionService getInstance() {
    if (instance == null) {
      synchronized (ServiceLock.class) {
        if (instance == null) {
          instance = new VersionService();
        }
      }
    }
    return instance;
  }

  /**
   * The activity supplies the installed version, inflates the dialogs and shows a non-2xx response
   * via showError. Only onNext is overridden, so thrown errors are left to ResponseCallback.
   */
  public static void checkVersion(final BaseActivity activity) {
    getInstance().requestVersion(activity, new ResponseCallback<Response<VersionResponse>>() {
      public void handleResponse(Response<VersionResponse> response) {

        if (response.isSuccessful()) {
          String url;
          String file_name;

          // Versions are compared segment by segment, each segment as a number
          String lowest_version = response.body().getVersion().getForce_app_version();
          String app_current_version = DeviceInfo.getAppVersion(activity);
          String the_newest_version = response.body().getVersion().getApp_version();
          String upgrade = response.body().getUpgrade();

          // For "yes", a version at or below the minimum forces, one strictly between minimum and
          // newest offers a choice, anything else only logs. With minimum 1.2 and newest 1.5:
          // 1.2.0 equals 1.2 and forces, 1.3 offers the choice, and 1.5 only logs.
          if (upgrade.equals("yes")) {
            url = response.body().getVersion().getUrl();
            // Splits at the last slash: "a/b/app.apk" gives base "a/b/" and file "app.apk".
            // Without a slash the index is -1, so the base is empty and the file name is the whole
            // URL.
            int index = url.lastIndexOf("/");
            String base_url = url.substring(0, index + 1);
            file_name = url.substring(index + 1);
            if (compareVersions(app_current_version, lowest_version) <= 0) {
              showForceUpgradeDialog(activity, base_url, file_name, response.body());
            } else if (compareVersions(lowest_version, app_current_version) < 0
              && compareVersions(app_current_version, the_newest_version) < 0) {
              showChooseUpgradeDialog(activity, base_url, file_name, response.body());
            } else {
              LogUtils.log("the version is newest");
            }
          } else if (upgrade.equals("force")) {
            // For "force", any installed version older than the newest gets the blocking dialog;
            // the minimum version is not consulted.
            url = response.body().getVersion().getUrl();
            int index = url.lastIndexOf("/");
            String base_url = url.substring(0, index + 1);
            file_name = url.substring(index + 1);
            if (compareVersions(app_current_version, the_newest_version) < 0) {
              showForceUpgradeDialog(activity, base_url, file_name, response.body());
            } else {
              LogUtils.log("the version is newest");
            }
          } else if (upgrade.equals("no")) {
            // Any upgrade value other than "yes", "force" or "no" matches no branch, and no dialog
            // is shown.
            LogUtils.log("upgrade is no");
          }

        } else {
          activity.showError(response);
        }


      }

      @Override
      public void onNext(Response<VersionResponse> response) {
        handleResponse(response);
      }
    });
  }


  /**
   * Negative, zero or positive as version a is older than, the same as or newer than b: "1.2.10"
   * is newer than "1.2.9", and "1.1" than "1.0.5". A missing segment counts as 0.
   */
  private static int compareVersions(String a, String b) {
    // Splits on literal dots; every segment must parse as an int, or Integer.parseInt throws
    // NumberFormatException.
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    // Runs to the longer length, padding the shorter one with 0: "1.0" against "1.0.0" compares
    // 1=1, 0=0, 0=0 and returns 0.
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0,
        i < y.length ? Integer.parseInt(y[i]) : 0);
      if (d != 0) {
        return d;
      }
    }
    return 0;
  }

  /**
   * The close button dismisses and also calls BaseActivity.finishAll(), unlike the optional
   * dialog's close, which only dismisses; the upgrade button dismisses and starts the download.
   */
  private static void showForceUpgradeDialog(final BaseActivity activity, String url,
                                             String file_name, VersionResponse response) {
    final DialogHelper dialog = new DialogHelper(activity);
    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_force_upgrade, null);
    view.findViewById(R.id.force_upgrade_now).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        ApkDownloader.download(activity, url, file_name);
      }
    });
    view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        BaseActivity.finishAll();
      }
    });
    TextView desc = (TextView) view.findViewById(R.id.force_upgrade_desc);
    desc.setText(response.getVersion().getIntro());
    dialog.setContentView(view);
    dialog.show();
  }

  /**
   * "Next" and close both just dismiss; only the upgrade button starts a download.
   */
  private static void showChooseUpgradeDialog(final BaseActivity activity, final String url,
                                              final String file_name, VersionResponse response) {
    final DialogHelper dialog = new DialogHelper(activity);
    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_upgrade, null);
    view.findViewById(R.id.choose_upgrade_next).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    view.findViewById(R.id.choose_upgrade_up).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // Any exception from starting the download is caught and shown as a toast, so the click
        // never propagates it.
        try {
          ApkDownloader.download(activity, url, file_name);
        } catch (Exception e) {
          CommonUtils.showToast("下载地址错误，请联系管理员");
        }
      }
    });
    view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    // The title and intro text shown come straight from the server's version record.
    TextView title = (TextView) view.findViewById(R.id.choose_upgrade_title);
    title.setText(response.getVersion().getTitle());
    TextView desc = (TextView) view.findViewById(R.id.choose_upgrade_desc);
    desc.setText(response.getVersion().getIntro());
    dialog.setContentView(view);
    dialog.show();
  }

  /**
   * Logs the installed version, then sends it with os "android" as query parameters; the
   * subscriber receives the Response on the main thread.
   */
  public void requestVersion(BaseActivity activity, ResponseCallback<Response<VersionResponse>> callback) {
    LogUtils.log(DeviceInfo.getAppVersion(activity));
    api
      .getLatestVersion("android", DeviceInfo.getAppVersion(activity))
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .map(new Func1<Response<VersionResponse>, Response<VersionResponse>>() {
        @Override
        public Response<VersionResponse> call(Response<VersionResponse> response) {
          return response;
        }
      })
      .subscribe(callback);
  }

  /**
   * One GET with two query parameters; the request is made only when the returned Observable is
   * subscribed.
   */
  public interface VersionApi {
    @GET("versions/latest")
    Observable<Response<VersionResponse>> getLatestVersion(@Query("os") String os,
                                                           @Query("current_version")
                                                           String current_version);
  }

}
