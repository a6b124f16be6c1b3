/*
 * Robolectric tests for MainTabActivity after a real login through LoginActivity. They check that
 * the four tab fragments switch and hide one another, and that the Me tab shows the user's data,
 * signs in once a day, edits the nickname, opens settings and logs out. Test data is seeded
 * directly on the server's User objects while holding the store's lock, and server-side results
 * are read back from the same objects. loginAndOpenMain and the private launch give each activity
 * itself as the outer context of its base context. The OuterContextReceivers shadow, installed by
 * @Config, then passes that activity to the receivers it registers, which the logout broadcast
 * relies on.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.pelvelix.AppTestSupport;
import com.pelvelix.dddd.R;
import com.pelvelix.fragment.MeMainFragment;
import com.pelvelix.fragment.MessageMainFragment;
import com.pelvelix.fragment.QuestionMainFragment;
import com.pelvelix.fragment.QuestonPushMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.User;

import static com.pelvelix.AppTestSupport.PNG;
import static com.pelvelix.AppTestSupport.idle;
import static com.pelvelix.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * After a real login: the main screen and its four tabs, and the Me tab (name, avatar and points,
 * daily sign-in, nickname edit, settings, logout).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainTabTest.OuterContextReceivers.class)
public class MainTabTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        // Each test starts without a client session, so the login in loginAndOpenMain is a real
        // one.
        DefaultApiService.getDefaultApiService().logout();
    }

    @Test
    public void afterLoginTheFourTabsShowAndSwitch() {
        MainTabActivity main = loginAndOpenMain(AppTestSupport.newUser("pw"));
        // The question tab is the one shown right after the main screen opens.
        assertShown(main, QuestionMainFragment.FRAGMENT_TAG);

        main.findViewById(R.id.tab_push).performClick();
        assertShown(main, QuestonPushMainFragment.FRAGMENT_TAG);
        main.findViewById(R.id.tab_message).performClick();
        assertShown(main, MessageMainFragment.FRAGMENT_TAG);
        main.findViewById(R.id.tab_me).performClick();
        assertShown(main, MeMainFragment.FRAGMENT_TAG);
        main.findViewById(R.id.tab_question).performClick();
        assertShown(main, QuestionMainFragment.FRAGMENT_TAG);
        // Selection follows the last click: only the clicked tab is selected and the others are
        // cleared.
        assertTrue(main.findViewById(R.id.tab_question).isSelected());
        assertFalse(main.findViewById(R.id.tab_me).isSelected());
    }

    @Test
    public void meTabShowsTheUsersNameAvatarAndPoints() throws Exception {
        User user = AppTestSupport.newUser("pw");
        synchronized (AppTestSupport.server().store()) {
            // Points and avatar URL are set on the server's User before login, so the Me tab must
            // load them from the server. The avatar is a stored PNG file whose URL the app has to
            // fetch.
            user.integral = 37;
            user.avatarUrl = AppTestSupport.server().saveFile("a" + user.uid + ".png", "image/png", PNG);
        }
        final View me = openMeTab(loginAndOpenMain(user));
        // Both checks must hold at once: the points text reads 37 and the avatar drawable has
        // become a BitmapDrawable, which happens only after the image has loaded.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "37".equals(((TextView) me.findViewById(R.id.integral)).getText().toString())
                        && ((ImageView) me.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals(user.nickName, ((TextView) me.findViewById(R.id.nick)).getText().toString());
        // The code line is the fixed label followed by the user's no field.
        assertEquals("丁当号：" + user.no, ((TextView) me.findViewById(R.id.code)).getText().toString());
    }

    @Test
    public void signInPaysOnceAndASecondTheSameDayIsRefusedWithoutAsking() {
        User user = AppTestSupport.newUser("pw");
        final View me = openMeTab(loginAndOpenMain(user));
        me.findViewById(R.id.sign).performClick();
        // A successful first sign-in reports 5 points, and the header must then show 5.
        waitForToast("签到成功,获得5个积分奖励");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "5".equals(((TextView) me.findViewById(R.id.integral)).getText().toString());
            }
        });
        synchronized (AppTestSupport.server().store()) {
            user.lastSignDay = null; // would the app ask again, the server would pay again
        }

        // The second click is refused on the client: its toast is read at once, without waiting.
        // After idle the server still holds 5 points, so no request reached a server that would
        // have paid again.
        me.findViewById(R.id.sign).performClick();
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(5, user.integral);
    }

    @Test
    public void aSignInTheServerRefusesIsReportedAndCanBeRetried() {
        User user = AppTestSupport.newUser("pw");
        synchronized (AppTestSupport.server().store()) {
            // lastSignDay is set to today in yyyyMMdd form, so the server refuses the sign-in. The
            // app has no local flag for today yet, so it asks the server and reports the refusal.
            user.lastSignDay = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        }
        View me = openMeTab(loginAndOpenMain(user));
        me.findViewById(R.id.sign).performClick();
        waitForToast("签到失败");
        // After a refused sign-in the sign_flag_<uid> preference stays empty, so a later click
        // will ask the server again.
        assertEquals("", prefs().getString("sign_flag_" + user.uid, ""));
    }

    @Test
    public void nicknameEditReachesTheServerAndTheHeader() {
        User user = AppTestSupport.newUser("pw");
        MainTabActivity main = loginAndOpenMain(user);
        final View me = openMeTab(main);
        me.findViewById(R.id.nick).performClick();
        Intent edit = AppTestSupport.nextStarted(main);
        assertEquals(MyInfoFieldNickActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is opened with the shared AppTestSupport.launch, because the intent captured
        // from main is launched directly here.
        MyInfoFieldNickActivity editor = AppTestSupport.launch(edit);
        assertEquals(user.nickName, AppTestSupport.text(editor, R.id.textEditText));
        AppTestSupport.text(editor, R.id.textEditText, "新昵称");
        editor.findViewById(R.id.btn_right).performClick();
        // The editor's result is handed back to main before the save toast is awaited. The
        // server's User and the Me header must both end up with the new nickname.
        AppTestSupport.returnResult(main, edit, editor);
        waitForToast("保存成功");
        assertEquals("新昵称", user.nickName);
        assertEquals("新昵称", ((TextView) me.findViewById(R.id.nick)).getText().toString());
    }

    @Test
    public void setupEntryOfTheMeTabStartsTheDeclaredSettingsScreen() throws Exception {
        MainTabActivity main = loginAndOpenMain(AppTestSupport.newUser("pw"));
        openMeTab(main).findViewById(R.id.setup).performClick();
        assertEquals(SetupActivity.class.getName(), AppTestSupport.nextStarted(main).getComponent().getClassName());
        // getActivityInfo throws if the manifest does not declare SetupActivity, so this also
        // proves the started screen can really open.
        assertNotNull(main.getPackageManager().getActivityInfo(new ComponentName(main, SetupActivity.class), 0));
    }

    @Test
    public void logoutGoesBackToLoginAndForgetsTheAccount() throws Exception {
        User user = AppTestSupport.newUser("pw");
        MainTabActivity main = loginAndOpenMain(user);
        View me = openMeTab(main);
        // The auto_login click in loginAndOpenMain is what set this preference.
        assertTrue(prefs().getBoolean("remember_account", false));

        me.findViewById(R.id.exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        // Confirming the dialog starts the logout; idle lets the broadcast and the screen change
        // run.
        confirm.findViewById(R.id.okBtn).performClick();
        idle();

        Intent login = AppTestSupport.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default passed here is true, so a false result means the preference was written as
        // false, not just removed.
        assertFalse(prefs().getBoolean("remember_account", true));
        assertNull(AppTestSupport.app().getmUser());
        assertTrue(main.isFinishing());

        // a third-party login now makes an account of its own: the one logged out gets no binding
        Map<Long, Object> binds = AppTestSupport.server().store().table("openBinds");
        synchronized (AppTestSupport.server().store()) {
            binds.clear();
        }
        // The private launch is used again, so the new login screen also gets itself as outer
        // context.
        LoginActivity screen = launch(login);
        screen.findViewById(R.id.webchat).performClick();
        assertEquals(MainTabActivity.class.getName(), AppTestSupport.waitForStarted(screen).getComponent().getClassName());
        long uid = AppTestSupport.app().getmUser().getUid();
        // The webchat login must create a different account than the one that logged out.
        assertNotEquals(user.uid, uid);
        synchronized (AppTestSupport.server().store()) {
            // Exactly one binding must exist after the webchat login. Its entries are typed as
            // Object, so the owner's uid field is read through reflection.
            assertEquals(1, binds.size());
            Object bind = binds.values().iterator().next();
            Field owner = bind.getClass().getDeclaredField("uid");
            owner.setAccessible(true);
            assertEquals(uid, owner.getLong(bind));
        }
    }

    /**
     * Logs in through LoginActivity (remember me on) and opens the main screen with its Intent.
     * Not AppTestSupport.logInThroughTheScreen: the login screen, too, must get the exit broadcast
     * of a logout as an activity (see launch).
     */
    private MainTabActivity loginAndOpenMain(User user) {
        LoginActivity login = launch(new Intent(AppTestSupport.app(), LoginActivity.class));
        AppTestSupport.text(login, R.id.account, user.userName);
        AppTestSupport.text(login, R.id.password, user.password);
        // Clicking auto_login turns remember me on before login, which the logout test checks
        // through remember_account.
        login.findViewById(R.id.auto_login).performClick();
        login.findViewById(R.id.login).performClick();
        // The intent the login screen started is launched here, so the main screen is a real
        // activity built from that intent.
        return launch(AppTestSupport.waitForStarted(login));
    }

    /**
     * AppTestSupport.launch, but the activity's base context knows the activity as its outer
     * context, as on a device (Robolectric leaves the application there). See OuterContextReceivers.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent) {
        try {
            // The activity class is loaded from the intent's component, so the intent must name
            // its target class explicitly.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            Object base = controller.get().getBaseContext();
            // setOuterContext is looked up and called through reflection on the base context's
            // class. It runs before setup(), so receivers registered during onCreate already get
            // the activity as their outer context.
            Method setOuter = base.getClass().getDeclaredMethod("setOuterContext", Context.class);
            setOuter.setAccessible(true);
            setOuter.invoke(base, controller.get());
            controller.setup();
            idle();
            return controller.get();
        } catch (Exception e) {
            // Any failure in loading the class or in reflection becomes an AssertionError, which
            // fails the test.
            throw new AssertionError(e);
        }
    }

    private View openMeTab(MainTabActivity main) {
        main.findViewById(R.id.tab_me).performClick();
        idle();
        // The Me fragment's root view is returned, so callers can find the sign, nick, setup and
        // exit views inside it.
        return fragment(main, MeMainFragment.FRAGMENT_TAG).getView();
    }

    private static Fragment fragment(MainTabActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The tab's fragment is on screen and the other tabs' fragments (if made) are hidden. */
    private static void assertShown(MainTabActivity main, String tag) {
        idle();
        // The shown tab's fragment must exist, be visible and have a shown view. Every other tab's
        // fragment must either not exist yet or be hidden.
        String[] tags = {QuestionMainFragment.FRAGMENT_TAG, QuestonPushMainFragment.FRAGMENT_TAG,
                MessageMainFragment.FRAGMENT_TAG, MeMainFragment.FRAGMENT_TAG};
        for (String t : tags) {
            Fragment f = fragment(main, t);
            if (t.equals(tag)) {
                assertTrue(t, f != null && f.isVisible() && f.getView().isShown());
            } else {
                assertTrue(t, f == null || f.isHidden());
            }
        }
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app());
    }

    /**
     * As on a device, a receiver an activity registers gets that activity (the outer context of
     * its ContextImpl, set by launch above) in onReceive; Robolectric hands it the sender's
     * ContextImpl, which the exit receiver of AbstractFragmentActivity cannot cast to Activity.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class OuterContextReceivers extends ShadowContextImpl {
        /**
         * Maps each receiver the app registers to the wrapper actually registered with
         * Robolectric, so unregisterReceiver can remove the right object.
         */
        private final Map<BroadcastReceiver, BroadcastReceiver> wrappers = new HashMap<BroadcastReceiver, BroadcastReceiver>();

        @Implementation
        protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
            final Context outer;
            try {
                // realContextImpl is a private field of ShadowContextImpl, and getOuterContext a
                // hidden method of ContextImpl, so both are reached through reflection.
                Field real = ShadowContextImpl.class.getDeclaredField("realContextImpl");
                real.setAccessible(true);
                Object impl = real.get(this);
                Method getOuter = impl.getClass().getDeclaredMethod("getOuterContext");
                getOuter.setAccessible(true);
                // The outer context is read when the receiver is registered. The private launch
                // must therefore have set it before setup() runs the activity's onCreate.
                outer = (Context) getOuter.invoke(impl);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // The wrapper passes the outer context instead of the context Robolectric supplies,
            // and forwards the intent unchanged.
            BroadcastReceiver wrapper = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    receiver.onReceive(outer, intent);
                }
            };
            wrappers.put(receiver, wrapper);
            return super.registerReceiver(wrapper, filter);
        }

        @Implementation
        protected void unregisterReceiver(BroadcastReceiver receiver) {
            BroadcastReceiver wrapper = wrappers.remove(receiver);
            // If no wrapper was recorded for this receiver, the receiver itself is unregistered.
            super.unregisterReceiver(wrapper != null ? wrapper : receiver);
        }
    }
}
