/*
 * Drives a phone sign-in screen that, when started with the "type" extra "bind", binds a phone
 * number to the current account instead. The phone field's watcher reformats the number and
 * enables the code button. A Handler runs a 60-second countdown after a code is requested, and the
 * code field's watcher enables the submit button. Submitting calls LoginService with the number
 * (spaces removed) and the encoded code. Login results arrive through onLoginSuccess and bind
 * results through bindCallback; both then fetch the baby profile, and babyCallback picks the next
 * screen and closes this one.
 */
package com.galvizo.familytime.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.ApiUrls;
import com.galvizo.familytime.base.App;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.callback.LoginCallback;
import com.galvizo.familytime.network.api.BabyService;
import com.galvizo.familytime.network.api.LoginService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.responsebean.BabyResponse;
import com.galvizo.familytime.network.responsebean.LoginResponse;
import com.galvizo.familytime.util.AnalyticsHelper;
import com.galvizo.familytime.util.CodeEncoder;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.LoginManager;
import com.galvizo.familytime.util.LogUtils;
import com.galvizo.familytime.widget.loginphonenumber.PhoneNumberFormatter;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class BindPhoneActivity extends BaseActivity implements LoginCallback {

    private PhoneNumberFormatter phoneNumberFormatter;
    private EditText phoneNumberEdit;
    private EditText verificationCodeEdit;
    private Button loginButton;
    private Button countdownButton;
    private TextView protocolText;
    private TextView titleText;
    private TextView descText;

    /**
     * Set once in initViews from the launching intent. It picks the screen texts, the captcha type
     * sent with a code request, and whether submit binds or logs in.
     */
    private boolean isBindMode = false;

    /**
     * Seconds left on the code button. The value 60 also marks the idle state: the phone watcher
     * only re-enables the button while it equals 60, and both a new request and the end of a
     * countdown put it back there.
     */
    private int countdownSeconds = 60;
    /**
     * True while a countdown is running; the tick handler only schedules the next tick while it is
     * set.
     */
    private boolean isCounting = false;
    /**
     * Message code used for every countdown tick, so removeMessages can clear pending ticks before
     * a new countdown starts.
     */
    private int countdownMessageWhat = 0;
    /**
     * Each tick decrements first and then shows the result. For example, a request sets 60 and
     * sends one immediate tick, which shows 59. Later ticks about 999 ms apart show 58 down to 0.
     * The tick after 0 drops the value to -1, which restores the re-request label, re-enables the
     * button and resets the state to 60.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == countdownMessageWhat) {
                countdownSeconds--;
                if (countdownSeconds >= 0) {
                    countdownButton.setText(String.format(App.getAppContext().getString(R.string.count_down), "" + countdownSeconds));
                    if (isCounting) {
                        countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat, 999);
                    }
                } else {
                    countdownHandler.removeMessages(countdownMessageWhat);
                    countdownButton.setText(getString(R.string.reget_verification_code));
                    countdownButton.setEnabled(true);
                    isCounting = false;
                    countdownSeconds = 60;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_login;
    }

    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setTitle("");
        setBackVisible(true);
        header.setBackgroundColor(getResources().getColor(R.color.white));

        Intent intent = getIntent();
        // Bind mode needs the extra to be exactly "bind"; a missing intent, a missing extra or any
        // other value leaves the screen in login mode.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("type")) && intent.getStringExtra("type").equals("bind")){
            isBindMode = true;
        } else {
            isBindMode = false;
        }

        loginButton = (Button) findViewById(R.id.phone_login_login);
        loginButton.setOnClickListener(this);
        // Submit starts disabled and is enabled only by the code field's watcher.
        loginButton.setEnabled(false);

        titleText = (TextView) findViewById(R.id.phone_login_title);
        descText = (TextView) findViewById(R.id.phone_login_desc);
        // Login mode keeps the texts from the layout; only bind mode replaces the title,
        // description and button label.
        if (isBindMode){
            titleText.setText("绑定手机号");
            descText.setText("绑定手机号后，即可完成注册～");
            loginButton.setText("绑定");
        }

        protocolText = (TextView) findViewById(R.id.phone_login_protocol);
        // The protocol string resource is rendered as HTML, and tapping the text opens the privacy
        // page through onClick.
        protocolText.setText(Html.fromHtml(getResources().getString(R.string.protocol)));
        protocolText.setOnClickListener(this);

        countdownButton = (Button) findViewById(R.id.phone_login_countdown);
        countdownButton.setOnClickListener(this);
        // The code button stays disabled until the phone watcher sees a valid number.
        countdownButton.setEnabled(false);

        phoneNumberFormatter = PhoneNumberFormatter.getInstance(this);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_login_phone_number);
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            // Keeps the watcher from reacting to its own setText. On the first change it only sets
            // the flag. The next change clears it, reformats and calls setText, which re-enters
            // this method, finds the flag clear and just sets it again instead of formatting a
            // second time. From then on each typed change is reformatted once and the cursor moves
            // to the end.
            boolean formatPending = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(formatPending) {
                    formatPending = false;
                    phoneNumberFormatter.setMask(PhoneNumberFormatter.PhoneNumberMask.SUBSCRIBER_NUMBER);
                    String newContent = phoneNumberFormatter.formatPhoneNumber(phoneNumberEdit.getText().toString());
                    phoneNumberEdit.setText(newContent);
                    phoneNumberEdit.setSelection(newContent.length());
                } else {
                    formatPending = true;
                }

                // Validity is checked on the number with spaces removed. A valid number enables
                // the code button only while no countdown is running (countdownSeconds is 60), and
                // an invalid one disables it.
                if (CommonUtils.isPhoneNumber(phoneNumberEdit.getText().toString().replace(" ", ""))){
                    //启用验证码按钮
                    if (countdownSeconds == 60){
                        countdownButton.setEnabled(true);
                    }
                } else {
                    //禁用验证码按钮
                    countdownButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verificationCodeEdit = (EditText) findViewById(R.id.phone_login_verification_code);
        verificationCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit needs exactly 6 code characters and 11 phone characters once spaces are
                // dropped. This check runs only when the code field changes, so editing the phone
                // number alone does not update the button.
                if (verificationCodeEdit.getText().toString().length() == 6 && phoneNumberEdit.getText().toString().replace(" ", "").length() == 11){
                    //启用登录按钮
                    loginButton.setEnabled(true);
                } else {
                    //禁用登录按钮
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onLoginSuccess(LoginResponse response) {
        CommonUtils.showToast("登录成功");
        LoginManager.saveLogin(BindPhoneActivity.this, response);
        BabyService.getInstance().fetchBaby(babyCallback);
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.phone_login_countdown:
                // Hides the soft keyboard before the countdown starts.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }

                // The countdown restarts from 60. Pending ticks are cleared first so an earlier
                // run cannot tick alongside this one, then one tick is sent at once so the button
                // shows 59 immediately.
                countdownButton.setEnabled(false);
                countdownSeconds = 60;
                isCounting = true;
                countdownHandler.removeMessages(countdownMessageWhat);
                countdownHandler.sendEmptyMessage(countdownMessageWhat);

                // The captcha type follows the mode, and the number is sent with spaces removed.
                // No callback is passed, so the countdown runs whatever the request's outcome.
                if (isBindMode){
                    AnalyticsHelper.trackPage(this, "bing_code");
                    LoginService.getInstance().sendCaptcha(LoginService.TYPE_BINDING, phoneNumberEdit.getText().toString().replace(" ", ""));
                } else {
                    AnalyticsHelper.trackPage(this, "phone_login_code");
                    LoginService.getInstance().sendCaptcha(LoginService.TYPE_LOGIN, phoneNumberEdit.getText().toString().replace(" ", ""));
                }

                break;
            case R.id.phone_login_login:
                // Binding needs no permission and reports through bindCallback.
                if (isBindMode){
                    AnalyticsHelper.trackPage(this, "bing_bing");
                    LoginService.getInstance().bindAccount(LoginService.TYPE_PHONE, phoneNumberEdit.getText().toString().replace(" ", ""), CodeEncoder.encode(verificationCodeEdit.getText().toString()), bindCallback);
                } else {
                    LogUtils.log("login");
                    AnalyticsHelper.trackPage(this, "phone_login_login");

                    // Login requires READ_PHONE_STATE. If it is missing, the permission is
                    // requested with code 10001 and login resumes in onRequestPermissionsResult.
                    // If it is granted, login runs now and reports to this activity's
                    // LoginCallback methods.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10001);
                    } else {
                        LoginService.getInstance().loginByPhone(phoneNumberEdit.getText().toString().replace(" ", ""), CodeEncoder.encode(verificationCodeEdit.getText().toString()), this);
                    }
                }
                break;
            case R.id.phone_login_protocol:
                // Opens the privacy URL from ApiUrls in WebViewActivity with a fixed title, an
                // empty description and the right-side header action enabled.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WEB_VIEW_LOAD_URL", ApiUrls.getPrivacyUrl());
                intent.putExtra("WEB_VIEW_SHARE_TITLE", "隐私协议");
                intent.putExtra("WEB_VIEW_SHARE_DESC", "");
                intent.putExtra("WEB_VIEW_IS_SHOW_RIGHT", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No tick outlives the screen.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //获取到权限
                    LoginService.getInstance().loginByPhone(phoneNumberEdit.getText().toString().replace(" ", ""), CodeEncoder.encode(verificationCodeEdit.getText().toString()), this);
                }else{
                    //未获取到权限
                    CommonUtils.showToast("您还没有赋予权限！");
                }
                break;
            default:
                break;
        }
    }

    // handles the login response
    ResponseCallback<Response<LoginResponse>> loginCallback = new ResponseCallback<Response<LoginResponse>>() {
        @Override
        public void onNext(Response<LoginResponse> response) {
            if (response.isSuccessful()) {
                CommonUtils.showToast("登录成功");
                LoginManager.saveLogin(BindPhoneActivity.this, response.body());
                BabyService.getInstance().fetchBaby(babyCallback);
            } else {
                LogUtils.log(response.code());
                switch (response.code()){
                    case 401:
                        CommonUtils.showToast("登录信息已失效，请重新登录");
                        break;
                    case 422:
                        CommonUtils.showToast("验证码错误");
                        break;
                    case 500:
                        CommonUtils.showToast("获取验证码失败");
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            LogUtils.log(e.getMessage());
        }
    };

    // opens the home page or the baby creation page depending on the baby data
    ResponseCallback<Response<BabyResponse>> babyCallback = new ResponseCallback<Response<BabyResponse>>() {
        @Override
        public void onNext(Response<BabyResponse> response) {
            if (response.isSuccessful()) {
                // The birthday is the only field checked: a missing body or an empty birthday
                // sends the user to create a profile.
                if (response.body() == null || TextUtils.isEmpty(response.body().getBirthday())) {
                    navigate(getCurrent(), CreateBabyActivity.class);
                } else {
                    navigate(getCurrent(), HomeActivity.class);
                }
            } else {
                // A failed fetch also leads to profile creation, and the error response is then
                // passed to showError.
                navigate(getCurrent(), CreateBabyActivity.class);
                showError(response);
            }
            // The screen finishes after every onNext outcome, so it does not stay on the back
            // stack behind the next screen.
            finish();
        }
    };

    // handles the response of binding the phone number
    ResponseCallback<Response<ResponseBody>> bindCallback = new ResponseCallback<Response<ResponseBody>>() {
        @Override
        public void onNext(Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                CommonUtils.showToast("绑定成功");
                // After a successful bind, the session is restored through LoginManager with the
                // current foreground activity. The same baby fetch as the login path then picks
                // the next screen.
                LoginManager.restoreSession(BaseActivity.getCurrent());
                BabyService.getInstance().fetchBaby(babyCallback);
            } else {
                // Only 401, 422 and 500 give feedback: 422 hands the response to showError, the
                // others show fixed toasts, and any other failure code is silent.
                switch (response.code()){
                    case 401:
                        CommonUtils.showToast("登录信息已失效，请重新登录");
                        break;
                    case 422:
                        showError(response);
                        break;
                    case 500:
                        CommonUtils.showToast("获取验证码失败");
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    };

}
