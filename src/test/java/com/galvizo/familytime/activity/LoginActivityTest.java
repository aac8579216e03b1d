/*
 * Robolectric tests of phone login, and of binding a phone after third-party login, against an
 * ApiStub that records each SMS code it sends. Before each test a fresh stub is set up and
 * READ_PHONE_STATE is granted, so no permission prompt interrupts. enterNumberAndCode drives the
 * form the same way every time (partial and full number, code request, countdown, short and full
 * code) and taps login. Each test then checks the next screen, the stored session or the toast.
 * wechatBindScreen prepares a device where the third-party app counts as installed and returns the
 * bind screen that login leads to.
 */
package com.galvizo.familytime.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import com.galvizo.familytime.R;
import com.galvizo.familytime.util.LoginManager;
import com.galvizo.familytime.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiStub;

import static com.galvizo.familytime.StubbedApp.apiStub;
import static com.galvizo.familytime.StubbedApp.nextScreen;
import static com.galvizo.familytime.StubbedApp.signIn;
import static com.galvizo.familytime.StubbedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ApiStub stub;

    @Before
    public void startStub() throws Exception {
        stub = apiStub();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Types the number, asks for the code, reads the SMS the stand-in made and types it in. */
    private void enterNumberAndCode(Activity screen, String mobile, boolean rightCode) throws Exception {
        Button codeButton = screen.findViewById(R.id.phone_login_countdown);
        Button loginButton = screen.findViewById(R.id.phone_login_login);
        ((EditText) screen.findViewById(R.id.phone_login_phone_number)).setText(mobile.substring(0, 10));
        // Ten of the eleven digits keep the code button disabled; the full number enables it.
        assertFalse(codeButton.isEnabled());
        ((EditText) screen.findViewById(R.id.phone_login_phone_number)).setText(mobile);
        assertTrue(codeButton.isEnabled());

        // Holds the code from before the request, possibly null. Waiting for a different code lets
        // a second request for the same number be told apart from the first.
        String before = stub.smsCode(mobile);
        codeButton.performClick();
        waitUntil(() -> stub.smsCode(mobile) != null && !stub.smsCode(mobile).equals(before));
        assertFalse(codeButton.isEnabled());
        // Right after sending, the button is disabled and counts down from 59 seconds.
        assertEquals("59秒后重新获取", codeButton.getText().toString());

        EditText code = screen.findViewById(R.id.phone_login_verification_code);
        code.setText("12345");
        // A five-digit code keeps login disabled.
        assertFalse(loginButton.isEnabled());
        String sms = stub.smsCode(mobile);
        // A wrong code of the same length drops the first digit and appends 9, or 0 if the first
        // digit was 9, so 123456 becomes 234569. The result never equals the code, since that
        // would need every digit to equal both the first digit and the appended one.
        code.setText(rightCode ? sms : sms.substring(1) + (sms.charAt(0) == '9' ? '0' : '9'));
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
    }

    @Test
    public void phoneLoginSavesTheSessionAndOpensCreateBaby() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_phone).performClick();
        Activity phone = nextScreen(login);
        assertEquals(BindPhoneActivity.class, phone.getClass());

        enterNumberAndCode(phone, "13900000001", true);

        assertEquals(CreateBabyActivity.class, nextScreen(phone).getClass());
        // A token is stored and the phone screen finishes.
        assertFalse(LoginManager.getLoginInfo().getAccess_token().isEmpty());
        assertTrue(phone.isFinishing());
    }

    @Test
    public void aReturningUserWithABabyLandsOnHome() throws Exception {
        signIn(stub, "13900000002", true);
        // Only the device's login is cleared; the server still has the account and its baby.
        LoginManager.clearLogin();
        Activity phone = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();

        enterNumberAndCode(phone, "13900000002", true);

        assertEquals(HomeActivity.class, nextScreen(phone).getClass());
    }

    @Test
    public void aWrongCodeShowsTheCodesToastAndSavesNothing() throws Exception {
        Activity phone = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();

        enterNumberAndCode(phone, "13900000003", false);

        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code stores no token and keeps the screen open.
        assertTrue(LoginManager.getLoginInfo().getAccess_token().isEmpty());
        assertFalse(phone.isFinishing());
    }

    /** WeChat login (WeChat installed) of a new user, which asks for a phone to bind. */
    private Activity wechatBindScreen() throws Exception {
        // A fixed ANDROID_ID for the device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "wx-device-0001");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers the package as installed, so the third-party button takes the app path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.wechat_login_rl).performClick();
        Activity bind = nextScreen(login);
        assertEquals(BindPhoneActivity.class, bind.getClass());
        return bind;
    }

    @Test
    public void wechatLoginWithoutAPhoneBindsOneAndCarriesOn() throws Exception {
        Activity bind = wechatBindScreen();
        // The screen is in bind mode, and no main session exists yet.
        assertEquals("绑定手机号", ((android.widget.TextView) bind.findViewById(R.id.phone_login_title)).getText().toString());
        assertTrue(LoginManager.getLoginInfo().getAccess_token().isEmpty());

        enterNumberAndCode(bind, "13900000004", true);

        assertEquals(CreateBabyActivity.class, nextScreen(bind).getClass());
        // After binding, the main access token is the one held in the temp session.
        assertEquals(SpUtils.getString(RuntimeEnvironment.getApplication(), "family.temp", "temp_assess_token"),
                LoginManager.getLoginInfo().getAccess_token());
    }

    @Test
    public void theRightCodeBindsAfterARefusedOne() throws Exception {
        Activity bind = wechatBindScreen();
        enterNumberAndCode(bind, "13900000005", false);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) bind.findViewById(R.id.phone_login_verification_code)).setText(stub.smsCode("13900000005"));
        // After a refused code, typing the sent code and tapping login again is enough; no new
        // code is requested.
        bind.findViewById(R.id.phone_login_login).performClick();

        assertEquals(CreateBabyActivity.class, nextScreen(bind).getClass());
    }
}
