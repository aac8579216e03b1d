/*
 * Base for every screen: it wires a shared header bar from the layout, tracks live activities in a
 * static list for back-press and exit handling, and carries the WeChat login chain. onComplete
 * sends the ShareSDK user id and token to loginByWechat, and onLogin stores a temporary login and
 * checks the account. onResult then either restores the session and fetches the baby or opens
 * BindPhoneActivity, and babyCallback opens HomeActivity or CreateBabyActivity.
 */
package com.galvizo.familytime.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.galvizo.familytime.R;
import com.galvizo.familytime.activity.BindPhoneActivity;
import com.galvizo.familytime.activity.CreateBabyActivity;
import com.galvizo.familytime.activity.HomeActivity;
import com.galvizo.familytime.callback.IsExistCallback;
import com.galvizo.familytime.callback.LoginResponseCallback;
import com.galvizo.familytime.network.api.BabyService;
import com.galvizo.familytime.network.api.LoginService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.errorinfo.ErrorInfoParser;
import com.galvizo.familytime.network.responsebean.BabyResponse;
import com.galvizo.familytime.network.responsebean.IsExistResponse;
import com.galvizo.familytime.network.responsebean.LoginResponse;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.LoginManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, PlatformActionListener, IsExistCallback, LoginResponseCallback {

    /**
     * Live activities in creation order, added in onCreate and removed in onDestroy; onBackPressed
     * reads its size to tell whether this screen is the last one.
     */
    private static List<BaseActivity> activityStack = new ArrayList<>();
    /**
     * Set on each onResume; being weak, it lets a destroyed activity be collected, so getCurrent
     * can return null.
     */
    private static WeakReference<BaseActivity> currentActivity;
    private static int exitIntervalMillis = 2000;
    protected abstract int getLayoutId();
    protected abstract void initViews();
    public View header;
    public RelativeLayout headerBack;
    public RelativeLayout headerSetting;
    public TextView headerTitle;
    public TextView headerDelete;
    public TextView headerShare;
    public TextView rightText;
    public ImageView settingIcon;
    private long lastBackPressTime = 0;

    /**
     * Set from the PUSH_INTENT extra; it hides the back button, and back on a lone non-Home screen
     * then opens HomeActivity.
     */
    public boolean launchedFromPush = false;

    /**
     * A null intent keeps the previous flag, and an intent without the extra resets it to false;
     * the back button is only hidden here, never shown again.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            launchedFromPush = intent.getBooleanExtra("PUSH_INTENT", false);
        }
        if (launchedFromPush) {
            headerBack.setVisibility(View.GONE);
        }
    }

    public static void finishOthers(BaseActivity thisB) {
        for (BaseActivity a : activityStack) {
            if (a != thisB) {
                a.exitApp();
            }
        }
    }

    public static BaseActivity getCurrent() {
        if(currentActivity == null || currentActivity.get() == null)
            return null;
        else
            return currentActivity.get();
    }

    public static void finishAll() {
        Iterator<BaseActivity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            iterator.next().exitApp();
            iterator.remove();
        }
    }

    /**
     * The first argument only serves as the Intent's context; the start and its animation run on
     * this instance.
     */
    public void navigate(BaseActivity activity, Class aimActivityClass){
        Intent intent = new Intent(activity, aimActivityClass);
        startActivity(intent);
    }

    /**
     * For HTTP 422 the toast shows the first entry of the parsed errors list, which must be
     * non-empty; any other code shows the single message from parseErrorInfo.
     */
    public void showError(Response response){
        if (response.code() == 422) {
            String errorMessage = ErrorInfoParser.parseErrorInfo422(response).getErrors().get(0).getMessage();
            CommonUtils.showToast(errorMessage);
        } else {
            String errorMessage = ErrorInfoParser.parseErrorInfo(response).getMessage();
            CommonUtils.showToast(errorMessage);
        }
    }

    @Override
    public void onResult(final IsExistResponse res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(res.is_exit()){
                    LoginManager.restoreSession(getCurrent());
                    BabyService.getInstance().fetchBaby(babyCallback);
                }else{
                    Intent intent = new Intent(getCurrent(), BindPhoneActivity.class);
                    intent.putExtra("type", "bind");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * A successful reply with no body or an empty birthday leads to CreateBabyActivity, and one
     * with a birthday leads to HomeActivity; a failed reply also leads to CreateBabyActivity, then
     * shows the server's error toast.
     */
    ResponseCallback<Response<BabyResponse>> babyCallback = new ResponseCallback<Response<BabyResponse>>() {
        public void onResponse(Response<BabyResponse> response) {
            if (response.isSuccessful()) {
                if (response.body() == null || TextUtils.isEmpty(response.body().getBirthday())) {
                    navigate(getCurrent(), CreateBabyActivity.class);
                } else {
                    navigate(getCurrent(),HomeActivity.class);
                }
            } else {
                navigate(getCurrent(), CreateBabyActivity.class);
                showError(response);
            }
        }

        @Override
        public void onNext(Response<BabyResponse> babyResponseResponse) {
            onResponse(babyResponseResponse);
        }
    };

    public void setRightVisible(boolean visible) {
    }


    public void setHeaderVisible(boolean visible) {
        if (visible) {
            header.setVisibility(View.VISIBLE);

        } else {
            header.setVisibility(View.GONE);
        }
    }

    public void setBackVisible(boolean visible) {
        if (visible) {
            headerBack.setVisibility(View.VISIBLE);
        } else {
            headerBack.setVisibility(View.GONE);
        }
    }

    public void setHeaderTitle(int title) {

        headerTitle.setText(title);
    }

    public void setHeaderTitle(String title) {

        headerTitle.setText(title);
    }

    public void setRightText(String name) {
        rightText.setText(name);
    }


    /**
     * Showing reveals both headerSetting and rightText; hiding only hides headerSetting and leaves
     * rightText as it was.
     */
    public void setSettingVisible(boolean visible) {
        if (visible) {
            headerSetting.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
        } else {
            headerSetting.setVisibility(View.GONE);
        }
    }

    public void finishSafely() {
        try {
            finishAll();
        } catch (Exception e) {
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.trans_pre_enter, R.anim.trans_next_exit);
    }

    /**
     * Calls super.finish, which skips the animated finish override, then System.exit(0) ends the
     * whole process, not just this activity.
     */
    public void exitApp() {
        super.finish();
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 shows the permission toast on API 23 and above, whatever resultCode is.
        if (requestCode == 10) {
            if (Build.VERSION.SDK_INT >= 23) {
                CommonUtils.showToast("抱歉没有弹窗权限！");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Four outcomes, tried in order. A lone non-Home screen opened from a push opens
        // HomeActivity and finishes. A press more than 2000 ms after the previous one, on Home or
        // on the only screen, shows the exit toast and records the time. Any other non-Home screen
        // with others below it just finishes. What remains, a second press inside the window,
        // closes the others and exits. Example on Home: a press at 10000 ms with lastBackPressTime
        // 0 toasts (10000 > 2000); a press at 11500 ms gives 1500, so it exits.
        if (activityStack.size() <= 1 && launchedFromPush && !(this instanceof HomeActivity)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else if (System.currentTimeMillis() - lastBackPressTime > exitIntervalMillis
                && (activityStack.size() <= 1 || this instanceof HomeActivity)) {
            CommonUtils.showToast(R.string.exit_msg);
            lastBackPressTime = System.currentTimeMillis();
        } else if (activityStack.size() > 1 && !(this instanceof HomeActivity)) {
            finish();
        } else {
            finishOthers(this);
            exitApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the activity joins activityStack first, setContentView precedes the
        // findViewById calls, and the header views are assigned before initViews so subclasses can
        // use them. Every subclass layout must contain all these ids, since the casts and
        // setOnClickListener calls run on whatever findViewById returns.
        super.onCreate(savedInstanceState);
        activityStack.add(this);
        setContentView(getLayoutId());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        header = findViewById(R.id.main_header);
        headerBack = (RelativeLayout) findViewById(R.id.main_header_iv_back);
        headerBack.setOnClickListener(this);

        headerSetting = (RelativeLayout) findViewById(R.id.main_header_iv_setting);
        headerSetting.setOnClickListener(this);

        headerTitle = (TextView) findViewById(R.id.main_header_content_tv);

        headerDelete = (TextView) findViewById(R.id.main_header_delete);
        headerShare = (TextView) findViewById(R.id.main_header_share);
        rightText = (TextView) findViewById(R.id.right_tv);
        rightText.setOnClickListener(this);
        settingIcon = (ImageView) findViewById(R.id.iv_setting);
        settingIcon.setOnClickListener(this);
        initViews();
        handleIntent(getIntent());
    }

    @Override
    public void onCancel(Platform platform, int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToast("授权已取消");
            }
        });
    }

    /**
     * The setting area, right text and setting icon are also wired to this listener, but here only
     * the back button does anything; the rest needs a subclass override of onClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_header_iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToast("微信登录成功");
                LoginService.getInstance().loginByWechat(platform.getDb().getUserId(), platform.getDb().getToken(), BaseActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStack.remove(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = new WeakReference<>(this);
    }

    @Override
    public void onError(final Platform platform, int i, Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToast("微信授权出错");
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.trans_next_enter, R.anim.trans_pre_exit);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.trans_next_enter, R.anim.trans_pre_exit);
    }

    @Override
    public void onLogin(LoginResponse loginResponse) {
        LoginManager.saveTempLogin(getCurrent(), loginResponse);
        LoginService.getInstance().checkAccountExists(LoginService.TYPE_PHONE, this);
    }
}
