/*
 * Robolectric tests that publish question sets the way a user does: log in through the screen,
 * open the publish tab, pick the public, reward or encrypted editor, write questions, add photos,
 * then fill in the publish screen the editor starts. Results go back through
 * AppTestSupport.returnResult, and the published topic is then read back through the API's topic
 * list, filtered by a unique title. Photos pass through QuSetPhotoActivity and a returned crop
 * result. Their bytes are checked in the server's store under its lock. The store is also where
 * the user's points are set and checked.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.QueryCourseRequest;
import com.mivevan.pelvelix.api.client.model.study.TopicListRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.CourseInfo;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.TopicListInfo;
import com.pelvelix.AppTestSupport;
import com.pelvelix.dddd.R;
import com.pelvelix.fragment.QuestonPushMainFragment;
import com.pelvelix.widget.MultiLineRadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import apiserver.Store;
import apiserver.User;

import static com.pelvelix.AppTestSupport.PNG;
import static com.pelvelix.AppTestSupport.app;
import static com.pelvelix.AppTestSupport.idle;
import static com.pelvelix.AppTestSupport.returnResult;
import static com.pelvelix.AppTestSupport.text;
import static com.pelvelix.AppTestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a public / reward / encrypted question set and choosing or adding its course, from
 * the app's start (log in, publish tab) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishQuestionTest {
    /**
     * A fresh user with password pw is created for each test, but not logged in. openPublishTab
     * logs in through the screen, and the course test logs in directly.
     */
    private User user;

    @Before
    public void setUp() {
        AppTestSupport.server();
        DefaultApiService.getDefaultApiService().logout();
        user = AppTestSupport.newUser("pw");
    }

    @Test
    public void publicQuestionWithAPhotoIsPublished() throws Exception {
        MainTabActivity main = openPublishTab();
        // The public tab advances with nextBtn and starts PublishPublicQuActivity from the main
        // screen.
        View editor = editor(main, R.string.tab_public);
        write(editor, "大家帮我看看这题");
        addPhoto(main, editor);
        editor.findViewById(R.id.nextBtn).performClick();
        Intent publishIntent = AppTestSupport.waitForStarted(main);
        PublishPublicQuActivity publish = AppTestSupport.launch(publishIntent);
        // The nanoTime suffix makes the title unique, so listed() can demand exactly one topic
        // matching it as the keyword.
        String title = "公开" + System.nanoTime();
        text(publish, R.id.subject, title);
        publish.findViewById(R.id.generalBtn).performClick();
        waitForToast("发布成功");
        returnResult(main, publishIntent, publish);

        TopicInfo topic = listed(0, title, null);
        assertEquals(1, topic.getQuestions().length);
        assertEquals("大家帮我看看这题", topic.getQuestions()[0].getBody()[0].getText());
        assertPhoto(topic.getQuestions()[0].getBody());
        // After publishing, the editor's photo strip is emptied.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.bodyImgLy)).getChildCount());
    }

    @Test
    public void rewardSetOfTwoQuestionsIsPublishedWithACourseAndTheRewardPaid() throws Exception {
        // Starting at 100 points, a reward of 5 for 2 answerers costs 2 × 5 = 10, so 90 must
        // remain.
        setPoints(100);
        MainTabActivity main = openPublishTab();
        View editor = editor(main, R.string.tab_reward);
        write(editor, "谁能讲讲勾股定理");
        // appendBtn keeps the written question and clears the field, which the wait confirms
        // before the next question is typed.
        editor.findViewById(R.id.appendBtn).performClick();
        AppTestSupport.waitFor(fieldIsEmpty(editor));
        write(editor, "这个图形的面积");
        addPhoto(main, editor);
        editor.findViewById(R.id.appendBtn).performClick();
        AppTestSupport.waitFor(fieldIsEmpty(editor));
        // nothing written on the third: end publishes the two saved ones
        editor.findViewById(R.id.endBtn).performClick();
        PublishRewardQuActivity publish = AppTestSupport.launch(AppTestSupport.waitForStarted(main));
        publish.findViewById(R.id.courseLy).performClick();
        Intent courseIntent = AppTestSupport.nextStarted(publish);
        // The reward publish screen opens the course chooser with category_id 2. The encrypted
        // screen uses 1, as the course test below does.
        assertEquals(2, courseIntent.getIntExtra("category_id", -1));
        CourseChoiseActivity courses = AppTestSupport.launch(courseIntent);
        tapCourse(courses, "数学");
        returnResult(publish, courseIntent, courses);
        assertEquals("数学", text(publish, R.id.course));
        String title = "悬赏" + System.nanoTime();
        text(publish, R.id.subject, title);
        text(publish, R.id.num, "2");
        text(publish, R.id.money, "5");
        // Tapping the toggle is what makes the published topic report getShowAnswer() as true.
        publish.findViewById(R.id.toggleBtn).performClick();
        publish.findViewById(R.id.generalBtn).performClick();
        waitForToast("发布成功");
        assertTrue(publish.isFinishing());

        // Type 2 lists reward topics, type 1 encrypted ones (which also need the password), and
        // type 0 public ones.
        TopicInfo topic = listed(2, title, null);
        assertEquals(2, topic.getQuestions().length);
        assertEquals("谁能讲讲勾股定理", topic.getQuestions()[0].getBody()[0].getText());
        assertPhoto(topic.getQuestions()[1].getBody());
        assertEquals("数学", topic.getCourseName());
        assertEquals(Integer.valueOf(5), topic.getReward());
        assertEquals(Integer.valueOf(2), topic.getMaxRewardNumber());
        assertTrue(topic.getShowAnswer());
        synchronized (AppTestSupport.server().store()) {
            assertEquals(90, user.integral);
        }
    }

    @Test
    public void encryptedSetOfTwoQuestionsWithOptionsAndAPhotoIsPublished() throws Exception {
        MainTabActivity main = openPublishTab();
        View editor = editor(main, R.string.tab_encryption);

        // question 1: a single choice with an option text, B as the right answer and an explanation
        write(editor, "1+1=?");
        editor.findViewById(R.id.optionLy).performClick();
        // The option screen is started from the main activity, not from the editor view, and it
        // begins with four option rows.
        QuOptionSetActivity options = AppTestSupport.launch(AppTestSupport.nextStarted(main));
        ViewGroup optionRows = (ViewGroup) options.findViewById(R.id.optionLy);
        assertEquals(4, optionRows.getChildCount());
        // The first row's text button sets option A's text to 三.
        optionRows.getChildAt(0).findViewById(R.id.txtBtn).performClick();
        Intent txtIntent = AppTestSupport.nextStarted(options);
        QuOptionSetTxtActivity txt = AppTestSupport.launch(txtIntent);
        text(txt, R.id.txt, "三");
        txt.findViewById(R.id.btn_right).performClick();
        returnResult(options, txtIntent, txt);
        MultiLineRadioGroup answers = (MultiLineRadioGroup) options.findViewById(R.id.radiogroup);
        // Child 1 of the radio group is option B, which must come back as the only correct option
        // of the two checked.
        answers.getChildAt(1).performClick();
        text(options, R.id.content, "一加一等于二");
        options.findViewById(R.id.btn_right).performClick();
        assertTrue(options.isFinishing());
        editor.findViewById(R.id.appendBtn).performClick();
        AppTestSupport.waitFor(fieldIsEmpty(editor));

        // question 2: text and a photo
        write(editor, "看图作答");
        addPhoto(main, editor);
        editor.findViewById(R.id.endBtn).performClick();
        Intent publishIntent = AppTestSupport.waitForStarted(main);
        PublishEncryptQuActivity publish = AppTestSupport.launch(publishIntent);
        String title = "加密" + System.nanoTime();
        text(publish, R.id.subject, title);
        text(publish, R.id.password, "abc");
        publish.findViewById(R.id.generalBtn).performClick();
        waitForToast("发布成功");
        assertTrue(publish.isFinishing());

        TopicInfo topic = listed(1, title, "abc");
        assertEquals(2, topic.getQuestions().length);
        QuestionInfo q1 = topic.getQuestions()[0];
        assertEquals("1+1=?", q1.getBody()[0].getText());
        assertEquals("三", q1.getOptions()[0].getContent()[0].getText());
        assertFalse(q1.getOptions()[0].getCurrect());
        assertTrue(q1.getOptions()[1].getCurrect());
        assertEquals("一加一等于二", q1.getExplanation()[0].getText());
        assertPhoto(topic.getQuestions()[1].getBody());
        // the draft is cleared: the editor starts a new question
        assertEquals("", ((EditText) editor.findViewById(R.id.content)).getText().toString());
    }

    /**
     * The course chooser is opened directly with category_id 1, without going through a publish
     * screen.
     */
    @Test
    public void courseAddedInTheCourseScreenIsListedAndPicked() {
        AppTestSupport.logIn(user, "pw");
        // as the encrypted publish screen opens it
        Intent intent = new Intent(app(), CourseChoiseActivity.class).putExtra("category_id", 1);
        final CourseChoiseActivity courses = AppTestSupport.launch(intent);
        // The chooser shows a dialog while the course list loads. Once it is no longer showing,
        // the list is ready for typing.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        String name = "课程" + System.nanoTime();
        // A search text that matches no course shows the course row offering that exact name, and
        // tapping the row saves it as a new course.
        text(courses, R.id.edit_search, name);
        assertEquals(View.VISIBLE, courses.findViewById(R.id.courseLy).getVisibility());
        assertEquals(name, text(courses, R.id.course));
        courses.findViewById(R.id.courseLy).performClick();
        waitForToast("保存成功");
        tapCourse(courses, name);
        Intent result = shadowOf(courses).getResultIntent();
        assertEquals(name, result.getStringExtra("course_name"));
        // Type 1 queries the user's own courses. The new user must own exactly the one just added,
        // and its id must be the one returned to the caller.
        QueryCourseRequest mine = new QueryCourseRequest();
        mine.setType(1);
        CourseInfo[] stored = DefaultApiService.getDefaultApiService().queryCourse(mine).getData();
        assertEquals(1, stored.length);
        assertEquals(stored[0].getId().longValue(), result.getLongExtra("course_id", 0));
    }

    @Test
    public void endingARewardSetWithNothingWrittenSaysThereIsNothingToPublish() {
        MainTabActivity main = openPublishTab();
        View editor = editor(main, R.string.tab_reward);
        // With nothing written and nothing saved, end shows the nothing-to-publish toast and
        // starts no activity, which the null after idling confirms.
        editor.findViewById(R.id.endBtn).performClick();
        assertEquals("还没有可发布的题目", ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(AppTestSupport.nextStarted(main));
    }

    @Test
    public void encryptedSetWithoutPasswordAsksForOneAndIsNotPublished() {
        MainTabActivity main = openPublishTab();
        View editor = editor(main, R.string.tab_encryption);
        write(editor, "2+2=?");
        editor.findViewById(R.id.endBtn).performClick();
        PublishEncryptQuActivity publish = AppTestSupport.launch(AppTestSupport.waitForStarted(main));
        // Without a password, publishing is refused with a toast before the screen finishes. The
        // user's topic list stays at a total of 0.
        publish.findViewById(R.id.generalBtn).performClick();
        assertEquals("请输入答题密码", ShadowToast.getTextOfLatestToast());
        idle();
        assertFalse(publish.isFinishing());
        assertEquals(0, DefaultApiService.getDefaultApiService().myTopicList(new TopicListRequest()).getData().getTotal());
    }

    @Test
    public void rewardBeyondThePointsBalanceIsRefusedWithItsMessage() {
        // With 9 points, a reward of 2 × 5 = 10 exceeds the balance. The server's refusal text
        // appears as the toast, the screen stays open and the balance remains 9.
        setPoints(9);
        MainTabActivity main = openPublishTab();
        View editor = editor(main, R.string.tab_reward);
        write(editor, "求解");
        editor.findViewById(R.id.endBtn).performClick();
        PublishRewardQuActivity publish = AppTestSupport.launch(AppTestSupport.waitForStarted(main));
        text(publish, R.id.num, "2");
        text(publish, R.id.money, "5");
        publish.findViewById(R.id.generalBtn).performClick();
        waitForToast("积分不足，无法发布悬赏");
        assertFalse(publish.isFinishing());
        synchronized (AppTestSupport.server().store()) {
            assertEquals(9, user.integral);
        }
    }

    // ---------- helpers ----------

    /** Logs in through the login screen and opens the publish tab of the main screen. */
    private MainTabActivity openPublishTab() {
        // Logging in through the screen yields the intent for the main screen, which is then
        // launched and switched to its publish tab.
        MainTabActivity main = AppTestSupport.launch(AppTestSupport.logInThroughTheScreen(user.userName, "pw", false));
        main.findViewById(R.id.tab_push).performClick();
        idle();
        return main;
    }

    private void setPoints(int points) {
        // Points are written under the store lock that the server-side code shares, before any
        // screen reads them.
        synchronized (AppTestSupport.server().store()) {
            user.integral = points;
        }
    }

    /** Waits for the course list and taps the row with the name. */
    private static void tapCourse(CourseChoiseActivity courses, final String name) {
        // The list is polled until a row's name text equals the name. A one-element array carries
        // the found position out of the anonymous Callable, which cannot assign a local.
        final ListView list = ((PullToRefreshListView) courses.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        final int[] position = {-1};
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Header and footer rows are skipped. Each row view is built fresh from the
                // adapter with no recycled view, only to read its name.
                for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                        position[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        list.performItemClick(null, position[0], 0);
        // Tapping a course sets the result and finishes the chooser.
        assertTrue(courses.isFinishing());
    }

    /** Taps the publish tab's switcher entry and returns the editor it shows. */
    private View editor(MainTabActivity main, int tabName) {
        // The publish tab's fragment is found by its tag. Its bar holds one TextView per editor,
        // labelled with the tab string.
        Fragment push = main.getSupportFragmentManager().findFragmentByTag(QuestonPushMainFragment.FRAGMENT_TAG);
        ViewGroup bar = (ViewGroup) push.getView().findViewById(R.id.push_tab_bar);
        String name = main.getString(tabName);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (name.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
                idle();
                // The tapped bar entry's tag is the child fragment's tag, which gives access to
                // that editor's view.
                return push.getChildFragmentManager().findFragmentByTag((String) bar.getChildAt(i).getTag()).getView();
            }
        }
        // If no bar entry carries the label, the test fails here.
        throw new AssertionError("no tab " + name);
    }

    /** Camera button, the cropper's photo handed back to the photo screen, done. */
    private void addPhoto(Activity host, View editor) throws Exception {
        // The camera button starts QuSetPhotoActivity, which at once starts the cropper. Instead
        // of cropping, the test answers with a PNG file's path under the photo_path extra.
        editor.findViewById(R.id.cameraBtn).performClick();
        Intent photoIntent = AppTestSupport.nextStarted(host);
        QuSetPhotoActivity photos = AppTestSupport.launch(photoIntent);
        Intent cropIntent = AppTestSupport.nextStarted(photos);
        assertEquals(CropperPhotoActivity.class.getName(), cropIntent.getComponent().getClassName());
        // The nanoTime name keeps photos from different questions in separate files.
        File png = new File(photos.getFilesDir(), "q" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(PNG);
        out.close();
        shadowOf(photos).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra("photo_path", png.getPath()));
        // The photo screen's nav reads 1/1 after the one photo is returned.
        assertEquals("1/1", text(photos, R.id.nav));
        photos.findViewById(R.id.btn_right).performClick();
        returnResult(host, photoIntent, photos);
        // Back in the editor, the photo strip holds one image for the question being written.
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.bodyImgLy)).getChildCount());
    }

    /** The topic as /api/topic/list shows it to the user (keyword = its title). */
    private static TopicInfo listed(int type, String title, String password) {
        TopicListRequest request = new TopicListRequest();
        request.setType(type);
        request.setKeyword(title);
        request.setPassword(password);
        // A response code of 0 and exactly one match are required, so a title clash or a wrong
        // password fails here.
        ServiceResponse<TopicListInfo> response = DefaultApiService.getDefaultApiService().topicList(request);
        assertEquals(Integer.valueOf(0), response.getCode());
        assertEquals(1, response.getData().getList().size());
        TopicInfo topic = response.getData().getList().get(0);
        assertEquals(title, topic.getTitle());
        return topic;
    }

    /** The body holds text then the uploaded photo, whose bytes the server keeps. */
    private static void assertPhoto(ContentInfo[] body) {
        // The body must be exactly the text followed by one IMAGE entry with no text. The file key
        // is the URL's last path segment, so a URL ending in /x.png looks up x.png in store.files,
        // whose bytes must equal PNG.
        assertEquals(2, body.length);
        assertEquals("IMAGE", body[1].getType());
        assertNull(body[1].getText());
        String url = body[1].getUrl();
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            assertArrayEquals(PNG, store.files.get(url.substring(url.lastIndexOf('/') + 1)).data);
        }
    }

    /** Types the question's text into the editor. */
    private static void write(View editor, String text) {
        ((EditText) editor.findViewById(R.id.content)).setText(text);
    }

    /**
     * Condition true once the editor's content field is empty. appendBtn clears the field after it
     * stores the current question, so this wait marks that the append has finished.
     */
    private static Callable<Boolean> fieldIsEmpty(final View editor) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((EditText) editor.findViewById(R.id.content)).getText().length() == 0;
            }
        };
    }
}
