/*
 * Shows the login choices of WeChat, phone number and privacy agreement, with each view routing
 * its clicks through one onClick switch. WeChat login needs READ_PHONE_STATE. Without it, the
 * permission is requested with code 10001, and onRequestPermissionsResult starts the WeChat login
 * once it is granted. Phone login opens BindPhoneActivity in register mode and closes this screen,
 * while the agreement opens in WebViewActivity.
 */
package com.galvizo.familytime.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.galvizo.familytime.R;
import com.galvizo.familytime.base.ApiUrls;
import com.galvizo.familytime.base.BaseActivity;
import com.galvizo.familytime.util.AnalyticsHelper;
import com.galvizo.familytime.util.CommonUtils;
import com.galvizo.familytime.util.WechatShare;

public class LoginActivity extends BaseActivity implements PlatformActionListener{

    private TextView phoneLoginText, protocolText;
    private RelativeLayout wechatLoginLayout;

    @Override
    protected void initViews() {
        setHeaderVisible(false);
        protocolText = (TextView) findViewById(R.id.login_protocol);
        // The protocol string is parsed as HTML, so its markup renders as styled text.
        protocolText.setText(Html.fromHtml(getResources().getString(R.string.protocol)));
        // Passing this compiles only if the activity is a View.OnClickListener. LoginActivity
        // itself declares only PlatformActionListener, so that interface comes from BaseActivity.
        protocolText.setOnClickListener(this);

        phoneLoginText = (TextView) findViewById(R.id.login_phone);
        phoneLoginText.setOnClickListener(this);

        wechatLoginLayout = (RelativeLayout) findViewById(R.id.wechat_login_rl);
        wechatLoginLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs first, then the switch on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.wechat_login_rl:
                AnalyticsHelper.trackPage(this, "wechat_login");

                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                // Without the permission, the login waits for the user's answer in
                // onRequestPermissionsResult instead of starting here.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    //没有获取应用权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10001);
                } else {
                    WechatShare.loginWithWechat(this);
                }
                break;
            case R.id.login_protocol:
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                // The extras tell WebViewActivity which URL to load, what share title and
                // description to use, and to show its right-hand control.
                intent.putExtra("WEB_VIEW_LOAD_URL", ApiUrls.getPrivacyUrl());
                intent.putExtra("WEB_VIEW_SHARE_TITLE", "隐私协议");
                intent.putExtra("WEB_VIEW_SHARE_DESC", "");
                intent.putExtra("WEB_VIEW_IS_SHOW_RIGHT", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.login_phone:
                AnalyticsHelper.trackPage(this, "phone_login");

                Intent bindIntent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                bindIntent.putExtra("type", "register");
                startActivity(bindIntent);
                // This screen closes after BindPhoneActivity opens, so going back from binding
                // does not return here.
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used for the WeChat prompt in onClick.
            case 10001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the permission now granted, the WeChat login that the click could not
                    // start earlier begins here.
                    WechatShare.loginWithWechat(LoginActivity.this);
                } else {
                    CommonUtils.showToast("您还没有赋予权限！");
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
