/*
 * Robolectric tests that drive the settings screen and the developer test screen against the test
 * server from AppTestSupport. Each test launches SetupActivity or TestActivity and clicks a row or
 * button. It then either follows the intent that screen started into the next activity, or waits
 * for a toast, a dialog, a WebView load or a record in the server's tables. setUp logs the shared
 * DefaultApiService out, so tests that need an account call logIn first and the rest run logged
 * out. The update test changes the server's latest version and sets it back to version 1 before it
 * returns.
 */
package com.pelvelix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.pelvelix.AppTestSupport;
import com.pelvelix.dddd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import apiserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: sharing the app, sending feedback, reading about it, checking for an update; and the
 * developer test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * Runs before every test: gets the server first, then logs out, so no session from an earlier
     * test carries into this one.
     */
    @Before
    public void setUp() {
        AppTestSupport.server();
        DefaultApiService.getDefaultApiService().logout();
    }

    /**
     * Creates a fresh user with password pw, gives it a phone number built from its uid, and logs
     * in. For uid 1234567890, uid % 100000000 is 34567890, so the number is 13934567890; the
     * modulo keeps the suffix to at most eight digits.
     */
    private void logIn() {
        User u = AppTestSupport.newUser("pw");
        u.phoneNumber = "139" + (u.uid % 100000000);
        AppTestSupport.logIn(u, "pw");
    }

    @Test
    public void feedbackReachesTheServerAndEmptyFeedbackIsCaught() {
        logIn();
        SetupActivity setup = AppTestSupport.launch(SetupActivity.class);
        setup.findViewById(R.id.feedbackLy).performClick();
        // nextStarted returns the intent the settings screen started; launching it builds the
        // feedback activity from that intent.
        FeedbackActivity feedback = AppTestSupport.launch(AppTestSupport.nextStarted(setup));

        // Submitting with an empty text box must be refused with the prompt toast, which is
        // already shown when the click returns.
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.txt)).setText("题目图片太小");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // The success toast only comes after the server call returns, so the test waits for it
        // instead of asserting at once; the screen then finishes itself.
        AppTestSupport.waitForToast(feedback.getString(R.string.success_submit));
        assertTrue(feedback.isFinishing());
        // Serialising the whole feedback table to JSON lets a plain substring check find the
        // submitted text whatever shape the records have; the same string doubles as the failure
        // message.
        String stored = AppTestSupport.server().gson().toJson(AppTestSupport.server().store().table("feedback").values());
        assertTrue(stored, stored.contains("题目图片太小"));
    }

    @Test
    public void aboutShowsTheServersText() {
        logIn();
        SetupActivity setup = AppTestSupport.launch(SetupActivity.class);
        setup.findViewById(R.id.aboutLy).performClick();
        final AboutActivity about = AppTestSupport.launch(AppTestSupport.nextStarted(setup));
        final WebView web = (WebView) about.findViewById(R.id.webview);
        // The WebView is polled until visible, and only then is its loaded content checked.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.getVisibility() == View.VISIBLE;
            }
        });
        // The Robolectric shadow records the last loadDataWithBaseURL call, and its data must
        // contain the text the server returned.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("学习问答"));
    }

    @Test
    public void updateCheckTellsANewerVersionFromUpToDate() {
        // No logIn here: the update check is expected to work while logged out.
        SetupActivity setup = AppTestSupport.launch(SetupActivity.class);
        // With version code 1 as the latest, the test expects the up-to-date message.
        AppTestSupport.server().setLatestVersion(1, "1.0", "", false);
        setup.findViewById(R.id.upgradeLy).performClick();
        final String upToDate = setup.getString(R.string.upgrader_no_new_version);
        // The dialog appears only after the asynchronous check, so the latest dialog is polled
        // until its message equals the up-to-date text.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && upToDate.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
        });

        AppTestSupport.server().setLatestVersion(2, "2.0", "更快", false);
        setup.findViewById(R.id.upgradeLy).performClick();
        // The expected text is the newer-version string formatted with 2.0, and only the start of
        // the message is compared, so anything shown after it, such as the notes 更快, does not
        // matter.
        final String newer = setup.getString(R.string.upgrader_new_version, "2.0");
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && shadowOf(dialog).getMessage().toString().startsWith(newer);
            }
        });
        // Restores version 1 so later tests see no pending update.
        AppTestSupport.server().setLatestVersion(1, "1.0", "", false);
    }

    @Test
    public void shareGoesThroughTheChosenPlatform() {
        SetupActivity setup = AppTestSupport.launch(SetupActivity.class);
        setup.findViewById(R.id.shareLy).performClick();
        // The share row's chooser is already the latest dialog when the click returns; item 1
        // picks the second platform, and the share should end in a success toast.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(chooser);
        shadowOf(chooser).clickOnItem(1);
        AppTestSupport.waitForToast("分享成功");
    }

    @Test
    public void testScreenLogsInAndItsUpdateButtonOpensTheMainScreen() {
        // The test screen's login signs in as 13800000001. The user is looked up first so a
        // repeated run reuses it; only when absent is a new one created with that number and the
        // password "password".
        User fixed = AppTestSupport.server().store().userByLogin("13800000001");
        if (fixed == null) {
            fixed = AppTestSupport.newUser("password");
            fixed.phoneNumber = "13800000001";
        }
        TestActivity test = AppTestSupport.launch(TestActivity.class);
        test.findViewById(R.id.login).performClick();
        // The login finishes asynchronously, so the shared service is polled until it reports a
        // session.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DefaultApiService.getDefaultApiService().isLogined();
            }
        });

        test.findViewById(R.id.cropper).performClick();
        // The cropper button only starts the cropper test activity, checked by component class
        // name.
        assertEquals(CropperTestAc.class.getName(), AppTestSupport.nextStarted(test).getComponent().getClassName());

        test.findViewById(R.id.upgrade).performClick();
        // The upgrade button starts the main tab screen and also finishes the test screen.
        Intent main = AppTestSupport.nextStarted(test);
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(test.isFinishing());
    }
}
