package com.pelvelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivevan.pelvelix.api.client.ApiClientConfig;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.SaveTopicRequest;
import com.mivevan.pelvelix.api.client.model.user.LoginRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.pelvelix.dddd.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the API server stand-in on the port that serviceUrl names, and helpers
 * to wait for the app's background calls and to read what a screen shows.
 */
public final class AppTestSupport {
    private static ApiServer server;

    /** A 1x1 PNG. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private AppTestSupport() {
    }

    /**
     * The server stand-in, started once on the port of serviceUrl (or of -Dapi.port, which then
     * points the app's API client at it).
     */
    public static synchronized ApiServer server() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.serviceUrl);
        int port = Integer.getInteger("api.port", Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        ApiClientConfig.setServiceUrl(url.substring(0, url.lastIndexOf(':') + 1) + port);
        if (server == null) {
            server = new ApiServer(port,
                    RuntimeEnvironment.getApplication().getString(R.string.clientID),
                    RuntimeEnvironment.getApplication().getString(R.string.clientSecret));
            try {
                server.start();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** A user stored in the server stand-in, with a unique name. */
    public static User newUser(String password) {
        User u = new User();
        u.userName = "u" + System.nanoTime();
        u.password = password;
        u.nickName = "nick-" + u.userName;
        synchronized (server().store()) {
            server().store().addUser(u);
        }
        return u;
    }

    /** Logs the user in as LoginActivity.checkLogin does (account not remembered). */
    public static UserInfo logIn(User user, String password) {
        DefaultApiService.getDefaultApiService().logout();
        ServiceResponse<UserInfo> resp = DefaultApiService.getDefaultApiService().login(new LoginRequest(user.userName, password));
        if (resp.getCode() != 0) {
            throw new AssertionError("login failed: " + resp);
        }
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        app.setmUser(resp.getData());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("remember_username", user.userName)
                .putString("remember_password", password)
                .putLong("remember_uid", resp.getData().getUid())
                .putBoolean("remember_account", false)
                .putBoolean("is_first_login", false)
                .commit();
        return resp.getData();
    }

    /** A text item of a question's content. */
    public static ContentInfo textItem(String text) {
        ContentInfo content = new ContentInfo();
        content.setType("TEXT");
        content.setText(text);
        return content;
    }

    /** The logged-in user publishes the saved questions as a topic of the type; returns its id. */
    public static long topic(int type, String password, boolean showAnswer, Long... questions) {
        SaveTopicRequest request = new SaveTopicRequest();
        request.setType(type);
        request.setTitle("答题 " + System.nanoTime());
        request.setQuestions(questions);
        if (password != null) {
            request.setPassword(password);
        }
        request.setShowAnswer(showAnswer);
        ServiceResponse<Long> id = DefaultApiService.getDefaultApiService().saveTopic(request);
        assertEquals(Integer.valueOf(0), id.getCode());
        return id.getData();
    }

    /** Runs the main looper until the condition holds (background calls finish on real threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not reached in time");
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity starts another one, and returns its intent. */
    public static Intent waitForStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = nextStarted(activity);
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The texts of the visible TextViews under the view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through LoginActivity's screen (remember me as given); returns the MainTabActivity intent it starts. */
    public static Intent logInThroughTheScreen(String userName, String password, boolean remember) {
        Activity login = launch(new Intent(app(), com.pelvelix.activity.LoginActivity.class));
        text(login, R.id.account, userName);
        text(login, R.id.password, password);
        if (remember) {
            login.findViewById(R.id.auto_login).performClick();
        }
        login.findViewById(R.id.login).performClick();
        Intent main = waitForStarted(login);
        assertEquals(com.pelvelix.activity.MainTabActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** Hands the finished activity's result back to the one that started it. */
    public static void returnResult(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until a visible text of the activity contains the text. */
    public static void waitForText(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String t : visibleTexts(activity.getWindow().getDecorView())) {
                    if (t.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The text of the first visible view with the id. */
    public static String text(Activity activity, int id) {
        return ((TextView) views(activity, id).get(0)).getText().toString();
    }

    /** Types into the field as the user does: tapping it gives it the focus (Robolectric's window keeps its own). */
    public static void text(Activity activity, int id, String value) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(value);
    }

    /** The visible views with the id, in layout order. */
    public static List<View> views(Activity activity, int id) {
        List<View> found = new ArrayList<View>();
        find(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void find(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
