/*
 * Robolectric tests that drive the register, forgotten-password, pay-password, phone-binding and
 * QQ/Weibo login screens through clicks and typed text, then check the outcome in the test
 * server's Store. Background calls change that Store, so every read or write of it is done under
 * synchronized(store). Codes the server sends by SMS are found in its SMS log by receiveSms and
 * handed to the app through a faked SMS inbox content provider. The third-party tests first empty
 * the openBinds table so that no earlier bind is reused, and setUp logs the API client out so no
 * session carries over.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.pelvelix.AppTestSupport;
import com.pelvelix.dddd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import apiserver.Store;
import apiserver.User;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static com.pelvelix.AppTestSupport.app;
import static com.pelvelix.AppTestSupport.idle;
import static com.pelvelix.AppTestSupport.text;
import static com.pelvelix.AppTestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering, resetting the password, setting the pay password and binding a phone with the code
 * from the SMS; logging in with QQ / Weibo.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCodeAndThirdLoginTest {

    /**
     * The Store is fetched fresh for each test; the User objects it hands out are the records the
     * server changes, so the tests read their fields again after each action.
     */
    private Store store;

    @Before
    public void setUp() {
        store = AppTestSupport.server().store();
        // Every test starts without a session, and those that need one log in themselves.
        DefaultApiService.getDefaultApiService().logout();
    }

    @Test
    public void registerWithTheCodeFromTheSmsLogsInNowAndAtTheNextStart() {
        LoginActivity login = AppTestSupport.launch(LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        // nextStarted gives the intent the click started, and launch turns it into a running
        // activity.
        RegisterActivity register = AppTestSupport.launch(AppTestSupport.nextStarted(login));
        String phone = newPhone();
        text(register, R.id.account, phone);
        register.findViewById(R.id.smsBtn).performClick();
        waitForToast("请注意查收短信");
        // The app fills the code field from the incoming SMS, so the next assertion compares that
        // field with the last code the server sent to this phone.
        receiveSms(register, phone);
        assertEquals(store.lastPhoneCode(phone), text(register, R.id.code));
        text(register, R.id.password, "secret4");
        text(register, R.id.nick, "Newcomer");

        // Agreeing to the terms opens the protocol screen; the register tests tap it before
        // registering, and the third-party test shows that without it the login buttons are
        // refused.
        register.findViewById(R.id.prototcol).performClick();
        Activity protocol = AppTestSupport.launch(AppTestSupport.nextStarted(register));
        assertTrue(AppTestSupport.visibleTexts(protocol.getWindow().getDecorView()).contains("用户协议"));

        register.findViewById(R.id.register).performClick();
        Intent main = AppTestSupport.waitForStarted(register);
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        User user;
        // The server wrote the new user on another thread, so the lookup is made under the store's
        // lock.
        synchronized (store) {
            user = store.userByPhone(phone);
        }
        assertEquals("Newcomer", user.nickName);
        assertEquals("secret4", user.password);
        assertEquals(user.uid, (long) app().getmUser().getUid());

        // the next start (on a fresh install) logs in by itself instead of showing the guide pages
        app().setmUser(null);
        LauncherActivity launcher = AppTestSupport.launch(LauncherActivity.class);
        assertEquals(MainTabActivity.class.getName(), AppTestSupport.waitForStarted(launcher).getComponent().getClassName());
        assertEquals(user.uid, (long) app().getmUser().getUid());
    }

    @Test
    public void registerWithAWrongCodeShowsTheServerMessageAndMakesNoAccount() {
        RegisterActivity register = AppTestSupport.launch(RegisterActivity.class);
        String phone = newPhone();
        text(register, R.id.account, phone);
        // This code was never sent by the server, so registration must fail with the server's
        // message.
        text(register, R.id.code, "123456");
        text(register, R.id.password, "secret4");
        text(register, R.id.nick, "Guess");
        register.findViewById(R.id.prototcol).performClick();
        // Takes the terms screen's start intent off the queue so a later nextStarted or
        // waitForStarted does not see it.
        AppTestSupport.nextStarted(register);
        register.findViewById(R.id.register).performClick();
        waitForToast("验证码错误");
        assertFalse(register.isFinishing());
        synchronized (store) {
            assertNull(store.userByPhone(phone));
        }
    }

    @Test
    public void forgottenPasswordIsResetWithThePhoneCode() {
        // The user gets a fresh phone number set directly in the store, with "oldpw1" as the login
        // password.
        User user = userWithPhone("oldpw1");
        LoginActivity login = AppTestSupport.launch(LoginActivity.class);
        login.findViewById(R.id.forget).performClick();
        ForgetPwdActivity forget = AppTestSupport.launch(AppTestSupport.nextStarted(login));
        assertEquals("修改密码", text(forget, R.id.title));
        text(forget, R.id.account, user.phoneNumber);
        forget.findViewById(R.id.smsBtn).performClick();
        waitForToast("请注意查收短信");
        text(forget, R.id.code, store.lastPhoneCode(user.phoneNumber));
        text(forget, R.id.password, "newpw22");
        text(forget, R.id.password2, "newpw22");
        forget.findViewById(R.id.register).performClick();
        waitForToast("重置密码成功");
        assertTrue(forget.isFinishing());
        synchronized (store) {
            // user is the store's own record, so the reset shows up on it without a new lookup.
            assertEquals("newpw22", user.password);
        }
    }

    @Test
    public void differentNewPasswordsAreCaughtBeforeAnyCall() {
        // The screen is launched directly with the title and type extras, not through the login
        // screen.
        Intent intent = new Intent(app(), ForgetPwdActivity.class);
        intent.putExtra("title", "修改密码");
        intent.putExtra("type", 1);
        ForgetPwdActivity forget = AppTestSupport.launch(intent);
        text(forget, R.id.account, newPhone());
        text(forget, R.id.password, "abcdef");
        text(forget, R.id.password2, "abcdeg");
        // The mismatch is caught before the code is checked, so any code will do; the toast is
        // read at once with no wait, which holds only because no call is made.
        text(forget, R.id.code, "1234");
        forget.findViewById(R.id.register).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
    }

    @Test
    public void payPasswordIsSetFromTheGiveScreenWithTheCodeFromTheSms() {
        User user = userWithPhone("paypw0");
        // Logs in through the login screen with the user name and the password given to
        // userWithPhone.
        AppTestSupport.logInThroughTheScreen(user.userName, "paypw0", false);

        Intent give = new Intent(app(), MyIntegralGiveActivity.class);
        give.putExtra("integral", 0);
        MyIntegralGiveActivity giveScreen = AppTestSupport.launch(give);
        // Focusing the pay-password field is what brings up the dialog asking to set a pay
        // password, because this user has none yet.
        giveScreen.findViewById(R.id.password).requestFocus();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.visibleTexts(ask.getWindow().getDecorView()).contains("您还没有设置支付密码，现在去设置吗？"));
        ask.findViewById(R.id.okBtn).performClick();
        SetPayPwdActivity setPay = AppTestSupport.launch(AppTestSupport.nextStarted(giveScreen));
        assertEquals("设置支付密码", text(setPay, R.id.title));

        text(setPay, R.id.account, user.phoneNumber);
        setPay.findViewById(R.id.smsBtn).performClick();
        waitForToast("请注意查收短信");
        receiveSms(setPay, user.phoneNumber);
        text(setPay, R.id.password, "654321");
        text(setPay, R.id.password2, "654321");
        setPay.findViewById(R.id.register).performClick();
        waitForToast("保存成功");
        assertTrue(setPay.isFinishing());
        synchronized (store) {
            assertEquals("654321", user.payPassword);
            // Setting the pay password must leave the login password as it was.
            assertEquals("paypw0", user.password);
        }
    }

    @Test
    public void shortPayPasswordIsCaughtBeforeAnyCall() {
        Intent intent = new Intent(app(), SetPayPwdActivity.class);
        intent.putExtra("title", "设置支付密码");
        intent.putExtra("type", 2);
        SetPayPwdActivity setPay = AppTestSupport.launch(intent);
        text(setPay, R.id.account, newPhone());
        // "123" is three characters, below the six-character minimum named in the expected toast.
        text(setPay, R.id.password, "123");
        setPay.findViewById(R.id.register).performClick();
        assertEquals("请输入6-14位密码", ShadowToast.getTextOfLatestToast());
        assertFalse(setPay.isFinishing());
    }

    @Test
    public void aPhoneIsBoundWithTheCodeFromTheSms() {
        User user = AppTestSupport.newUser("pw");
        AppTestSupport.logIn(user, "pw");
        BindPhoneActivity bind = AppTestSupport.launch(BindPhoneActivity.class);
        String phone = newPhone();
        text(bind, R.id.account, phone);
        bind.findViewById(R.id.smsBtn).performClick();
        waitForToast("请注意查收短信");
        receiveSms(bind, phone);
        assertEquals(store.lastPhoneCode(phone), text(bind, R.id.code));
        bind.findViewById(R.id.register).performClick();
        waitForToast("绑定手机成功");
        assertTrue(bind.isFinishing());
        synchronized (store) {
            assertEquals(phone, user.phoneNumber);
        }
    }

    @Test
    public void qqLoginMakesAnAccountBindsItAndCopiesTheAvatar() {
        clearOpenBinds();
        // 10000 bytes of a repeating pattern: (byte) i wraps, so i = 128 becomes -128, which lets
        // the copied avatar be compared byte for byte.
        byte[] icon = new byte[10000];
        for (int i = 0; i < icon.length; i++) {
            icon[i] = (byte) i;
        }
        // nanoTime in the file name keeps names apart across tests.
        String iconUrl = AppTestSupport.server().saveFile("qq-icon-" + System.nanoTime() + ".png", "image/png", icon);
        LoginActivity login = AppTestSupport.launch(LoginActivity.class);
        // The QQ platform's db gets the saved file's URL under "icon"; the login is expected to
        // copy that file as the new account's avatar.
        ShareSDK.getPlatform(QQ.NAME).getDb().put("icon", iconUrl);
        login.findViewById(R.id.qq).performClick();
        Intent main = AppTestSupport.waitForStarted(login);
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());

        final User user;
        synchronized (store) {
            user = store.userById(app().getmUser().getUid());
        }
        assertNotNull(user.no);
        assertEquals("qq-user-1", user.nickName);
        // clearOpenBinds emptied the table, so exactly one row means this login made the bind.
        assertEquals(1, store.table("openBinds").size());
        // The avatar copy can finish after the main screen opens, so the test polls until
        // avatarUrl is set.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (store) {
                    return user.avatarUrl != null;
                }
            }
        });
        synchronized (store) {
            // Files are keyed by the last path segment of avatarUrl; for example ".../files/a.png"
            // gives the key "a.png".
            assertArrayEquals(icon, store.files.get(user.avatarUrl.substring(user.avatarUrl.lastIndexOf('/') + 1)).data);
        }
    }

    @Test
    public void thirdPartyButtonsOnTheRegisterScreenWaitForTheTerms() {
        clearOpenBinds();
        RegisterActivity register = AppTestSupport.launch(RegisterActivity.class);
        register.findViewById(R.id.webchat).performClick();
        assertEquals("需要同意用户协议", ShadowToast.getTextOfLatestToast());
        // With the terms not agreed, nothing is started and no bind is written.
        assertEquals(null, AppTestSupport.nextStarted(register));
        assertEquals(0, store.table("openBinds").size());
    }

    @Test
    public void aSecondWeiboLoginReachesTheAccountTheFirstOneMade() {
        clearOpenBinds();
        RegisterActivity register = AppTestSupport.launch(RegisterActivity.class);
        register.findViewById(R.id.prototcol).performClick();
        AppTestSupport.nextStarted(register);
        register.findViewById(R.id.sina).performClick();
        assertEquals(MainTabActivity.class.getName(), AppTestSupport.waitForStarted(register).getComponent().getClassName());
        long first = app().getmUser().getUid();
        int users;
        synchronized (store) {
            users = store.users.size();
        }

        // Logging out and dropping the in-memory user makes the second login start from nothing.
        DefaultApiService.getDefaultApiService().logout();
        app().setmUser(null);
        LoginActivity login = AppTestSupport.launch(LoginActivity.class);
        login.findViewById(R.id.sina).performClick();
        assertEquals(MainTabActivity.class.getName(), AppTestSupport.waitForStarted(login).getComponent().getClassName());
        assertEquals(first, (long) app().getmUser().getUid());
        synchronized (store) {
            // An unchanged user count shows that the second login reached the bound account and
            // did not make a new one.
            assertEquals(users, store.users.size());
        }
    }

    private static String newPhone() {
        // An 11-digit number: "13" plus the last 9 digits of nanoTime; for example 123456789012345
        // gives "13789012345".
        String n = String.valueOf(System.nanoTime());
        return "13" + n.substring(n.length() - 9);
    }

    private User userWithPhone(String password) {
        User user = AppTestSupport.newUser(password);
        // Set under the store's lock because the server reads user records from other threads.
        synchronized (store) {
            user.phoneNumber = newPhone();
        }
        return user;
    }

    /** The phone receives the SMS the server stand-in sent it: a new row in the inbox, then the change notice. */
    private void receiveSms(Activity activity, String phone) {
        String body = null;
        synchronized (store) {
            // The loop keeps the last match, so the newest SMS to the phone wins; body stays null
            // if none was sent.
            for (Store.Sms sms : store.smsLog) {
                if (sms.phone.equals(phone)) {
                    body = sms.text;
                }
            }
        }
        RoboCursor inbox = new RoboCursor();
        inbox.setColumnNames(Arrays.asList("body", "date"));
        // One inbox row with the body and the current time as its date.
        inbox.setResults(new Object[][]{{body, System.currentTimeMillis()}});
        ContentResolver resolver = activity.getContentResolver();
        // The cursor is registered for the inbox URI first, so that observers woken by
        // notifyChange find the row when they query it.
        shadowOf(resolver).setCursor(Uri.parse("content://sms/inbox"), inbox);
        resolver.notifyChange(Uri.parse("content://sms/inbox"), null);
        // Runs the main looper so the observer's work is done before the caller asserts.
        idle();
    }

    /** Third-party logins of the ShareSDK stand-in always give the same account per platform. */
    private void clearOpenBinds() {
        synchronized (store) {
            // An empty openBinds table makes the next third-party login create and bind a new
            // account instead of reaching one bound by an earlier test.
            store.table("openBinds").clear();
        }
    }
}
