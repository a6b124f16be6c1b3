package com.pelvelix.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.SaveQuestionRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveTopicRequest;
import com.mivevan.pelvelix.api.client.model.user.LoginRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.SaveQuestionInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.pelvelix.AppContext;
import com.pelvelix.AppTestSupport;
import com.pelvelix.dddd.R;
import com.pelvelix.sqlite.DataBaseManager;
import com.pelvelix.sqlite.MessageUtils;
import com.pelvelix.sqlite.MySQLiteOpenHelper;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import apiserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 messages: XG push -> xg_message -> message tab counts -> list -> detail screens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.server();
        DefaultApiService.getDefaultApiService().logout();
        app = RuntimeEnvironment.getApplication();
        MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(app, 9);
        DataBaseManager manager = DataBaseManager.getInstance(helper);
        SQLiteDatabase db = manager.openDatabase();
        MessageUtils.delete(db, null, null);
        manager.closeDatabase();
    }

    @Test
    public void pushedAnswerMessageIsCountedListedOpenedWithItsTopicAndMarkedRead() {
        User user = AppTestSupport.newUser("pw");
        logIn(user, "pw");
        long topicId = publishTopic("三角形内角和是多少度")[0];

        final MainTabActivity main = AppTestSupport.launch(MainTabActivity.class);
        push("有人回答了你的题目", "快去看看", "{\"type\":\"3\",\"topicId\":" + topicId + "}");
        final TextView tabCount = (TextView) main.findViewById(R.id.tab_message_count);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(tabCount.getText().toString());
            }
        });
        assertEquals(View.VISIBLE, tabCount.getVisibility());

        main.findViewById(R.id.tab_message).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View count = main.findViewById(R.id.msgAnswer_count);
                return count != null && count.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("1", ((TextView) main.findViewById(R.id.msgAnswer_count)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.msgSystem_count).getVisibility());

        main.findViewById(R.id.msgAnswer).performClick();
        Intent listIntent = AppTestSupport.waitForStarted(main);
        assertEquals("3", listIntent.getStringExtra("type"));
        MyMessageListActivity list = AppTestSupport.launch(listIntent);
        final ListView listView = listOf(list);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(listView) == 1;
            }
        });
        View row = row(listView, 0);
        assertTrue(AppTestSupport.visibleTexts(row).contains("有人回答了你的题目"));

        listView.performItemClick(row, 1, 0);
        Intent detailIntent = AppTestSupport.waitForStarted(list);
        assertEquals(MyMessageAnsweredActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals(topicId, detailIntent.getLongExtra("topic_id", 0));
        final MyMessageAnsweredActivity detail = AppTestSupport.launch(detailIntent);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
                return pager.getAdapter() != null && AppTestSupport.visibleTexts(pager).contains("三角形内角和是多少度");
            }
        });
        assertEquals("1/1", ((TextView) detail.findViewById(R.id.index)).getText().toString());

        app.sendBroadcast(new Intent("message_new"));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabCount.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void inquiryMessageOpensOnlyTheQuestionItNames() {
        logIn(AppTestSupport.newUser("pw"), "pw");
        long[] ids = publishTopic("第一题的题干", "第二题的题干");
        push("有人追问你", "看看吧",
                "{\"type\":\"1\",\"topicId\":" + ids[0] + ",\"qid\":" + ids[2] + ",\"answerId\":0}");
        ListView listView = openList("1");
        listView.performItemClick(row(listView, 0), 1, 0);
        Intent intent = AppTestSupport.nextStarted(activityOf(listView));
        assertEquals(MyMessageInquiryActivity.class.getName(), intent.getComponent().getClassName());
        final MyMessageInquiryActivity detail = AppTestSupport.launch(intent);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.visibleTexts(detail.findViewById(R.id.pager)).contains("第二题的题干");
            }
        });
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
        assertFalse(AppTestSupport.visibleTexts(detail.findViewById(R.id.pager)).contains("第一题的题干"));
        assertEquals("追问我的", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void pushWithoutCustomContentIsASystemMessageShownInADialog() {
        logIn(AppTestSupport.newUser("pw"), "pw");
        push("系统通知", "今晚十点停机维护", null);
        ListView listView = openList("4");
        listView.performItemClick(row(listView, 0), 1, 0);
        List<String> texts = AppTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.contains("系统消息"));
        assertTrue(texts.contains("今晚十点停机维护"));
        assertNull(AppTestSupport.nextStarted(activityOf(listView)));
    }

    @Test
    public void deletingOneAndClearingAllTouchOnlyTheListedType() {
        logIn(AppTestSupport.newUser("pw"), "pw");
        push("回答一", "", "{\"type\":\"3\",\"topicId\":1}");
        push("回答二", "", "{\"type\":\"3\",\"topicId\":1}");
        push("系统一", "", null);
        final ListView listView = openList("3");
        assertEquals(2, rows(listView));

        listView.getOnItemLongClickListener().onItemLongClick(listView, row(listView, 0), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(listView));
        assertTrue(AppTestSupport.visibleTexts(row(listView, 0)).contains("回答一"));

        activityOf(listView).findViewById(R.id.btn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals(0, rows(listView));

        assertEquals(1, rows(openList("4")));
        assertEquals(0, rows(openList("3")));
    }

    @Test
    public void pullingUpLoadsTheNextPageOfTen() {
        logIn(AppTestSupport.newUser("pw"), "pw");
        for (int i = 1; i <= 12; i++) {
            push("通知" + i, "", null);
        }
        final ListView listView = openList("4");
        assertEquals(10, rows(listView));
        assertTrue(AppTestSupport.visibleTexts(row(listView, 0)).contains("通知12"));
        MyMessageListActivity list = (MyMessageListActivity) activityOf(listView);
        list.onPullUpToRefresh((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(listView) == 12;
            }
        });
        assertTrue(AppTestSupport.visibleTexts(row(listView, 11)).contains("通知1"));
    }

    @Test
    public void messageOfAMissingTopicShowsTheLoadErrorAndCloses() {
        logIn(AppTestSupport.newUser("pw"), "pw");
        push("有人回答了你的题目", "", "{\"type\":\"3\",\"topicId\":987654321}");
        ListView listView = openList("3");
        listView.performItemClick(row(listView, 0), 1, 0);
        final MyMessageAnsweredActivity detail = AppTestSupport.launch(AppTestSupport.nextStarted(activityOf(listView)));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && AppTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains("题目加载失败");
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tappedNotificationOpensTheAppOnTheMessageTab() {
        User user = AppTestSupport.newUser("pw");
        logIn(user, "pw");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("remember_account", true).commit();
        DefaultApiService.getDefaultApiService().logout();
        XGPushManager.deliverClick(app, "系统通知", "点我", null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        LauncherActivity launcher = AppTestSupport.launch(started);
        Intent mainIntent = AppTestSupport.waitForStarted(launcher);
        assertTrue(mainIntent.getBooleanExtra("isNotifyLauncher", false));
        MainTabActivity main = AppTestSupport.launch(mainIntent);
        assertTrue(main.findViewById(R.id.tab_message).isSelected());
        assertNotNull(main.findViewById(R.id.msgSystem));
    }

    /** A message delivered through the XG push stand-in, handled by the app's receiver. */
    private void push(String title, String content, String customContent) {
        XGPushManager.deliver(app, title, content, customContent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the list of a type the way the message tab does, once its first page is shown. */
    private ListView openList(String type) {
        Intent intent = new Intent(app, MyMessageListActivity.class).putExtra("type", type);
        final MyMessageListActivity list = AppTestSupport.launch(intent);
        AppTestSupport.waitFor(new Callable<Boolean>() {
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

    private static int rows(ListView listView) {
        return listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    /** The row view of the index-th message (below the pull-to-refresh header). */
    private static View row(ListView listView, int index) {
        return listView.getAdapter().getView(index + listView.getHeaderViewsCount(), null, listView);
    }

    private void logIn(User user, String password) {
        ServiceResponse<UserInfo> r = DefaultApiService.getDefaultApiService().login(new LoginRequest(user.userName, password));
        ((AppContext) app).setmUser(r.getData());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("remember_username", user.userName)
                .putString("remember_password", password)
                .putLong("remember_uid", user.uid)
                .putBoolean("is_first_login", false)
                .commit();
    }

    /** A public topic of short-answer questions published by the logged-in user: {topicId, qid...}. */
    private long[] publishTopic(String... questionTexts) {
        long[] ids = new long[questionTexts.length + 1];
        Long[] qids = new Long[questionTexts.length];
        for (int i = 0; i < questionTexts.length; i++) {
            ContentInfo body = new ContentInfo();
            body.setType("TEXT");
            body.setText(questionTexts[i]);
            SaveQuestionInfo question = new SaveQuestionInfo();
            question.setType(5);
            question.setBody(new ContentInfo[]{body});
            SaveQuestionRequest saveQuestion = new SaveQuestionRequest();
            saveQuestion.setData(question);
            qids[i] = DefaultApiService.getDefaultApiService().saveQuestion(saveQuestion).getData();
            ids[i + 1] = qids[i];
        }
        SaveTopicRequest saveTopic = new SaveTopicRequest();
        saveTopic.setType(0);
        saveTopic.setTitle("topic");
        saveTopic.setQuestions(qids);
        ids[0] = DefaultApiService.getDefaultApiService().saveTopic(saveTopic).getData();
        return ids;
    }
}
