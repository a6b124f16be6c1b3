/*
 * Robolectric tests that drive LauncherActivity and LoginActivity against the test server from
 * AppTestSupport. They check the first-run guide pager, automatic login with a remembered account,
 * recovery of a session the server dropped, and two login error toasts. Each test starts in setUp
 * by calling server() and logout() on the shared DefaultApiService, so a session left by one test
 * is not reused by the next. Screens are driven with launch, text and performClick, and the screen
 * started next is read with nextStarted or waitForStarted.
 */
package com.pelvelix.activity;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mivevan.pelvelix.api.client.model.ServiceRequest;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.pelvelix.dddd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.Store;
import apiserver.User;

import static com.pelvelix.AppTestSupport.app;
import static com.pelvelix.AppTestSupport.idle;
import static com.pelvelix.AppTestSupport.launch;
import static com.pelvelix.AppTestSupport.logInThroughTheScreen;
import static com.pelvelix.AppTestSupport.newUser;
import static com.pelvelix.AppTestSupport.nextStarted;
import static com.pelvelix.AppTestSupport.server;
import static com.pelvelix.AppTestSupport.text;
import static com.pelvelix.AppTestSupport.views;
import static com.pelvelix.AppTestSupport.waitForStarted;
import static com.pelvelix.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Launching the app (the first-run guide, the remembered account) and logging in, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {

    @Before
    public void setUp() {
        server();
        // Logging the shared client out here means a test that needs a session must make one
        // itself, as the login tests below do.
        DefaultApiService.getDefaultApiService().logout();
    }

    @Test
    public void firstRunShowsTheFourGuidePagesAndTheLastOneLeadsToLogin() {
        LauncherActivity launcher = launch(LauncherActivity.class);
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.pager);
        // The enter button is only on the last guide page, so before paging it is not in the view
        // tree and views returns an empty list.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.indicator).getVisibility());
        assertTrue(views(launcher, R.id.btn_enter).isEmpty());

        // Index 3 is the last of the four pages; idle() lets the pager build that page, so its
        // enter button exists before it is clicked.
        pager.setCurrentItem(3);
        idle();
        views(launcher, R.id.btn_enter).get(0).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        // Handing over to login must also finish the launcher.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void rememberedAccountLogsInByItselfOnTheNextLaunch() {
        User user = newUser("secret1");
        // The third argument turns remember me on, which the next assertion sees stored as the
        // remember_account preference.
        logInThroughTheScreen(user.userName, "secret1", true);
        assertEquals(user.uid, (long) app().getmUser().getUid());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("remember_account", false));

        // logout() ends the client session but leaves the preference set, so this launch must log
        // in by itself. The GONE indicator shows that the guide is skipped.
        DefaultApiService.getDefaultApiService().logout();
        LauncherActivity launcher = launch(LauncherActivity.class);
        assertEquals(View.GONE, launcher.findViewById(R.id.indicator).getVisibility());
        assertEquals(MainTabActivity.class.getName(), waitForStarted(launcher).getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerForgotIsOpenedAgainWithTheLoginsPassword() {
        User user = newUser("secret1");
        logInThroughTheScreen(user.userName, "secret1", false);
        Store store = server().store();
        // Both token tables are cleared while holding the store's lock, so the server no longer
        // knows any session. me() must still return code 0 with the same uid, which needs the
        // client to log in again with the password from the earlier login.
        synchronized (store) {
            store.accessTokens.clear();
            store.refreshTokens.clear();
        }
        ServiceResponse<UserInfo> me = DefaultApiService.getDefaultApiService().me(new ServiceRequest());
        assertEquals(Integer.valueOf(0), me.getCode());
        assertEquals(user.uid, (long) me.getData().getUid());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreenWithItsMessage() {
        User user = newUser("secret2");
        LoginActivity login = launch(LoginActivity.class);
        text(login, R.id.account, user.userName);
        text(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        // A wrong password must produce the failure toast and must leave the login screen open.
        waitForToast("登录不了哦，再试试看!");
        assertFalse(login.isFinishing());
        // nextStarted returning null shows that no screen was started after the failed login.
        assertNull(nextStarted(login));
    }

    @Test
    public void emptyPasswordIsCaughtBeforeAnyCall() {
        LoginActivity login = launch(LoginActivity.class);
        text(login, R.id.account, "someone");
        // Only the account is filled in. The toast is read right after the click, with no idle or
        // wait, which shows the empty password is caught before any server call.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
    }
}
