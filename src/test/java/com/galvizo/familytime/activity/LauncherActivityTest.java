/*
 * Robolectric tests of where the launcher sends a user, given what is stored on the device and
 * what the ApiStub answers. No login leads to the login screen, and a saved login leads to
 * create-baby or home depending on the fetched baby. An expired login leads to a token refresh
 * that waits for the phone-state permission, while refused calls lead back to login, or on to
 * create-baby with the server's message. A fresh stub is set up before each test, signIn stores a
 * session, and stored tokens are overwritten through SpUtils to force the failing paths. Outcomes
 * are read from the next started screen, the latest toast and LoginManager.
 */
package com.galvizo.familytime.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.galvizo.familytime.R;
import com.galvizo.familytime.StartApp;
import com.galvizo.familytime.network.responsebean.LoginResponse;
import com.galvizo.familytime.util.DateUtils;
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

import static com.galvizo.familytime.StubbedApp.addBaby;
import static com.galvizo.familytime.StubbedApp.apiStub;
import static com.galvizo.familytime.StubbedApp.nextScreen;
import static com.galvizo.familytime.StubbedApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private ApiStub stub;

    @Before
    public void startStub() throws Exception {
        // A new stub per test keeps other tests' accounts and tokens out.
        stub = apiStub();
    }

    @Test
    public void freshInstallLandsOnLogin() throws Exception {
        // followScreens follows the started screens to the last one.
        Activity screen = StartApp.followScreens(
                Robolectric.buildActivity(LauncherActivity.class).setup().get());

        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.login_phone).isShown());
        assertTrue(screen.findViewById(R.id.wechat_login_rl).isShown());
    }

    @Test
    public void savedLoginFetchesTheBabyAndGoesToCreateBabyOrHome() throws Exception {
        signIn(stub, "13800000001", false);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // signIn with false stores a login whose user has no baby yet, so the launcher goes to
        // create-baby.
        assertEquals(CreateBabyActivity.class, nextScreen(launcher).getClass());

        // Once a baby is added, a second launch finds it, goes home and stores its id.
        addBaby();
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(HomeActivity.class, nextScreen(launcher).getClass());
        assertTrue(SpUtils.getBabyId() > 0);
    }

    @Test
    public void expiredLoginIsRefreshedOnceThePhonePermissionIsGiven() throws Exception {
        signIn(stub, "13800000002", true);
        // A lifetime of -60 makes the next sign-in's session already expired a minute ago. It is
        // set back to 3600 so the refreshed token is valid.
        stub.setTokenLifetime(-60);
        LoginResponse old = signIn(stub, "13800000002", false);
        stub.setTokenLifetime(3600);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Before refreshing, the launcher requests READ_PHONE_STATE and keeps running while it
        // waits.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(launcher.isFinishing());
        // the system's permission prompt, answered below
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Delivers the grant the way the system prompt would, with the launcher's request code.
        launcher.onRequestPermissionsResult(10001, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(HomeActivity.class, nextScreen(launcher).getClass());
        assertTrue(launcher.isFinishing());
        LoginResponse now = LoginManager.getLoginInfo();
        // The refresh stored a different token whose expiry lies in the future.
        assertNotEquals(old.getAccess_token(), now.getAccess_token());
        assertTrue(DateUtils.parseDateTime(now.getExpired_at()) > System.currentTimeMillis());
    }

    @Test
    public void expiredLoginWhoseRefreshIsRefusedGoesBackToLogin() throws Exception {
        signIn(stub, "13800000003", true);
        stub.setTokenLifetime(-60);
        signIn(stub, "13800000003", false);
        // A refresh token the server does not know. The permission is granted up front, so no
        // prompt is raised.
        SpUtils.putString(RuntimeEnvironment.getApplication(), "family.token", "refresh_token", "stale");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertEquals(LoginActivity.class, nextScreen(launcher).getClass());
        // The refusal sends the user to login with this toast.
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedBabyFetchGoesToCreateBabyAndShowsTheError() throws Exception {
        signIn(stub, "13800000004", true);
        // The session is valid apart from its access token, so only the baby fetch is refused. The
        // launcher still goes to create-baby and shows the server's message.
        SpUtils.putString(RuntimeEnvironment.getApplication(), "family.token", "access_token", "stale");

        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertEquals(CreateBabyActivity.class, nextScreen(launcher).getClass());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
