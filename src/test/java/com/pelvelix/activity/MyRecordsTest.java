/*
 * Exercises the Me-tab screens of the app under Robolectric against the server returned by
 * server(): static helpers seed users, questions, topics, courses, answers and follows through the
 * DefaultApiService client, then each test logs in through the login screen and opens a Me-tab
 * entry (fromMeTab) or an activity by name. Every seeding helper logs in as its user first (as),
 * so seeding for several users can be interleaved freely. Outcomes are read back from the screens,
 * from the server's store as JSON (stored), and from the local draft database (draftQuestions).
 * setUp logs the client out and clears the draft-database singletons before each test so no
 * session or database carries over.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.AddCourseRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveAnswerRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveMarkRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveQuestionRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveTopicRequest;
import com.mivevan.pelvelix.api.client.model.study.SubmitTopicRequest;
import com.mivevan.pelvelix.api.client.model.user.LoginRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.CourseInfo;
import com.mivevan.pelvelix.api.infos.QuestionOptionInfo;
import com.mivevan.pelvelix.api.infos.SaveQuestionInfo;
import com.pelvelix.dddd.R;
import com.pelvelix.fragment.MeMainFragment;
import com.pelvelix.model.MyQuestionInfo;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.sqlite.QuestionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.User;

import static com.pelvelix.AppTestSupport.PNG;
import static com.pelvelix.AppTestSupport.app;
import static com.pelvelix.AppTestSupport.launch;
import static com.pelvelix.AppTestSupport.logInThroughTheScreen;
import static com.pelvelix.AppTestSupport.newUser;
import static com.pelvelix.AppTestSupport.nextStarted;
import static com.pelvelix.AppTestSupport.returnResult;
import static com.pelvelix.AppTestSupport.server;
import static com.pelvelix.AppTestSupport.text;
import static com.pelvelix.AppTestSupport.textItem;
import static com.pelvelix.AppTestSupport.views;
import static com.pelvelix.AppTestSupport.visibleTexts;
import static com.pelvelix.AppTestSupport.waitFor;
import static com.pelvelix.AppTestSupport.waitForStarted;
import static com.pelvelix.AppTestSupport.waitForText;
import static com.pelvelix.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the Me tab against the server stand-in: my asks (changing a topic's password, opening its
 * answers, moving it to a course, publishing it again) with their statistics, my answers with
 * their scores, my favourites, and the question library.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRecordsTest {
    /**
     * Shared by every user made with newUser(PWD); as() and login() both log in with it, so all
     * users must be created with this same value.
     */
    private static final String PWD = "secret10";

    @Before
    public void setUp() throws Exception {
        server();
        // Drops any session a previous test left in the shared API client before this test seeds
        // anything.
        DefaultApiService.getDefaultApiService().logout();
        // the draft database helpers are process singletons: let this test's app open its own
        clearStatic(MySQLiteOpenHelper.class, "slop");
        clearStatic(DataBaseManager.class, "instance");
    }

    @Test
    public void myAsksListTheTopicAndItsActionsReachTheServer() {
        User asker = newUser(PWD);
        User answerer = newUser(PWD);
        // Option A is the right one; the topic below is encrypted (type 1) with password pw1 and
        // answers hidden, so the later publish action has something to turn on.
        long qid = question(asker, "地球绕什么转？", "A");
        long topicId = topic(asker, 1, "pw1", false, qid);
        // The nanoTime suffix keeps the title unique on a server shared by all tests, so course()
        // returns this course and the chooser shows only one match.
        long course = course(asker, 1, "天文" + System.nanoTime());
        answer(answerer, topicId, qid, "A");

        MyAskActivity ask = launch(fromMeTab(asker, R.id.my_question));
        waitForText(ask, "地球绕什么转？");
        // One answerer submitted, so the row shows a count of 1 next to the stored password.
        assertTrue(texts(ask).contains("密码：pw1"));
        assertTrue(texts(ask).contains("1人回答"));

        // change the password: an emptied field is refused, the dialog stays
        views(ask, R.id.pwdUpadateLy).get(0).performClick();
        // The latest dialog is the password dialog opened by the click just above.
        Dialog pwd = ShadowDialog.getLatestDialog();
        EditText field = (EditText) pwd.findViewById(R.id.edit_pwd);
        field.setText("");
        pwd.findViewById(R.id.okBtn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(pwd.isShowing());
        // Reading the server's record proves the refused attempt left the stored password
        // untouched, not only that a toast appeared.
        assertEquals("pw1", stored("topics", topicId).get("password").getAsString());
        field.setText("pw2");
        pwd.findViewById(R.id.okBtn).performClick();
        waitForToast("重置密码成功");
        assertEquals("pw2", stored("topics", topicId).get("password").getAsString());
        // The list reloads after the change, so the row text follows the server's new value.
        waitForText(ask, "密码：pw2");

        // open its answers to those who answered
        views(ask, R.id.publishLy).get(0).performClick();
        waitForToast("公开答案成功");
        // Publishing flips showAnswer on the server and the row's button swaps to the cancel
        // label.
        assertTrue(stored("topics", topicId).get("showAnswer").getAsBoolean());
        assertEquals(ask.getString(R.string.act_publish_cancel), text(ask, R.id.publish));

        // move it to a course
        views(ask, R.id.typeLy).get(0).performClick();
        // Confirming the dialog makes the screen start the course chooser, which chooseCourse
        // follows and answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        chooseCourse(ask, "天文");
        waitForToast("修改成功");
        assertEquals(course, stored("topics", topicId).get("courseId").getAsLong());

        // publish it again: the questions become a new encrypted draft
        views(ask, R.id.replayLy).get(0).performClick();
        // Picking the encryption row writes a local draft and starts the encrypted publish screen
        // with the draft's id in the "topic_id" extra.
        pick(ShadowDialog.getLatestDialog(), ask.getString(R.string.tab_encryption));
        Intent publish = nextStarted(ask);
        assertEquals(PublishEncryptQuActivity.class.getName(), publish.getComponent().getClassName());
        // The draft read back by that id must hold the original question as its first entry.
        assertEquals(qid, draftQuestions(ask, publish.getLongExtra("topic_id", 0)).get(0).getQuestionId());

        // open its detail
        ListView list = ((PullToRefreshListView) ask.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The detail screen is checked through app() afterwards, so the tapped topic is handed
        // over through the application object as well as by starting the activity.
        list.performItemClick(null, 1, 0);
        assertEquals(MyAskedDetailActivity.class.getName(), nextStarted(ask).getComponent().getClassName());
        assertEquals(topicId, (long) app().getTopicInfo().getId());
    }

    @Test
    public void myAskStatisticsCountEachFigureAndShowThePeopleBehindIt() {
        User asker = newUser(PWD);
        User right = newUser(PWD);
        User wrong = newUser(PWD);
        long qid = question(asker, "水的化学式？", "A");
        long topicId = topic(asker, 1, "pw1", false, qid);
        answer(right, topicId, qid, "A");
        answer(wrong, topicId, qid, "B");
        // Takes the store's lock, as the readers below do, while giving only the right answerer an
        // avatar file.
        synchronized (server().store()) {
            right.avatarUrl = server().saveFile("avatar" + right.uid + ".png", "image/png", PNG);
        }

        MyAskActivity ask = launch(fromMeTab(asker, R.id.my_question));
        waitForText(ask, "水的化学式？");
        views(ask, R.id.statLy).get(0).performClick();
        MyAskStatActivity stat = launch(nextStarted(ask));
        // One answer chose A (right) and one chose B (wrong), so each option shows one person and
        // both the right and error counts read 1.
        waitForText(stat, "A：1人");
        assertTrue(texts(stat).contains("B：1人"));
        assertEquals("1", text(stat, R.id.right_lab));
        assertEquals("1", text(stat, R.id.error_lab));

        // the right / wrong bar: one page per figure, each with its people
        views(stat, R.id.peopleLy).get(0).performClick();
        MyAskStatPeopleActivity people = launch(nextStarted(stat));
        waitForText(people, wrong.nickName);
        ViewPager pager = (ViewPager) people.findViewById(R.id.tab_pager);
        assertEquals("正确", pager.getAdapter().getPageTitle(0));
        assertEquals("错误", pager.getAdapter().getPageTitle(1));
        // Page 0 holds the right answerers and page 1 the wrong ones, matching the page titles
        // checked above.
        List<View> pages = views(people, R.id.gridview);
        assertEquals(Arrays.asList(right.nickName), visibleTexts(pages.get(0)));
        assertEquals(Arrays.asList(wrong.nickName), visibleTexts(pages.get(1)));
        // the avatar the server gives for a person, the default picture for one without
        final ImageView avatar = (ImageView) pages.get(0).findViewById(R.id.item_image);
        // The avatar loads asynchronously, so poll until the image is no longer the default; the
        // wrong answerer has no avatar and keeps the default.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !isAvatarDefault(avatar);
            }
        });
        assertTrue(isAvatarDefault((ImageView) pages.get(1).findViewById(R.id.item_image)));

        // an option: the people who chose it
        for (View v : views(stat, View.NO_ID)) {
            if (v instanceof Button && "B：1人".equals(((Button) v).getText().toString())) {
                v.performClick();
            }
        }
        // The same people screen serves an option's choosers, now with a single list of the one
        // who chose B.
        MyAskStatPeopleActivity chose = launch(nextStarted(stat));
        waitForText(chose, wrong.nickName);
        assertEquals(Arrays.asList(wrong.nickName), visibleTexts(chose.findViewById(R.id.gridview)));
    }

    @Test
    public void myAnswersListTheAnsweredTopicWithItsScores() {
        User asker = newUser(PWD);
        User answerer = newUser(PWD);
        long q1 = question(asker, "一周有几天？", "A");
        long q2 = question(asker, "一天有几小时？", "A");
        long q3 = question(asker, "一年有几个月？", "A");
        long topicId = topic(asker, 1, "pw1", true, q1, q2, q3);
        // The course belongs to the answerer, since an answerer files topics under their own
        // courses.
        long course = course(answerer, 1, "常识" + System.nanoTime());
        // Each question is worth 5; q1 right gives +5, q2 wrong gives 0 and q3 is never answered,
        // so the total is 5+0+0 = 5.
        answer(answerer, topicId, q1, "A");
        answer(answerer, topicId, q2, "B");

        MyAnswerActivity mine = launch(fromMeTab(answerer, R.id.my_answer));
        waitForText(mine, "一周有几天？");

        // the scores of the answers
        views(mine, R.id.scoreLy).get(0).performClick();
        MyAnswerScoreActivity scores = launch(nextStarted(mine));
        waitForText(scores, "合计");
        // a question left out counts as not done and scores nothing
        assertEquals(Arrays.asList("第1题", "正确", "+5", "第2题", "错误", "0", "第3题", "未做", "0", "合计", "5"),
                visibleTexts(scores.findViewById(R.id.pull_refresh_list)));

        // file the topic under one of the answerer's own courses
        views(mine, R.id.typeLy).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        chooseCourse(mine, "常识");
        waitForToast("修改成功");
        // Filing an answered topic adds a "tags" record for the answerer that pairs topic and
        // course, rather than changing the asker's topic.
        JsonObject tag = stored("tags", answerer).get(0);
        assertEquals(topicId, tag.get("topicId").getAsLong());
        assertEquals(course, tag.get("courseId").getAsLong());
    }

    @Test
    public void myFavouritesListTheFollowedTopicAndUnfollowReachesTheServer() {
        User asker = newUser(PWD);
        User follower = newUser(PWD);
        // Type 0 is a public topic, so no password is set.
        long topicId = topic(asker, 0, null, false, question(asker, "彩虹有几种颜色？", "A"));
        follow(follower, topicId);

        MyFavoritesActivity favourites = launch(fromMeTab(follower, R.id.my_fav));
        ((ViewPager) favourites.findViewById(R.id.tab_pager)).setCurrentItem(1);
        // The followed topic appears on the pager's second page, the one selected just above.
        waitForText(favourites, "彩虹有几种颜色？");
        // the course drawer lists the courses, 全部 first, once they have loaded
        final View courseBar = favourites.findViewById(R.id.courseLy);
        final View courses = favourites.findViewById(R.id.radiogroup);
        // The click is repeated in every poll, so the drawer is reopened until the loaded course
        // list contains the all-courses entry.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                courseBar.performClick();
                return visibleTexts(courses).contains("全部");
            }
        });
        views(favourites, R.id.attentionLy).get(0).performClick();
        waitForToast("已取消关注");
        // Unfollowing deletes the follower's "marks" record on the server as well as removing the
        // row.
        assertEquals(0, stored("marks", follower).size());
        assertFalse(texts(favourites).contains("彩虹有几种颜色？"));
    }

    @Test
    public void theLibraryHandsAPickedQuestionToThePublishScreenWhichPublishesItAgain() {
        // nothing in the app starts the library: it is opened by name
        User user = newUser(PWD);
        // Only this question is picked later; the published topic must contain it alone.
        long kept = question(user, "光速是多少？", "A");
        question(user, "声速是多少？", "A");
        MainTabActivity main = login(user);

        MyLibraryActivity2 library = launch(new Intent(main, MyLibraryActivity2.class));
        waitForText(library, "声速是多少？");
        ListView list = ((PullToRefreshListView) library.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Position 2 is the row of the first-saved question, as the check on the stored topic's
        // questions confirms.
        list.performItemClick(null, 2, 0);
        // The counter reflects the one selected question.
        assertEquals("已选1题", text(library, R.id.num));
        library.findViewById(R.id.nextBtn).performClick();
        pick(ShadowDialog.getLatestDialog(), library.getString(R.string.tab_encryption));

        PublishEncryptQuActivity publish = launch(nextStarted(library));
        String title = "再发" + System.nanoTime();
        text(publish, R.id.subject, title);
        text(publish, R.id.password, "pw9");
        // Publishing sends the typed title and password with the picked question ids.
        publish.findViewById(R.id.generalBtn).performClick();
        waitForToast("发布成功");
        JsonObject topic = stored("topics", user).get(0);
        assertEquals(title, topic.get("title").getAsString());
        // Questions are stored as a JSON array of ids, so one id serialises to "[id]".
        assertEquals("[" + kept + "]", topic.get("questions").toString());
    }

    @Test
    public void theOlderLibraryScreenListsOnlyTheUnpublishedQuestionsWhenAskedTo() {
        // nothing in the app starts it either
        User user = newUser(PWD);
        // The first question is already in a published topic; the second has never been published.
        topic(user, 1, "pw1", false, question(user, "已经发过的题", "A"));
        long fresh = question(user, "还没发过的题", "A");
        MainTabActivity main = login(user);

        MyLibraryActivity library = launch(new Intent(main, MyLibraryActivity.class));
        waitForText(library, "已经发过的题");
        library.findViewById(R.id.qtype).performClick();
        View picker = shadowOf(library.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) picker.findViewById(R.id.options2)).setValue(2);
        // Wheel row 2 of the question-type picker is the choice that hides already-published
        // questions, as the wait below shows.
        picker.findViewById(R.id.btnSubmit).performClick();
        waitForGone(library, "已经发过的题");
        assertTrue(texts(library).contains("还没发过的题"));

        ListView list = ((PullToRefreshListView) library.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // With the published one hidden, position 1 is the row of the fresh question; picking the
        // public row leads to the public publish screen.
        list.performItemClick(null, 1, 0);
        library.findViewById(R.id.nextBtn).performClick();
        pick(ShadowDialog.getLatestDialog(), library.getString(R.string.tab_public));
        Intent publish = nextStarted(library);
        assertEquals(PublishPublicQuActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(fresh, draftQuestions(library, publish.getLongExtra("topic_id", 0)).get(0).getQuestionId());
    }

    // ---------- rules the jobs rest on ----------

    @Test
    public void myAsksFilteredByCategoryThenCourseListOnlyThatCoursesTopics() {
        User asker = newUser(PWD);
        // topic() takes no course, so the course topic is built by hand below with the same fields
        // plus the course id.
        long course = course(asker, 1, "化学" + System.nanoTime());
        topic(asker, 1, "pw1", false, question(asker, "没有课程的题", "A"));
        topic(asker, 0, null, false, question(asker, "公开的题", "A"));
        as(asker);
        SaveTopicRequest inCourse = new SaveTopicRequest();
        inCourse.setType(1);
        inCourse.setPassword("pw1");
        inCourse.setCourseId(course);
        inCourse.setQuestions(new Long[]{question(asker, "化学课的题", "A")});
        // Code 0 is the success code every helper here checks.
        assertEquals(Integer.valueOf(0), api().saveTopic(inCourse).getCode());

        MyAskActivity ask = launch(fromMeTab(asker, R.id.my_question));
        waitForText(ask, "公开的题");
        // Category row 1 keeps the encrypted topics and hides the public one; course row 1 then
        // narrows to the new course.
        filter(ask, R.id.category, R.id.options1, 1);
        waitForGone(ask, "公开的题");
        assertTrue(texts(ask).contains("没有课程的题"));
        filter(ask, R.id.course, R.id.options2, 1);
        waitForGone(ask, "没有课程的题");
        assertTrue(texts(ask).contains("化学课的题"));
        // The course button now shows the chosen course's title, which begins with the prefix
        // given at creation.
        assertTrue(text(ask, R.id.course).startsWith("化学"));
    }

    @Test
    public void aSetOfSeveralQuestionsCannotBePublishedAgainAsPublic() {
        User asker = newUser(PWD);
        topic(asker, 1, "pw1", false, question(asker, "第一题", "A"), question(asker, "第二题", "A"));

        MyAskActivity ask = launch(fromMeTab(asker, R.id.my_question));
        waitForText(ask, "第一题");
        views(ask, R.id.replayLy).get(0).performClick();
        // A topic of two questions offers only the encryption and reward rows, with no public row,
        // when published again.
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(ask.getString(R.string.tab_encryption), ((Map<?, ?>) rows.getAdapter().getItem(0)).get("txt"));
        assertEquals(ask.getString(R.string.tab_reward), ((Map<?, ?>) rows.getAdapter().getItem(1)).get("txt"));
    }

    @Test
    public void thePeopleWhoLeftAQuestionOutAreCountedAsNotAnswered() {
        // The skipper answers only q1 and submits, leaving q2 unanswered.
        User asker = newUser(PWD);
        User skipper = newUser(PWD);
        long q1 = question(asker, "问题一", "A");
        long q2 = question(asker, "问题二", "A");
        long topicId = topic(asker, 1, "pw1", false, q1, q2);
        answer(skipper, topicId, q1, "A");

        MyAskActivity ask = launch(fromMeTab(asker, R.id.my_question));
        waitForText(ask, "问题一");
        views(ask, R.id.statLy).get(0).performClick();
        MyAskStatActivity stat = launch(nextStarted(ask));
        waitForText(stat, "问题二");
        // The second statistics bar belongs to q2: nobody right and one person counted as not
        // answered.
        View second = views(stat, R.id.peopleLy).get(1);
        assertEquals(Arrays.asList("0"), visibleTexts(second.findViewById(R.id.right_lab)));
        assertEquals(Arrays.asList("1"), visibleTexts(second.findViewById(R.id.no_lab)));
        second.performClick();
        MyAskStatPeopleActivity people = launch(nextStarted(stat));
        waitForText(people, skipper.nickName);
        // The people screen for that bar opens on the not-answered page, listing the skipper.
        assertEquals("未作答", ((ViewPager) people.findViewById(R.id.tab_pager)).getAdapter().getPageTitle(0));
    }

    @Test
    public void theLibraryAsksForAQuestionBeforeGoingOn() {
        User user = newUser(PWD);
        question(user, "库里的题", "A");
        MainTabActivity main = login(user);

        MyLibraryActivity2 library = launch(new Intent(main, MyLibraryActivity2.class));
        waitForText(library, "库里的题");
        library.findViewById(R.id.nextBtn).performClick();
        // Going on with nothing selected shows a toast and starts no screen, so nextStarted
        // returns null.
        assertEquals("请选择题目", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(library));
    }

    // ---------- helpers ----------

    private static final Gson GSON = new Gson();

    private static DefaultApiService api() {
        // One shared client serves every helper; as() switches its session to the user being
        // seeded.
        return DefaultApiService.getDefaultApiService();
    }

    /** Logs the user in, through the API client, for seeding. */
    private static void as(User user) {
        // A failed login stops the test here rather than letting later seeding act for the wrong
        // user.
        assertEquals(Integer.valueOf(0), api().login(new LoginRequest(user.userName, PWD)).getCode());
    }

    /** A single choice question with options A and B (the right one given), 5 points, saved by the user. */
    private static long question(User user, String body, String right) {
        as(user);
        SaveQuestionInfo q = new SaveQuestionInfo();
        q.setType(0);
        q.setCategory(1L);
        q.setBody(new ContentInfo[]{textItem(body)});
        // Five points per question is what the score screen's +5 and total of 5 rest on.
        q.setScore(5f);
        QuestionOptionInfo[] options = new QuestionOptionInfo[2];
        for (int i = 0; i < 2; i++) {
            options[i] = new QuestionOptionInfo();
            options[i].setLabel(i == 0 ? "A" : "B");
            options[i].setContent(new ContentInfo[]{textItem(i == 0 ? "太阳" : "月亮")});
            // Only the option whose label equals right is marked correct; a right other than A or
            // B marks none.
            options[i].setCurrect(options[i].getLabel().equals(right));
        }
        q.setOptions(options);
        SaveQuestionRequest request = new SaveQuestionRequest();
        request.setData(q);
        ServiceResponse<Long> r = api().saveQuestion(request);
        assertEquals(Integer.valueOf(0), r.getCode());
        // The data of a successful save is the new question's id.
        return r.getData();
    }

    /** Publishes the questions as an untitled topic of the type (1: encrypted, with the password); lists show its first question. */
    private static long topic(User user, int type, String password, boolean showAnswer, Long... questions) {
        as(user);
        SaveTopicRequest request = new SaveTopicRequest();
        request.setType(type);
        // A null password leaves the field unset, which public topics rely on.
        if (password != null) {
            request.setPassword(password);
        }
        request.setShowAnswer(showAnswer);
        request.setQuestions(questions);
        ServiceResponse<Long> r = api().saveTopic(request);
        assertEquals(Integer.valueOf(0), r.getCode());
        return r.getData();
    }

    /** A course of the category, added by the user; its id. */
    private static long course(User user, int type, String title) {
        as(user);
        AddCourseRequest request = new AddCourseRequest();
        request.setTitle(title);
        request.setType(type);
        // addCourse answers with a list of courses; the new one is found by its title.
        for (CourseInfo c : api().addCourse(request).getData()) {
            if (title.equals(c.getTitle())) {
                return c.getId();
            }
        }
        // Reached only when no returned course has the title, failing the test.
        throw new AssertionError("no course " + title);
    }

    /** The user answers the question of the topic with the option and submits the topic. */
    private static void answer(User user, long topicId, long qid, String option) {
        as(user);
        SaveAnswerRequest request = new SaveAnswerRequest();
        request.setTopicId(topicId);
        request.setQid(qid);
        request.setAnswer(option);
        request.setCostSeconds(5);
        assertEquals(Integer.valueOf(0), api().saveAnswer(request).getCode());
        // Each answer is followed by a submit, so the server counts the user as having answered
        // the topic.
        SubmitTopicRequest submit = new SubmitTopicRequest();
        submit.setTopicId(topicId);
        assertEquals(Integer.valueOf(0), api().submitTopic(submit).getCode());
    }

    private static void follow(User user, long topicId) {
        as(user);
        SaveMarkRequest request = new SaveMarkRequest();
        request.setTopicId(topicId);
        // Creates the "marks" record the favourites test expects to vanish after unfollowing.
        assertEquals(Integer.valueOf(0), api().saveMark(request).getCode());
    }

    /** Logs in through the login screen, opens the Me tab, taps the entry and returns what it started. */
    private static Intent fromMeTab(User user, int entry) {
        final MainTabActivity main = login(user);
        main.findViewById(R.id.tab_me).performClick();
        // Switching tabs attaches the Me fragment later, so its view is looked up only once the
        // fragment is present.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag(MeMainFragment.FRAGMENT_TAG) != null;
            }
        });
        main.getSupportFragmentManager().findFragmentByTag(MeMainFragment.FRAGMENT_TAG).getView()
                .findViewById(entry).performClick();
        // Returns the intent the entry started; callers launch it to get the screen.
        return waitForStarted(main);
    }

    private static boolean isAvatarDefault(ImageView view) {
        // A null drawable counts as not default, so the avatar wait also needs some drawable to be
        // set.
        return view.getDrawable() != null
                && shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.ic_avatar_rect;
    }

    /** Opens the filter picker with the button, turns the wheel to the row and confirms. */
    private static void filter(Activity activity, int button, int wheel, int row) {
        activity.findViewById(button).performClick();
        // The filter picker is shown in a popup window, found through the application's shadow as
        // the latest one opened.
        View picker = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) picker.findViewById(wheel)).setValue(row);
        picker.findViewById(R.id.btnSubmit).performClick();
    }

    /** Taps the dialog's list row with the text. */
    private static void pick(Dialog dialog, String item) {
        ListView rows = (ListView) dialog.findViewById(R.id.listview);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are maps keyed "txt"; the first matching row is clicked, and a missing row
            // fails with an AssertionError.
            if (((Map<?, ?>) rows.getAdapter().getItem(i)).get("txt").equals(item)) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + item);
    }

    /** The questions of the local draft topic. */
    private static List<MyQuestionInfo> draftQuestions(Activity activity, long tid) {
        // These are the singletons setUp clears, so the database opened here belongs to this
        // test's app.
        DataBaseManager manager = DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(activity.getApplicationContext(), 9));
        SQLiteDatabase db = manager.openDatabase();
        try {
            // The draft topic must exist with that id before its questions are read.
            assertEquals(tid, QuestionUtils.queryTopic(db, tid).getTid());
            return QuestionUtils.queryQuestionInfo(db, tid, 0);
        } finally {
            // Closing in finally releases the database even when the assertion above fails.
            manager.closeDatabase();
        }
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    private static MainTabActivity login(User user) {
        return launch(logInThroughTheScreen(user.userName, PWD, false));
    }

    /** Follows the course chooser the activity started, picks the course and hands the result back. */
    private static void chooseCourse(Activity host, String title) {
        // The chooser was started by the host, so its intent is taken from the host and launched
        // here.
        Intent choose = nextStarted(host);
        CourseChoiseActivity chooser = launch(choose);
        waitForText(chooser, title);
        ListView courses = ((PullToRefreshListView) chooser.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Only visible rows are searched; the position passed to the click adds the first visible
        // position to the child index.
        for (int i = 0; i < courses.getChildCount(); i++) {
            if (visibleTexts(courses.getChildAt(i)).toString().contains(title)) {
                courses.performItemClick(courses.getChildAt(i), courses.getFirstVisiblePosition() + i, 0);
            }
        }
        // Hands the chooser's result back to the host as if the chooser had finished.
        returnResult(host, choose, chooser);
    }

    /** The stand-in's records of the user, as JSON. */
    private static List<JsonObject> stored(String table, User user) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        synchronized (server().store()) {
            // Read under the store's lock so records are not changed while they are converted.
            Map<Long, Object> records = server().store().table(table);
            for (Object r : records.values()) {
                // Gson turns each record into JSON so fields can be read without knowing its
                // class; every record must have a uid field or the comparison below throws.
                JsonObject o = GSON.toJsonTree(r).getAsJsonObject();
                if (o.get("uid").getAsLong() == user.uid) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    /** The stand-in's record, as JSON. */
    private static JsonObject stored(String table, long id) {
        synchronized (server().store()) {
            Map<Long, Object> records = server().store().table(table);
            // A missing id gives null, which Gson turns into JsonNull, so getAsJsonObject throws
            // and the test fails.
            return GSON.toJsonTree(records.get(id)).getAsJsonObject();
        }
    }

    private static List<String> texts(Activity activity) {
        // Reads only the activity's own window, so text in a dialog's separate window is not
        // included.
        return visibleTexts(activity.getWindow().getDecorView());
    }

    private static void waitForGone(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the text is no longer shown, used after a filter reloads a list.
                return !texts(activity).contains(text);
            }
        });
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver sets the static field; a wrong field name throws from getDeclaredField
        // and fails setUp.
        field.set(null, null);
    }
}
