/*
 * Robolectric tests for the user's own profile screen, driven through the real activities against
 * the test server that AppTestSupport provides. Each field editor, the sex chooser, the password
 * editor and the avatar cropper is opened from MyInfoActivity. Each one's result is handed back
 * through the local returnResult, which waits for the save toast. The test then checks the
 * server's User under the store lock and the app's cached user. Several tests then log out, clear
 * the cached user and log in again through the login screen, so that the values shown afterwards
 * must come back from the server.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.pelvelix.AppTestSupport;
import com.pelvelix.dddd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import apiserver.User;

import static com.pelvelix.AppTestSupport.app;
import static com.pelvelix.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my profile: info fields and their editors, sex, password, avatar crop and upload, rank memo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // The server is fetched before the logout call, and the logout means every test starts
        // without a session.
        AppTestSupport.server();
        DefaultApiService.getDefaultApiService().logout();
    }

    /**
     * Walks to MyInfoActivity the way a user does: the me tab, then the avatar once the tab has
     * drawn it.
     */
    @Test
    public void eachFieldAndTheSexAreSavedAndSeenAgainAfterLoggingInAnew() {
        User user = AppTestSupport.newUser("pw");
        AppTestSupport.logIn(user, "pw");
        MainTabActivity main = AppTestSupport.launch(MainTabActivity.class);
        main.findViewById(R.id.tab_me).performClick();
        AppTestSupport.waitFor(visible(main, R.id.avatar));
        main.findViewById(R.id.avatar).performClick();
        MyInfoActivity info = AppTestSupport.launch(AppTestSupport.waitForStarted(main));

        edit(info, R.id.nickLy, MyInfoFieldNickActivity.class, "小明");
        edit(info, R.id.schoolLy, MyInfoFieldSchoolActivity.class, "实验中学");
        edit(info, R.id.gradeLy, MyInfoFieldGradeActivity.class, "初二");
        edit(info, R.id.clzssLy, MyInfoFieldClzssActivity.class, "三班");
        // The sex chooser is opened by hand rather than through edit(), because it has no text
        // field and its editor is not a MyInfoFieldEditActivity.
        info.findViewById(R.id.sexLy).performClick();
        Intent sexIntent = AppTestSupport.nextStarted(info);
        MyInfoSexChoiseActivity sex = AppTestSupport.launch(sexIntent);
        sex.findViewById(R.id.sex_female).performClick();
        returnResult(info, sexIntent, sex);

        // Locking the server's store, the same object the other store reads and setPoints lock,
        // keeps these reads of the User fields from interleaving with server-side writes. Choosing
        // female is stored as gender 1.
        synchronized (AppTestSupport.server().store()) {
            assertEquals("小明", user.nickName);
            assertEquals("实验中学", user.school);
            assertEquals("初二", user.grade);
            assertEquals("三班", user.clzss);
            assertEquals(Integer.valueOf(1), user.gender);
        }
        // The app's cached user must carry the new class too, not only the server.
        assertEquals("三班", app().getmUser().getClzss());

        DefaultApiService.getDefaultApiService().logout();
        // Clearing the cached user forces the later screen to show what the fresh login loads, so
        // stale local values cannot pass the test.
        app().setmUser(null);
        AppTestSupport.logInThroughTheScreen(user.userName, "pw", false);
        MyInfoActivity again = AppTestSupport.launch(MyInfoActivity.class);
        assertEquals("小明", text(again, R.id.nick));
        assertEquals("实验中学", text(again, R.id.school));
        assertEquals("初二", text(again, R.id.grade));
        assertEquals("三班", text(again, R.id.clzss));
        // The gender value 1 saved above comes back displayed as 女.
        assertEquals("女", text(again, R.id.sex));
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldPassword() {
        User user = AppTestSupport.newUser("old-pw");
        AppTestSupport.logIn(user, "old-pw");
        MyInfoActivity info = AppTestSupport.launch(MyInfoActivity.class);

        // A wrong old password yields the failure toast and leaves the password unchanged, so the
        // next call with the real old password must succeed.
        changePassword(info, "not-it", "new-pw");
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        changePassword(info, "old-pw", "new-pw");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // After a successful change, the remembered login password is rewritten to the new one.
        assertEquals("new-pw", PreferenceManager.getDefaultSharedPreferences(app()).getString("remember_password", ""));

        DefaultApiService.getDefaultApiService().logout();
        app().setmUser(null);
        // Logging in through the screen with new-pw shows that the server now holds the new
        // password.
        AppTestSupport.logInThroughTheScreen(user.userName, "new-pw", false);
    }

    @Test
    public void croppedPhotoBecomesTheAvatarAndStaysAfterLoggingInAnew() throws Exception {
        User user = AppTestSupport.newUser("pw");
        AppTestSupport.logIn(user, "pw");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyInfoActivity info = AppTestSupport.launch(MyInfoActivity.class);

        info.findViewById(R.id.avatarLy).performClick();
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Item 0 of the avatar dialog's list leads to CropperPhotoActivity. The cropper then
        // itself asks for a picture with ACTION_GET_CONTENT.
        actions.performItemClick(null, 0, 0);
        Intent cropIntent = AppTestSupport.nextStarted(info);
        CropperPhotoActivity cropper = AppTestSupport.launch(cropIntent);
        Intent gallery = AppTestSupport.nextStarted(cropper);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A 200×200 PNG written to the cache dir plays the picked gallery file, and is delivered
        // as the gallery result by its file URI.
        File picked = new File(app().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(cropper).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Letting the main looper run lets the cropper load the picked image before crop is
        // tapped.
        AppTestSupport.idle();
        cropper.findViewById(R.id.Button_crop).performClick();
        returnResult(info, cropIntent, cropper);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String url;
        synchronized (AppTestSupport.server().store()) {
            url = user.avatarUrl;
        }
        // The upload must have given the server user an avatar URL, and the app's cached user must
        // hold the same one.
        assertNotNull(url);
        assertEquals(url, app().getmUser().getAvatarUrl());

        DefaultApiService.getDefaultApiService().logout();
        app().setmUser(null);
        AppTestSupport.logInThroughTheScreen(user.userName, "pw", false);
        assertEquals(url, app().getmUser().getAvatarUrl());
    }

    /**
     * The two new passwords differ, so the editor shows the mismatch toast and stays open instead
     * of finishing.
     */
    @Test
    public void newPasswordsThatDifferAreCaughtBeforeAnyCall() {
        User user = AppTestSupport.newUser("pw");
        AppTestSupport.logIn(user, "pw");
        MyInfoFieldPwdActivity editor = AppTestSupport.launch(MyInfoFieldPwdActivity.class);
        text(editor, R.id.old_pwd, "pw");
        text(editor, R.id.edit_pwd, "new-1");
        text(editor, R.id.edit_pwd2, "new-2");
        editor.findViewById(R.id.btn_right).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void rankRowShowsTheRankMemo() {
        User user = AppTestSupport.newUser("pw");
        AppTestSupport.logIn(user, "pw");
        MyInfoActivity info = AppTestSupport.launch(MyInfoActivity.class);
        info.findViewById(R.id.rankLy).performClick();
        // The rank row opens a dialog, and its visible texts must include the my_rank_memo string.
        assertTrue(AppTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app().getString(R.string.my_rank_memo)));
    }

    // ---------------------------------------------------------------- helpers

    private void edit(MyInfoActivity info, int row, Class<?> editorType, String value) {
        // Each info row must start the editor class given for it. All of them are then driven as a
        // MyInfoFieldEditActivity, with one text field and a right-hand save button.
        info.findViewById(row).performClick();
        Intent intent = AppTestSupport.nextStarted(info);
        assertEquals(editorType.getName(), intent.getComponent().getClassName());
        MyInfoFieldEditActivity editor = AppTestSupport.launch(intent);
        text(editor, R.id.textEditText, value);
        editor.findViewById(R.id.btn_right).performClick();
        returnResult(info, intent, editor);
        // The save is confirmed by the success toast that the returnResult wait has already let
        // appear.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    private void changePassword(MyInfoActivity info, String oldPassword, String newPassword) {
        info.findViewById(R.id.pwdLy).performClick();
        Intent intent = AppTestSupport.nextStarted(info);
        MyInfoFieldPwdActivity editor = AppTestSupport.launch(intent);
        text(editor, R.id.old_pwd, oldPassword);
        text(editor, R.id.edit_pwd, newPassword);
        text(editor, R.id.edit_pwd2, newPassword);
        editor.findViewById(R.id.btn_right).performClick();
        returnResult(info, intent, editor);
    }

    /** Hands the editor's result back to the caller and waits for the toast its save shows. */
    private void returnResult(Activity caller, Intent started, Activity editor) {
        // The count is taken before the result goes back, so a new toast is detected even when its
        // text equals an earlier one. For example, the four edits in a row each show the same
        // success text.
        final int toasts = ShadowToast.shownToastCount();
        AppTestSupport.returnResult(caller, started, editor);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
    }

    /**
     * Condition that is true once a view with the id exists in the activity. It is used to wait
     * until the me tab has drawn its avatar.
     */
    private static Callable<Boolean> visible(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id) != null;
            }
        };
    }
}
