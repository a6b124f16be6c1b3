package com.pelvelix.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.pelvelix.AppContext;
import com.pelvelix.AppTestSupport;
import com.pelvelix.dddd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import apiserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J1 launch and J2 log in, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        DefaultApiService.getDefaultApiService().logout();
    }

    @Test
    public void firstRunShowsTheFourGuidePagesWithTheirIndicator() {
        LauncherActivity launcher = AppTestSupport.launch(LauncherActivity.class);
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void rememberedAccountLogsInByItselfOnTheNextLaunch() {
        User user = AppTestSupport.newUser("secret1");
        LoginActivity login = AppTestSupport.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.account)).setText(user.userName);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.auto_login).performClick();
        login.findViewById(R.id.login).performClick();
        Intent main = AppTestSupport.waitForStarted(login);
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(user.uid, (long) ((AppContext) RuntimeEnvironment.getApplication()).getmUser().getUid());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("remember_account", false));

        DefaultApiService.getDefaultApiService().logout();
        LauncherActivity launcher = AppTestSupport.launch(LauncherActivity.class);
        assertEquals(View.GONE, launcher.findViewById(R.id.indicator).getVisibility());
        Intent next = AppTestSupport.waitForStarted(launcher);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreenWithItsMessage() {
        User user = AppTestSupport.newUser("secret2");
        final LoginActivity login = AppTestSupport.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.account)).setText(user.userName);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "登录不了哦，再试试看!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(login.isFinishing());
        assertEquals(null, AppTestSupport.nextStarted(login));
    }

    @Test
    public void emptyPasswordIsCaughtBeforeAnyCall() {
        LoginActivity login = AppTestSupport.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.account)).setText("someone");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
        assertNotNull(login.findViewById(R.id.password));
    }
}
