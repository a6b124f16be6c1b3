/*
 * Robolectric tests of the question tab's pages. Each test first builds its data through the app's
 * own DefaultApiService calls: publish, addCourse and adoptAnAnswer log in as the author and log
 * out again. It then logs in a viewer, launches MainTabActivity, turns the tab's ViewPager to a
 * page and drives its list or password form. A word made from System.nanoTime lets search narrow a
 * page to the topics this test made. Results are read from the shown ListView rows, from the
 * intents the main screen started and from the app's current topic. Follow marks and answers are
 * checked directly in the server's tables, read while holding a lock on its store.
 */
package com.pelvelix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.ApiClientConfig;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.TuestServiceRequest;
import com.mivevan.pelvelix.api.client.model.common.AdListRequest;
import com.mivevan.pelvelix.api.client.model.study.AddCourseRequest;
import com.mivevan.pelvelix.api.client.model.study.AdoptAnswerRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveAnswerRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveMarkRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveQuestionRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveTopicRequest;
import com.mivevan.pelvelix.api.client.model.study.TopicDetailRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.AdInfo;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.CourseInfo;
import com.mivevan.pelvelix.api.infos.QuestionOptionInfo;
import com.mivevan.pelvelix.api.infos.SaveQuestionInfo;
import com.pelvelix.activity.AnswerActivity;
import com.pelvelix.activity.AnsweredDetailActivity;
import com.pelvelix.activity.MainTabActivity;
import com.pelvelix.activity.MyAskedDetailActivity;
import com.pelvelix.activity.StudyAnswerActivity;
import com.pelvelix.dddd.R;
import com.pelvelix.sqlite.BannerUtils;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.pelvelix.widget.MultiLineRadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.User;

