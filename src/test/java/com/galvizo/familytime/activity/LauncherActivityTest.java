package com.galvizo.familytime.activity;

import android.app.Activity;

import com.galvizo.familytime.R;
import com.galvizo.familytime.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void freshInstallLandsOnLogin() throws Exception {
        Activity screen = StartApp.followScreens(
                Robolectric.buildActivity(LauncherActivity.class).setup().get());

        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.login_phone).isShown());
        assertTrue(screen.findViewById(R.id.wechat_login_rl).isShown());
    }
}
