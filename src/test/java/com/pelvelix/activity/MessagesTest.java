/*
 * Robolectric tests of the message flow. A push is delivered through XGPushManager.deliver and
 * handled by the app, which counts it on the message tab, lists it by type in
 * MyMessageListActivity and opens it on a detail screen. setUp empties the message table through
 * the same helper and manager the app uses, so every test starts with no stored messages. Topics
 * are published through the API client before pushes name them, and waitFor polls until
 * asynchronous loading shows its result. The list types used here are "3" for answers, "1" for
 * inquiries and "4" for pushes without custom content.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.study.SaveQuestionRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.SaveQuestionInfo;
import com.pelvelix.dddd.R;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MessageUtils;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static com.pelvelix.AppTestSupport.app;
import static com.pelvelix.AppTestSupport.idle;
import static com.pelvelix.AppTestSupport.launch;
import static com.pelvelix.AppTestSupport.logIn;
import static com.pelvelix.AppTestSupport.newUser;
import static com.pelvelix.AppTestSupport.nextStarted;
import static com.pelvelix.AppTestSupport.returnResult;
import static com.pelvelix.AppTestSupport.server;
import static com.pelvelix.AppTestSupport.text;
import static com.pelvelix.AppTestSupport.textItem;
import static com.pelvelix.AppTestSupport.topic;
import static com.pelvelix.AppTestSupport.visibleTexts;
import static com.pelvelix.AppTestSupport.waitFor;
import static com.pelvelix.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages: a push arrives, is counted on the message tab, listed by its type, opened on its topic or
 * question and marked read, deleted; a tapped notification opens the app on the messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        server();
        MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(app(), 9);
        DataBaseManager manager = DataBaseManager.getInstance(helper);
        SQLiteDatabase db = manager.openDatabase();
        // Deleting with null selection and arguments clears every stored message, so tab counts
        // and row positions start from zero.
        MessageUtils.delete(db, null, null);
        // Closing through the manager matches the openDatabase call above it.
        manager.closeDatabase();
    }

    @Test
    public void pushedAnswerMessageIsCountedListedOpenedWithItsTopicAndMarkedRead() {
        logIn(newUser("pw"), "pw");
        // Element 0 of the returned array is the topic id; the question ids follow it.
        long topicId = publishTopic("三角形内角和是多少度")[0];

        final MainTabActivity main = launch(MainTabActivity.class);
        // The custom content is JSON whose type and topicId tell the app how to file and open the
        // message.
        push("有人回答了你的题目", "快去看看", "{\"type\":\"3\",\"topicId\":" + topicId + "}");
        final TextView tabCount = (TextView) main.findViewById(R.id.tab_message_count);
        // The tab counter is updated after the push is handled, so the test polls until it reads
        // 1.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(tabCount.getText().toString());
            }
        });
        assertEquals(View.VISIBLE, tabCount.getVisibility());

        main.findViewById(R.id.tab_message).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View count = main.findViewById(R.id.msgAnswer_count);
                return count != null && count.getVisibility() == View.VISIBLE;
            }
        });
        // Only the answer counter shows; the system counter stays GONE because no system message
        // was pushed.
        assertEquals("1", text(main, R.id.msgAnswer_count));
        assertEquals(View.GONE, main.findViewById(R.id.msgSystem_count).getVisibility());

        main.findViewById(R.id.msgAnswer).performClick();
        Intent listIntent = waitForStarted(main);
        // Tapping the answer entry opens the list for type "3".
        assertEquals("3", listIntent.getStringExtra("type"));
        MyMessageListActivity list = launch(listIntent);
        final ListView listView = listOf(list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(listView) == 1;
            }
        });
        View row = row(listView, 0);
        assertTrue(visibleTexts(row).contains("有人回答了你的题目"));

        // The position passed is 1 because position 0 is the pull-to-refresh header; row() adds
        // the same header offset when it builds the view.
        listView.performItemClick(row, 1, 0);
        Intent detailIntent = waitForStarted(list);
        assertEquals(MyMessageAnsweredActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The detail screen receives the pushed topicId in its topic_id extra.
        assertEquals(topicId, detailIntent.getLongExtra("topic_id", 0));
        final MyMessageAnsweredActivity detail = launch(detailIntent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
                return pager.getAdapter() != null && visibleTexts(pager).contains("三角形内角和是多少度");
            }
        });
        // The topic has a single question, so the index reads 1/1.
        assertEquals("1/1", text(detail, R.id.index));

        // Opening the message does not clear the tab counter by itself. It only turns GONE after
        // the list screen returns its result to main.
        assertEquals(View.VISIBLE, tabCount.getVisibility());
        list.findViewById(R.id.btn_back).performClick();
        returnResult(main, listIntent, list);
        assertEquals(View.GONE, tabCount.getVisibility());
    }

    @Test
    public void inquiryMessageOpensOnlyTheQuestionItNames() {
        logIn(newUser("pw"), "pw");
        // ids holds the topic id at [0], the first question at [1] and the second at [2]. The push
        // names only ids[2].
        long[] ids = publishTopic("第一题的题干", "第二题的题干");
        push("有人追问你", "看看吧",
                "{\"type\":\"1\",\"topicId\":" + ids[0] + ",\"qid\":" + ids[2] + ",\"answerId\":0}");
        ListView listView = openList("1");
        listView.performItemClick(row(listView, 0), 1, 0);
        Intent intent = nextStarted(activityOf(listView));
        assertEquals(MyMessageInquiryActivity.class.getName(), intent.getComponent().getClassName());
        final MyMessageInquiryActivity detail = launch(intent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(detail.findViewById(R.id.pager)).contains("第二题的题干");
            }
        });
        // The pager holds only the question the push named, not the whole topic.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
        assertFalse(visibleTexts(detail.findViewById(R.id.pager)).contains("第一题的题干"));
        assertEquals("追问我的", text(detail, R.id.title));

        // a question the topic does not hold shows the load error, though a topic with questions is cached
        push("有人追问你", "再看看", "{\"type\":\"1\",\"topicId\":" + ids[0] + ",\"qid\":987654321,\"answerId\":0}");
        ListView again = openList("1");
        again.performItemClick(row(again, 0), 1, 0);
        launch(nextStarted(activityOf(again)));
        waitForLoadError();
    }

    @Test
    public void pushWithoutCustomContentIsASystemMessageShownInADialog() {
        logIn(newUser("pw"), "pw");
        push("系统通知", "今晚十点停机维护", null);
        ListView listView = openList("4");
        listView.performItemClick(row(listView, 0), 1, 0);
        // A message without custom content is opened in a dialog, which shows a system-message
        // title and the pushed content.
        List<String> texts = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.contains("系统消息"));
        assertTrue(texts.contains("今晚十点停机维护"));
        // No screen is started for a system message.
        assertNull(nextStarted(activityOf(listView)));
    }

    @Test
    public void deletingOneAndClearingAllTouchOnlyTheListedType() {
        logIn(newUser("pw"), "pw");
        push("回答一", "", "{\"type\":\"3\",\"topicId\":1}");
        push("回答二", "", "{\"type\":\"3\",\"topicId\":1}");
        push("系统一", "", null);
        final ListView listView = openList("3");
        assertEquals(2, rows(listView));

        // Rows are listed newest first, so row 0 is the later push and the remaining row is the
        // first one.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row(listView, 0), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(listView));
        assertTrue(visibleTexts(row(listView, 0)).contains("回答一"));

        // btn_right clears the whole list after confirmation, but only for type 3. The next two
        // lists show that the system message is still stored while type 3 is empty.
        activityOf(listView).findViewById(R.id.btn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals(0, rows(listView));

        assertEquals(1, rows(openList("4")));
        assertEquals(0, rows(openList("3")));
    }

    @Test
    public void pullingUpLoadsTheNextPageOfTen() {
        logIn(newUser("pw"), "pw");
        // Twelve system pushes fill more than one page of ten. The first page shows the ten
        // newest, headed by the twelfth push.
        for (int i = 1; i <= 12; i++) {
            push("通知" + i, "", null);
        }
        final ListView listView = openList("4");
        assertEquals(10, rows(listView));
        assertTrue(visibleTexts(row(listView, 0)).contains("通知12"));
        MyMessageListActivity list = (MyMessageListActivity) activityOf(listView);
        // The pull-up handler is called directly, without a gesture. It must load the remaining
        // two rows, which puts the oldest push at index 11.
        list.onPullUpToRefresh((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(listView) == 12;
            }
        });
        assertTrue(visibleTexts(row(listView, 11)).contains("通知1"));
    }

    @Test
    public void messageOfAMissingTopicShowsTheLoadErrorAndCloses() {
        logIn(newUser("pw"), "pw");
        // The topicId names no topic on the server, so the detail screen cannot load it.
        push("有人回答了你的题目", "", "{\"type\":\"3\",\"topicId\":987654321}");
        ListView listView = openList("3");
        listView.performItemClick(row(listView, 0), 1, 0);
        final MyMessageAnsweredActivity detail = launch(nextStarted(activityOf(listView)));
        waitForLoadError();
        // Confirming the error dialog closes the detail screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tappedNotificationOpensTheAppOnTheMessageTab() {
        logIn(newUser("pw"), "pw");
        // remember_account is stored and the client logged out, so the app can open only through
        // the launcher's automatic login.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("remember_account", true).commit();
        DefaultApiService.getDefaultApiService().logout();
        // No activity is running when the notification is tapped, so the screen it starts is read
        // from the application's shadow.
        XGPushManager.deliverClick(app(), "系统通知", "点我", null);
        idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        LauncherActivity launcher = launch(started);
        MainTabActivity main = launch(waitForStarted(launcher));
        // The main screen reached from the notification opens with the message tab selected and
        // the messages view built.
        assertTrue(main.findViewById(R.id.tab_message).isSelected());
        assertNotNull(main.findViewById(R.id.msgSystem));
    }

    /** A message delivered through the XG push stand-in, handled by the app's receiver. */
    private void push(String title, String content, String customContent) {
        XGPushManager.deliver(app(), title, content, customContent);
        idle();
    }

    /** Opens the list of a type the way the message tab does, once its first page is shown. */
    private ListView openList(String type) {
        // The list waits until either no_data is visible or at least one row exists, so it also
        // returns for a type with no messages.
        Intent intent = new Intent(app(), MyMessageListActivity.class).putExtra("type", type);
        final MyMessageListActivity list = launch(intent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE || rows(listOf(list)) > 0;
            }
        });
        return listOf(list);
    }

    private static ListView listOf(Activity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static Activity activityOf(View view) {
        return (Activity) view.getContext();
    }

    /** Waits for the dialog a detail screen shows when its topic cannot be loaded. */
    private static void waitForLoadError() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains("题目加载失败");
            }
        });
    }

    private static int rows(ListView listView) {
        // Header and footer views are not messages: with one header and no footer, an adapter
        // count of 11 means 10 rows.
        return listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    /** The row view of the index-th message (below the pull-to-refresh header). */
    private static View row(ListView listView, int index) {
        // A new row view is built from the adapter with no view to reuse, so its texts reflect the
        // data at that position.
        return listView.getAdapter().getView(index + listView.getHeaderViewsCount(), null, listView);
    }

    /** A public topic of short-answer questions published by the logged-in user: {topicId, qid...}. */
    private long[] publishTopic(String... questionTexts) {
        // The array has one more slot than questions: slot 0 takes the topic id and slot i+1 the
        // id of question i.
        long[] ids = new long[questionTexts.length + 1];
        Long[] qids = new Long[questionTexts.length];
        for (int i = 0; i < questionTexts.length; i++) {
            SaveQuestionInfo question = new SaveQuestionInfo();
            question.setType(5);
            question.setBody(new ContentInfo[]{textItem(questionTexts[i])});
            SaveQuestionRequest saveQuestion = new SaveQuestionRequest();
            saveQuestion.setData(question);
            // saveQuestion returns the new question's id as its data. Those ids are then passed to
            // topic() to build the topic.
            qids[i] = DefaultApiService.getDefaultApiService().saveQuestion(saveQuestion).getData();
            ids[i + 1] = qids[i];
        }
        ids[0] = topic(0, null, false, qids);
        return ids;
    }
}