import static com.pelvelix.AppTestSupport.app;
import static com.pelvelix.AppTestSupport.idle;
import static com.pelvelix.AppTestSupport.launch;
import static com.pelvelix.AppTestSupport.logIn;
import static com.pelvelix.AppTestSupport.newUser;
import static com.pelvelix.AppTestSupport.nextStarted;
import static com.pelvelix.AppTestSupport.server;
import static com.pelvelix.AppTestSupport.textItem;
import static com.pelvelix.AppTestSupport.visibleTexts;
import static com.pelvelix.AppTestSupport.waitFor;
import static com.pelvelix.AppTestSupport.waitForStarted;
import static com.pelvelix.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The question tab against the server stand-in: browsing, searching, following, sharing and
 * answering on the public and reward pages, opening a topic by its password on the encrypted
 * page, and the ad banner above it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionListsTest {

    /**
     * Password of every user these tests create; publish, addCourse and adoptAnAnswer all log in
     * with it, so a user made with another password would fail there.
     */
    private static final String PWD = "secret7";

    /**
     * Runs before every test so each one starts logged out.
     */
    @Before
    public void setUp() {
        server();
        DefaultApiService.getDefaultApiService().logout();
    }

    @Test
    public void publicListPagesFiltersFollowsSharesAndOpensATopic() throws Exception {
        // The unique word keeps topics from other tests out of the search results.
        final String word = "w" + System.nanoTime();
        // The title is c followed by the remainder of nanoTime modulo 100000; the course label
        // later shows only its first three characters and an ellipsis.
        String courseTitle = "c" + (System.nanoTime() % 100000);
        User asker = newUser(PWD);
        long course = addCourse(asker, courseTitle);
        // The course topic is published first, so of the eleven matching topics it is the oldest
        // and the last to be listed.
        long inCourse = publish(asker, 0, course, null, word + " in course");
        for (int i = 0; i < 10; i++) {
            publish(asker, 0, null, null, word + " question " + i);
        }
        // A topic without the word, published last, becomes the newest on the page before any
        // search.
        publish(asker, 0, null, null, "newest " + System.nanoTime());
        User viewer = newUser(PWD);
        // The viewer adds a course with the same title, so the viewer's drawer lists it.
        addCourse(viewer, courseTitle);
        logIn(viewer, PWD);
        MainTabActivity main = launch(MainTabActivity.class);
        // Page 2 of the question tab is the public list.
        final PublicListFragment list = page(main, 2, PublicListFragment.class);
        View root = list.getView();

        // shown, the page loads the newest topics; searching the word gives ten a page, then one more
        waitForRows(list, 10);
        search(list, word);
        // Waiting for question 9 at the top tells the search result apart from the unsearched
        // page, which also has ten rows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(row(list, 0)).contains(word + " question 9");
            }
        });
        waitForRows(list, 10);
        // Calls the pull-up handler directly instead of simulating the gesture.
        list.onPullUpToRefresh(refresh(list));
        waitForRows(list, 11);

        // the drawer lists the viewer's courses; picking one shows its topic only
        root.findViewById(R.id.arrow).performClick();
        MultiLineRadioGroup courses = (MultiLineRadioGroup) root.findViewById(R.id.radiogroup);
        // The drawer lists 全部 first, then the viewer's course.
        assertEquals(Arrays.asList("全部", courseTitle), visibleTexts(courses));
        courses.getChildAt(1).performClick();
        waitForRows(list, 1);
        // The label keeps the first three characters of the title: for c12345 it reads c12...
        assertEquals(courseTitle.substring(0, 3) + "...", ((TextView) root.findViewById(R.id.course)).getText().toString());
        View row = row(list, 0);
        assertTrue(visibleTexts(row).contains(word + " in course"));

        // follow, then unfollow
        row.findViewById(R.id.attentionLy).performClick();
        // Once the follow toast shows, the server's marks table must hold the viewer's mark and
        // the row must offer to unfollow; the second click removes the mark.
        waitForToast("关注成功");
        assertTrue(marked(viewer, inCourse));
        assertTrue(visibleTexts(row(list, 0)).contains("取消关注"));
        row(list, 0).findViewById(R.id.attentionLy).performClick();
        waitForToast("已取消关注");
        assertFalse(marked(viewer, inCourse));

        // share through a platform
        row(list, 0).findViewById(R.id.shareLy).performClick();
        // The share button opens a dialog titled 分享到, and item 0 picks its first platform.
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(share).getTitle().toString());
        shadowOf(share).clickOnItem(0);
        waitForToast("分享成功");

        // someone else's topic opens its answered detail
        ListView rows = rows(list);
        // performItemClick takes the adapter position, which counts header views, so the first
        // topic is at getHeaderViewsCount().
        rows.performItemClick(row(list, 0), rows.getHeaderViewsCount(), 0);
        Intent opened = nextStarted(main);
        // Someone else's topic opens AnsweredDetailActivity, and the app's current topic is set to
        // the clicked one.
        assertEquals(AnsweredDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(inCourse, (long) app().getTopicInfo().getId());
    }

    @Test
    public void ownTopicOpensTheAskersDetail() {
        // The same row click on the viewer's own topic opens MyAskedDetailActivity instead.
        String word = "w" + System.nanoTime();
        User viewer = newUser(PWD);
        long mine = publish(viewer, 0, null, null, word + " mine");
        logIn(viewer, PWD);
        MainTabActivity main = launch(MainTabActivity.class);
        PublicListFragment list = page(main, 2, PublicListFragment.class);
        search(list, word);
        waitForRows(list, 1);
        rows(list).performItemClick(row(list, 0), rows(list).getHeaderViewsCount(), 0);
        assertEquals(MyAskedDetailActivity.class.getName(),
                nextStarted(main).getComponent().getClassName());
        assertEquals(mine, (long) app().getTopicInfo().getId());
    }

    @Test
    public void answeringFromTheListCountsTheAnswerOnReturn() {
        String word = "w" + System.nanoTime();
        long topic = publish(newUser(PWD), 0, null, null, word);
        logIn(newUser(PWD), PWD);
        MainTabActivity main = launch(MainTabActivity.class);
        PublicListFragment list = page(main, 2, PublicListFragment.class);
        search(list, word);
        waitForRows(list, 1);
        // A topic nobody has answered shows 0人回答 and the answer button.
        assertTrue(visibleTexts(row(list, 0)).containsAll(Arrays.asList("0人回答", "回答")));

        row(list, 0).findViewById(R.id.answerLy).performClick();
        Intent answer = nextStarted(main);
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        // the answer screen finishes with the topic it answered
        shadowOf(main).receiveResult(answer, Activity.RESULT_OK, new Intent().putExtra("topic_id", topic));
        idle();
        assertTrue(visibleTexts(row(list, 0)).containsAll(Arrays.asList("1人回答", "已回答")));
    }

    @Test
    public void followingATopicAlreadyFollowedElsewhereStillShowsItFollowed() throws Exception {
        String word = "w" + System.nanoTime();
        long topic = publish(newUser(PWD), 0, null, null, word);
        User viewer = newUser(PWD);
        logIn(viewer, PWD);
        MainTabActivity main = launch(MainTabActivity.class);
        PublicListFragment list = page(main, 2, PublicListFragment.class);
        search(list, word);
        waitForRows(list, 1);
        // followed from another device after the list was loaded
        SaveMarkRequest mark = new SaveMarkRequest();
        mark.setType(0);
        mark.setTopicId(topic);
        assertEquals(Integer.valueOf(0), DefaultApiService.getDefaultApiService().saveMark(mark).getCode());

        // The click must end in the followed state and keep the mark, not toggle it off.
        row(list, 0).findViewById(R.id.attentionLy).performClick();
        waitForToast("关注成功");
        assertTrue(visibleTexts(row(list, 0)).contains("取消关注"));
        assertTrue(marked(viewer, topic));
    }

    @Test
    public void rewardListFiltersByDefaultCourseAndStopsAnswersOnceTheRewardIsTaken() throws Exception {
        String word = "w" + System.nanoTime();
        User asker = newUser(PWD);
        // The user record is changed under the store's lock, as every read of the store in this
        // file also holds it; ten points cover the reward of 1 that publish gives type 2 topics.
        synchronized (server().store()) {
            asker.integral = 10;
        }
        // Type 2 puts the topics on the reward page. The first is in the default course 数学; the
        // second, newer one has no course and gets its answer adopted.
        long open = publish(asker, 2, defaultCourse("数学"), null, word + " open");
        long taken = publish(asker, 2, null, null, word + " taken");
        adoptAnAnswer(asker, taken);
        User viewer = newUser(PWD);
        logIn(viewer, PWD);
        final MainTabActivity main = launch(MainTabActivity.class);
        // Page 1 of the question tab is the reward list.
        RewardListFragment list = page(main, 1, RewardListFragment.class);
        search(list, word);
        waitForRows(list, 2);

        // newest first: the taken reward refuses answers and opens the detail without answers
        View takenRow = row(list, 0);
        // The taken reward is newest, so it is row 0; it shows 停止回答 and its answer button starts
        // nothing.
        assertTrue(visibleTexts(takenRow).contains("停止回答"));
        takenRow.findViewById(R.id.answerLy).performClick();
        assertNull(nextStarted(main));
        rows(list).performItemClick(takenRow, rows(list).getHeaderViewsCount(), 0);
        Intent detail = nextStarted(main);
        assertEquals(AnsweredDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default is true, so the check fails both when the extra is missing and when it is
        // true.
        assertFalse(detail.getBooleanExtra("show_answer", true));
        assertEquals(taken, (long) app().getTopicInfo().getId());

        // the drawer offers the default courses cached by the question tab
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceManager.getDefaultSharedPreferences(main).getString("course_info", "").contains("数学");
            }
        });
        // a reload that fails keeps them; a task queued behind it on the serial executor ends after its callback
        ApiClientConfig.setServiceUrl("http://127.0.0.1:1");
        // sendBroadcastSync delivers on this thread at once, so the reload's task is queued before
        // the empty task below.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("update_course_receiver"));
        final boolean[] reloaded = new boolean[1];
        // execute() uses AsyncTask's default serial executor, so this empty task runs only after
        // the reload's background work. Its onPostExecute is posted after the reload's own, so
        // once the flag is set the reload's callback has run.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                reloaded[0] = true;
            }
        }.execute();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reloaded[0];
            }
        });
        // server() is called again before the drawer loads anything, after the service URL was set
        // to the closed port.
        server();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("course_info", "").contains("数学"));
        // On this page the drawer opens from the course label rather than the arrow.
        list.getView().findViewById(R.id.course).performClick();
        MultiLineRadioGroup courses = (MultiLineRadioGroup) list.getView().findViewById(R.id.radiogroup);
        List<String> titles = visibleTexts(courses);
        assertEquals("全部", titles.get(0));
        // The 数学 entry is found by title, so the test does not depend on the order of the default
        // courses.
        courses.getChildAt(titles.indexOf("数学")).performClick();
        waitForRows(list, 1);
        View openRow = row(list, 0);
        // The open row shows its text, a 1 from the reward settings publish gives type 2 topics,
        // and the answer button.
        assertTrue(visibleTexts(openRow).containsAll(Arrays.asList(word + " open", "1", "回答")));
        // Tapping an open reward row goes straight to AnswerActivity and sets the current topic.
        rows(list).performItemClick(openRow, rows(list).getHeaderViewsCount(), 0);
        assertEquals(AnswerActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(open, (long) app().getTopicInfo().getId());
    }

    @Test
    public void encryptedTabOpensATopicByItsPasswordOnly() {
        String password = "p" + System.nanoTime();
        User asker = newUser(PWD);
        // Type 1 topics are opened by password. The second one shows its answers and has the
        // password with an s appended.
        long locked = publish(asker, 1, null, password, "locked");
        long studied = publish(asker, 1, null, password + "s", "studied", true);
        logIn(newUser(PWD), PWD);
        MainTabActivity main = launch(MainTabActivity.class);
        EncryptEnterFragment enter = page(main, 0, EncryptEnterFragment.class);
        EditText edit = (EditText) enter.getView().findViewById(R.id.edit_pwd);
        View ok = enter.getView().findViewById(R.id.okBtn);

        ok.performClick();
        // An empty password is refused with the prompt toast, which is already shown when the
        // click returns.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        edit.setText(password + "x");
        ok.performClick();
        // A wrong password starts nothing and leaves the field as typed.
        waitForToast("没有找到该密码对应的题目");
        assertNull(nextStarted(main));
        assertEquals(password + "x", edit.getText().toString());

        edit.setText(password);
        ok.performClick();
        // The lookup is asynchronous, so waitForStarted is used; the right password opens
        // AnswerActivity for that topic and clears the field.
        assertEquals(AnswerActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertEquals(locked, (long) app().getTopicInfo().getId());
        assertEquals("", edit.getText().toString());

        // a topic that shows its answers opens the study screen
        edit.setText(password + "s");
        ok.performClick();
        // With showAnswer set, the same form opens StudyAnswerActivity instead.
        assertEquals(StudyAnswerActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertEquals(studied, (long) app().getTopicInfo().getId());
    }

    @Test
    public void bannerShowsTheAdsCachedFromTheServerAndATapOpensTheAdsLink() {
        // the database helper outlives a test: start with no cached banners
        DataBaseManager manager = DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(app(), 9));
        BannerUtils.delete(manager.openDatabase(), "index-banner");
        manager.closeDatabase();
        logIn(newUser(PWD), PWD);
        MainTabActivity first = launch(MainTabActivity.class);
        EncryptEnterFragment enter = page(first, 0, EncryptEnterFragment.class);
        // nothing cached yet: the bundled banner
        assertEquals(R.drawable.banner, advert(enter).getArguments().getInt("image_id"));
        advert(enter).getView().findViewById(R.id.advert_img).performClick();
        // Tapping the bundled banner starts nothing.
        assertNull(nextStarted(first));
        // The page fetches the ads and writes them to the database; the test waits until the cache
        // query returns non-null.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cachedBanners() != null;
            }
        });

        AdListRequest req = new AdListRequest();
        req.setPositionCode("index-banner");
        // The ads are fetched directly so their count and first URL can be compared with the cache
        // and the pager.
        AdInfo[] ads = DefaultApiService.getDefaultApiService().queryAd(req).getData();
        assertEquals(ads.length, cachedBanners().length);
        // A second launch reads the cache: one pager page per ad, and the first page carries the
        // first ad's image URL.
        MainTabActivity next = launch(MainTabActivity.class);
        EncryptEnterFragment shown = page(next, 0, EncryptEnterFragment.class);
        ViewPager pager = (ViewPager) shown.getView().findViewById(R.id.pager);
        assertEquals(ads.length, pager.getAdapter().getCount());
        assertEquals(ads[0].getUrl(), advert(shown).getArguments().getString("image_url"));
        advert(shown).getView().findViewById(R.id.advert_img).performClick();
        // Tapping a cached banner opens an ACTION_VIEW intent for the about page on the server's
        // base URL.
        Intent link = nextStarted(next);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server().baseUrl() + "/files/about.html", link.getDataString());
    }

    // ---------- helpers ----------

    /** Turns the question tab to the page and returns that page's fragment. */
    private static <T extends Fragment> T page(MainTabActivity main, int position, Class<T> type) {
        QuestionMainFragment tab = (QuestionMainFragment) main.getSupportFragmentManager()
                .findFragmentByTag(QuestionMainFragment.FRAGMENT_TAG);
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.tab_pager);
        // idle runs the pending main-looper work so the pager attaches the page's fragment before
        // it is looked up; assertNotNull fails the test when it is not there.
        pager.setCurrentItem(position);
        idle();
        // the name FragmentPagerAdapter gives the page at that position
        T page = type.cast(tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position));
        assertNotNull(page);
        return page;
    }

    /** Once the page's own first load is shown, searches the word. */
    private static void search(final BaseFragment list, String word) {
        // At least one shown row means the page's first load has arrived before the word is typed
        // and the search button is clicked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownRows(list) > 0;
            }
        });
        ((EditText) list.getView().findViewById(R.id.edit_search)).setText(word);
        list.getView().findViewById(R.id.btn_right).performClick();
    }

    private static AdvertFragment advert(EncryptEnterFragment enter) {
        // Returns the first AdvertFragment among the page's child fragments, and fails the test
        // when there is none.
        for (Fragment f : enter.getChildFragmentManager().getFragments()) {
            if (f instanceof AdvertFragment) {
                return (AdvertFragment) f;
            }
        }
        throw new AssertionError("no banner page");
    }

    private static AdInfo[] cachedBanners() {
        DataBaseManager manager = DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(app(), 9));
        // The database is closed in finally even when the query throws, keeping each openDatabase
        // paired with a closeDatabase; the tests treat a null result as nothing cached.
        try {
            return BannerUtils.queryDBFromDB(manager.openDatabase(), "index-banner");
        } finally {
            manager.closeDatabase();
        }
    }

    private static PullToRefreshListView refresh(BaseFragment list) {
        return (PullToRefreshListView) list.getView().findViewById(R.id.pull_refresh_list);
    }

    private static ListView rows(BaseFragment list) {
        // The ListView that the pull-to-refresh widget wraps; its positions include header and
        // footer views.
        return refresh(list).getRefreshableView();
    }

    /** The shown row of the topic at index (after the list's header). */
    private static View row(BaseFragment list, int index) {
        ListView rows = rows(list);
        // getChildAt counts only the views on screen, starting at the first visible position, and
        // headers are included. With one header and the list at the top, index 0 is child 1.
        return rows.getChildAt(rows.getHeaderViewsCount() + index - rows.getFirstVisiblePosition());
    }

    private static void waitForRows(final BaseFragment list, final int count) {
        // On timeout, rethrows with the expected count, the shown count and the rows' texts so a
        // failure shows what the list held.
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shownRows(list) == count;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("expected " + count + " rows, shown " + shownRows(list) + ": "
                    + visibleTexts(rows(list)));
        }
    }

    private static int shownRows(BaseFragment list) {
        ListView rows = rows(list);
        // Counts topic rows only: 12 items with one header and one footer are 10 rows.
        return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** Whether the server stand-in holds the user's follow mark on the topic. */
    private static boolean marked(User user, long topicId) throws Exception {
        // Scans every mark while holding the store lock. The records are typed as Object here, so
        // their uid and topicId are read reflectively.
        synchronized (server().store()) {
            for (Object mark : server().store().table("marks").values()) {
                if (field(mark, "uid") == user.uid && field(mark, "topicId") == topicId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long field(Object record, String name) throws Exception {
        // Reads a field declared on the record's own class, not an inherited one; getLong also
        // widens int fields, and setAccessible lets it read private ones.
        Field f = record.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getLong(record);
    }

    /** The id of the default course with that title. */
    private static long defaultCourse(String title) {
        // Asks the server for its default courses and returns the id of the first one whose title
        // is equal.
        for (CourseInfo c : DefaultApiService.getDefaultApiService().queryDefCourse(new TuestServiceRequest()).getData()) {
            if (title.equals(c.getTitle())) {
                return c.getId();
            }
        }
        throw new AssertionError("no default course " + title);
    }

    /** Someone answers the topic's question and the asker adopts that answer (the reward is then taken). */
    private static void adoptAnAnswer(User asker, long topicId) throws Exception {
        // A fresh user gives the answer, so the asker can then adopt it.
        logIn(newUser(PWD), PWD);
        DefaultApiService api = DefaultApiService.getDefaultApiService();
        TopicDetailRequest detail = new TopicDetailRequest();
        detail.setId(topicId);
        SaveAnswerRequest answer = new SaveAnswerRequest();
        answer.setTopicId(topicId);
        // The answer goes to the topic's first question, whose id comes from the topic detail.
        answer.setQid(api.topicDetail(detail).getData().getQuestions()[0].getId());
        answer.setAnswer("A");
        assertEquals(Integer.valueOf(0), api.saveAnswer(answer).getCode());
        // Scans the answers table for this topic; if several match, the last one seen wins, and 0
        // is kept when none does.
        long answerId = 0;
        synchronized (server().store()) {
            for (Object a : server().store().table("answers").values()) {
                if (field(a, "topicId") == topicId) {
                    answerId = field(a, "id");
                }
            }
        }
        // Switches back to the asker to adopt the answer, then logs out so the caller starts
        // logged out.
        logIn(asker, PWD);
        AdoptAnswerRequest adopt = new AdoptAnswerRequest();
        adopt.setAnswerId(answerId);
        adopt.setResult(true);
        assertEquals(Integer.valueOf(0), api.adoptAnswer(adopt).getCode());
        api.logout();
    }

    /** The user adds an own public course through the app's call; returns its id. */
    private static long addCourse(User user, String title) {
        logIn(user, PWD);
        AddCourseRequest req = new AddCourseRequest();
        req.setTitle(title);
        req.setType(0);
        // The response carries a list of courses, and the new one is picked out by its title.
        ServiceResponse<CourseInfo[]> resp = DefaultApiService.getDefaultApiService().addCourse(req);
        assertEquals(Integer.valueOf(0), resp.getCode());
        DefaultApiService.getDefaultApiService().logout();
        for (CourseInfo c : resp.getData()) {
            if (title.equals(c.getTitle())) {
                return c.getId();
            }
        }
        throw new AssertionError("course not added");
    }

    /**
     * Publishes with the answers hidden.
     */
    private static long publish(User asker, int type, Long courseId, String password, String text) {
        return publish(asker, type, courseId, password, text, false);
    }

    /** The asker publishes a one-question topic through the app's own calls; returns the topic id. */
    private static long publish(User asker, int type, Long courseId, String password, String text, boolean showAnswer) {
        logIn(asker, PWD);
        DefaultApiService api = DefaultApiService.getDefaultApiService();
        SaveQuestionInfo info = new SaveQuestionInfo();
        // The question itself is always type 0. The topic's type picks the page as these tests use
        // it: 0 public, 1 encrypted, 2 reward.
        info.setType(0);
        info.setCourse(courseId);
        info.setBody(new ContentInfo[]{textItem(text)});
        // Option A is marked correct, the same option adoptAnAnswer answers with.
        info.setOptions(new QuestionOptionInfo[]{new QuestionOptionInfo("A", "yes", true),
                new QuestionOptionInfo("B", "no", false)});
        SaveQuestionRequest q = new SaveQuestionRequest();
        q.setData(info);
        ServiceResponse<Long> qid = api.saveQuestion(q);
        assertEquals(Integer.valueOf(0), qid.getCode());
        SaveTopicRequest t = new SaveTopicRequest();
        t.setType(type);
        t.setQuestions(new Long[]{qid.getData()});
        // The course and password are set only when given, so null leaves them unset on the
        // request.
        if (courseId != null) {
            t.setCourseId(courseId);
        }
        if (password != null) {
            t.setPassword(password);
        }
        t.setShowAnswer(showAnswer);
        // Reward topics get a reward of 1 with at most one rewarded answer.
        if (type == 2) {
            t.setReward(1);
            t.setMaxRewardNumber(1);
        }
        ServiceResponse<Long> tid = api.saveTopic(t);
        assertEquals(Integer.valueOf(0), tid.getCode());
        // Logs out before returning, so each call leaves no session behind.
        api.logout();
        return tid.getData();
    }
}
