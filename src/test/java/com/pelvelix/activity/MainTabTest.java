package com.pelvelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.pelvelix.AppContext;
import com.pelvelix.AppTestSupport;
import com.pelvelix.dddd.R;
import com.pelvelix.fragment.ContentForEncryptFragment;
import com.pelvelix.fragment.MeMainFragment;
import com.pelvelix.fragment.MessageMainFragment;
import com.pelvelix.fragment.QuestionMainFragment;
import com.pelvelix.fragment.QuestonPushMainFragment;
import com.pelvelix.model.MessageInfo;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MessageUtils;
import com.pelvelix.sqlite.MySQLiteOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 the main screen and its four tabs, and the Me tab of J17, after a real login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainTabTest.OuterContextReceivers.class)
public class MainTabTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        DefaultApiService.getDefaultApiService().logout();
    }

    @Test
    public void afterLoginTheFourTabsShowAndSwitch() {
        MainTabActivity main = loginAndOpenMain(AppTestSupport.newUser("pw"));
        assertShown(main, QuestionMainFragment.FRAGMENT_TAG);

        main.findViewById(R.id.tab_push).performClick();
        assertShown(main, QuestonPushMainFragment.FRAGMENT_TAG);
        main.findViewById(R.id.tab_message).performClick();
        assertShown(main, MessageMainFragment.FRAGMENT_TAG);
        main.findViewById(R.id.tab_me).performClick();
        assertShown(main, MeMainFragment.FRAGMENT_TAG);
        main.findViewById(R.id.tab_question).performClick();
        assertShown(main, QuestionMainFragment.FRAGMENT_TAG);
        assertTrue(main.findViewById(R.id.tab_question).isSelected());
        assertFalse(main.findViewById(R.id.tab_me).isSelected());
    }

    @Test
    public void unreadMessagesAreCountedOnTheMessageTab() {
        MainTabActivity main = loginAndOpenMain(AppTestSupport.newUser("pw"));
        TextView count = (TextView) main.findViewById(R.id.tab_message_count);
        assertEquals(View.GONE, count.getVisibility());

        SQLiteDatabase db = openDb(main);
        MessageUtils.insertToDb(db, message("3"));
        MessageUtils.insertToDb(db, message("3"));
        MessageUtils.insertToDb(db, message("4"));
        closeDb(main);
        // the message tab asks for fresh counts ("message_new") when it comes up
        main.findViewById(R.id.tab_message).performClick();
        idle();

        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("3", count.getText().toString());
        View tab = fragment(main, MessageMainFragment.FRAGMENT_TAG).getView();
        assertEquals("2", ((TextView) tab.findViewById(R.id.msgAnswer_count)).getText().toString());
        assertEquals("1", ((TextView) tab.findViewById(R.id.msgSystem_count)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.msgInquiry_count).getVisibility());
    }

    @Test
    public void aPublishedQuestionGivesThePublishTabAFreshDraft() {
        MainTabActivity main = loginAndOpenMain(AppTestSupport.newUser("pw"));
        main.findViewById(R.id.tab_push).performClick();
        idle();
        Fragment push = fragment(main, QuestonPushMainFragment.FRAGMENT_TAG);
        Fragment editor = push.getChildFragmentManager().findFragmentByTag(ContentForEncryptFragment.FRAGMENT_TAG);
        EditText content = (EditText) editor.getView().findViewById(R.id.content);
        content.setText("题目草稿");

        // what a Publish*QuActivity does once the server took the question
        prefs().edit().remove("my_topic_id").remove("my_question_id").commit();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("push_question_ok_receiver"));
        idle();

        assertEquals("", content.getText().toString());
        assertTrue(prefs().getLong("my_question_id", 0) > 0);
    }

    @Test
    public void meTabShowsTheUsersNameAvatarAndPoints() throws Exception {
        User user = AppTestSupport.newUser("pw");
        synchronized (AppTestSupport.server().store()) {
            user.integral = 37;
            user.avatarUrl = AppTestSupport.server().saveFile("a" + user.uid + ".png", "image/png", png());
        }
        final View me = openMeTab(loginAndOpenMain(user));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "37".equals(((TextView) me.findViewById(R.id.integral)).getText().toString())
                        && ((ImageView) me.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals(user.nickName, ((TextView) me.findViewById(R.id.nick)).getText().toString());
        assertEquals("丁当号：" + user.no, ((TextView) me.findViewById(R.id.code)).getText().toString());
    }

    @Test
    public void signInPaysOnceAndASecondTheSameDayIsRefusedWithoutAsking() {
        User user = AppTestSupport.newUser("pw");
        final View me = openMeTab(loginAndOpenMain(user));
        me.findViewById(R.id.sign).performClick();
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

        me.findViewById(R.id.sign).performClick();
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(5, user.integral);
    }

    @Test
    public void aSignInTheServerRefusesIsReportedAndCanBeRetried() {
        User user = AppTestSupport.newUser("pw");
        synchronized (AppTestSupport.server().store()) {
            user.lastSignDay = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        }
        View me = openMeTab(loginAndOpenMain(user));
        me.findViewById(R.id.sign).performClick();
        waitForToast("签到失败");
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
        MyInfoFieldNickActivity editor = AppTestSupport.launch(edit);
        EditText text = (EditText) editor.findViewById(R.id.textEditText);
        assertEquals(user.nickName, text.getText().toString());
        text.setText("新昵称");
        editor.findViewById(R.id.btn_right).performClick();
        assertTrue(editor.isFinishing());

        shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitForToast("保存成功");
        assertEquals("新昵称", user.nickName);
        assertEquals("新昵称", ((TextView) me.findViewById(R.id.nick)).getText().toString());
    }

    @Test
    public void everyEntryOfTheMeTabStartsADeclaredScreen() throws Exception {
        MainTabActivity main = loginAndOpenMain(AppTestSupport.newUser("pw"));
        View me = openMeTab(main);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) me.findViewById(R.id.integral)).getText().toString().matches("\\d+");
            }
        });
        int[] entries = {R.id.avatar, R.id.nick, R.id.setup, R.id.my_integral, R.id.my_exchange,
                R.id.my_question, R.id.my_answer, R.id.my_fav};
        Class<?>[] screens = {MyInfoActivity.class, MyInfoFieldNickActivity.class, SetupActivity.class,
                MyIntegralActivity.class, GiftStoreActivity.class, MyAskActivity.class, MyAnswerActivity.class,
                MyFavoritesActivity.class};
        PackageManager pm = main.getPackageManager();
        for (int i = 0; i < entries.length; i++) {
            me.findViewById(entries[i]).performClick();
            Intent started = AppTestSupport.nextStarted(main);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertNotNull(pm.getActivityInfo(new ComponentName(main, screens[i]), 0));
        }
    }

    @Test
    public void logoutGoesBackToLoginAndForgetsTheAccount() {
        MainTabActivity main = loginAndOpenMain(AppTestSupport.newUser("pw"));
        View me = openMeTab(main);
        assertTrue(prefs().getBoolean("remember_account", false));

        me.findViewById(R.id.exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        confirm.findViewById(R.id.okBtn).performClick();
        idle();

        Intent login = AppTestSupport.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(prefs().getBoolean("remember_account", true));
        assertNull(((AppContext) RuntimeEnvironment.getApplication()).getmUser());
        assertTrue(main.isFinishing());
    }

    /** Logs in through LoginActivity (remember me on) and opens the main screen with its Intent. */
    private MainTabActivity loginAndOpenMain(User user) {
        LoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.account)).setText(user.userName);
        ((EditText) login.findViewById(R.id.password)).setText(user.password);
        login.findViewById(R.id.auto_login).performClick();
        login.findViewById(R.id.login).performClick();
        Intent intent = AppTestSupport.waitForStarted(login);
        return launch(intent);
    }

    /**
     * AppTestSupport.launch, but the activity's base context knows the activity as its outer
     * context, as on a device (Robolectric leaves the application there). See OuterContextReceivers.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            Object base = controller.get().getBaseContext();
            Method setOuter = base.getClass().getDeclaredMethod("setOuterContext", Context.class);
            setOuter.setAccessible(true);
            setOuter.invoke(base, controller.get());
            controller.setup();
            idle();
            return controller.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private View openMeTab(MainTabActivity main) {
        main.findViewById(R.id.tab_me).performClick();
        idle();
        return fragment(main, MeMainFragment.FRAGMENT_TAG).getView();
    }

    private static Fragment fragment(MainTabActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The tab's fragment is on screen and the other tabs' fragments (if made) are hidden. */
    private static void assertShown(MainTabActivity main, String tag) {
        idle();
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

    private static MessageInfo message(String type) {
        MessageInfo m = new MessageInfo();
        m.setType(type);
        m.setTitle("t");
        m.setContent("c");
        m.setExtend("{}");
        return m;
    }

    private static SQLiteDatabase openDb(Activity a) {
        return DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(a.getApplicationContext(), 9)).openDatabase();
    }

    private static void closeDb(Activity a) {
        DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(a.getApplicationContext(), 9)).closeDatabase();
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void waitForToast(final String text) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * As on a device, a receiver an activity registers gets that activity (the outer context of
     * its ContextImpl, set by launch above) in onReceive; Robolectric hands it the sender's
     * ContextImpl, which the exit receiver of AbstractFragmentActivity cannot cast to Activity.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class OuterContextReceivers extends ShadowContextImpl {
        private final Map<BroadcastReceiver, BroadcastReceiver> wrappers = new HashMap<BroadcastReceiver, BroadcastReceiver>();

        @Implementation
        protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
            final Context outer;
            try {
                Field real = ShadowContextImpl.class.getDeclaredField("realContextImpl");
                real.setAccessible(true);
                Object impl = real.get(this);
                Method getOuter = impl.getClass().getDeclaredMethod("getOuterContext");
                getOuter.setAccessible(true);
                outer = (Context) getOuter.invoke(impl);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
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
            super.unregisterReceiver(wrapper != null ? wrapper : receiver);
        }
    }
}
