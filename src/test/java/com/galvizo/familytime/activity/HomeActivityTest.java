package com.galvizo.familytime.activity;

import android.app.Activity;

import com.galvizo.familytime.R;
import com.galvizo.familytime.network.responsebean.LoginResponse;
import com.galvizo.familytime.util.LoginManager;
import com.galvizo.familytime.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import apistub.ApiStub;

import static com.galvizo.familytime.StubbedApp.apiStub;
import static com.galvizo.familytime.StubbedApp.nextScreen;
import static com.galvizo.familytime.StubbedApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Home, reached from the launcher by a signed-in user with a baby. */
    private static HomeActivity home(ApiStub stub, String mobile) throws Exception {
        signIn(stub, mobile, true);
        Activity screen = nextScreen(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertEquals(HomeActivity.class, screen.getClass());
        return (HomeActivity) screen;
    }

    @Test
    public void logoutFromTheDrawerClearsBothSessionsAndEndsTheApp() throws Exception {
        HomeActivity home = home(apiStub(), "13700000001");
        LoginManager.saveTempLogin(home, LoginManager.getLoginInfo());
        home.findViewById(R.id.home_header_icon).performClick();

        // Quitting ends the process (System.exit); the exit is caught here instead.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            home.findViewById(R.id.drawer_quit).performClick();
            fail("the app did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(none);
        }
        LoginResponse main = LoginManager.getLoginInfo();
        assertEquals("", main.getAccess_token());
        assertEquals("", main.getUser_id());
        assertEquals("", SpUtils.getString3(RuntimeEnvironment.getApplication(), "family.temp", "temp_assess_token"));
    }
}
