/*
 * Robolectric tests for the screens that show an answered set, run against an in-process test
 * server reached through the default API client. The helpers build each scenario through the API
 * as a logged-in user: publishSet makes the set and answer submits answers, then open puts the
 * topic on the app object and launches the screen. Every API call acts as whoever logged in last,
 * so each helper logs its user in before calling. The UI steps are checked through views, dialogs
 * and toasts. Results are checked by reading the server's tables through stored, under the same
 * lock the server store uses.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.AdoptAnswerRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveAnswerRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveQuestionRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveTopicRequest;
import com.mivevan.pelvelix.api.client.model.study.SubmitTopicRequest;
import com.mivevan.pelvelix.api.client.model.study.TopicDetailRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.SaveQuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.pelvelix.AppTestSupport;
import com.pelvelix.dddd.R;
import com.pelvelix.view.VoicePlayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.User;

import static com.pelvelix.AppTestSupport.app;
import static com.pelvelix.AppTestSupport.idle;
import static com.pelvelix.AppTestSupport.textItem;
import static com.pelvelix.AppTestSupport.views;
import static com.pelvelix.AppTestSupport.waitForText;
import static com.pelvelix.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Looking at an answered set: the asker rates and adopts answers (a one-winner reward adopts one),
 * the answerer sees the rating, answers of others load a page at a time, a reward with its winner
 * chosen takes no more answers; and follow-up questions: the asker asks one on an answer (with text,
 * photo and voice) and the answerer reads it, plays the voice and replies.
 */
@RunWith(RobolectricTestRunner.class)
public class AnsweredDetailTest {
    /**
     * Every user is created with this password, so each helper can log any of them in again.
     */
    private static final String PWD = "secret9";

    @Before
    public void setUp() {
        // logout drops any user an earlier test left logged in on the default API service, so each
        // test starts logged out.
        AppTestSupport.server();
        DefaultApiService.getDefaultApiService().logout();
    }

    @Test
    public void askerEvaluatesAndAdoptsAnAnswerAndTheAnswererSeesIt() {
        User asker = AppTestSupport.newUser(PWD);
        User answerer = AppTestSupport.newUser(PWD);
        // Points are set under the store's lock, as stored does, and give the asker enough for the
        // 5-point reward that publishSet sets on a type 2 set.
        synchronized (AppTestSupport.server().store()) {
            asker.integral = 100;
        }
        // Type 2 is a reward set with one winner, so adopting an answer pays from the asker's
        // points.
        long topicId = publishSet(asker, 2, "光合作用的产物是什么？");
        answer(answerer, topicId, "氧气和葡萄糖");

        Activity asked = open(asker, topicId, new Intent(app(), MyAskedDetailActivity.class));
        waitForText(asked, "氧气和葡萄糖");
        // There is only one answer, so the first evaluate control belongs to it.
        views(asked, R.id.correctLy).get(0).performClick();
        Dialog evaluate = ShadowDialog.getLatestDialog();
        ((RatingBar) evaluate.findViewById(R.id.rating)).setRating(4);
        evaluate.findViewById(R.id.okBtn).performClick();
        waitForToast("评价成功");
        views(asked, R.id.acceptLy).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        waitForToast("采纳成功");
        // Once the only answer is adopted, no adopt control is left on the screen.
        assertEquals(0, views(asked, R.id.acceptLy).size());
        // Only one answer was written by this user, so get(0) is that record; it keeps the rating
        // from the dialog and the adoption.
        JsonObject stored = stored("answers", answerer).get(0);
        assertEquals(4, stored.get("score").getAsInt());
        assertTrue(stored.get("adopted").getAsBoolean());

        Activity answered = open(answerer, topicId, new Intent(app(), MyAnsweredDetailActivity.class));
        waitForText(answered, "氧气和葡萄糖");
        // The answerer sees the rating of 4 as four children of the star row.
        assertEquals(4, ((ViewGroup) views(answered, R.id.starLy).get(0)).getChildCount());
        assertEquals(1, views(answered, R.id.stsView).size());
    }

    @Test
    public void followUpQuestionReachesTheAnswererWhoRepliesToIt() {
        User asker = AppTestSupport.newUser(PWD);
        User answerer = AppTestSupport.newUser(PWD);
        // Type 0 gets no reward fields in publishSet, so no points are needed.
        long topicId = publishSet(asker, 0, "一年有几个季节？");
        answer(answerer, topicId, "四个");
        submitTrace(askerTracesTheAnswer(asker, topicId, "四个"), "哪四个？");

        Activity detail = open(answerer, topicId, new Intent(app(), AnsweredDetailActivity.class));
        waitForText(detail, "四个");
        ExpandableListView list = answerList(detail);
        // Group count is one more than the answer count (see the paging test). So flat position
        // header count + 1 is the first answer's group, provided group 0 has no expanded children;
        // clicking it shows that answer's follow-ups.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        // Follow-up rows can fall below the visible part of the list, so the wait scrolls to the
        // end on each check.
        waitForTextAtEnd(list, "哪四个？");
        assertTrue(AppTestSupport.visibleTexts(list).contains("追问"));
        // The reply control starts the reply screen; nextStarted picks up that Intent, launch runs
        // it, and submitTrace sends the reply.
        views(detail, R.id.trace_answerLy).get(0).performClick();
        submitTrace(AppTestSupport.<Activity>launch(AppTestSupport.nextStarted(detail)), "春夏秋冬");

        // Both users are passed, so the list holds the follow-up and the reply. The follow-up has
        // no parent, and the reply's parent equals the follow-up's id, which ties the pair
        // together.
        List<JsonObject> replies = stored("replies", asker, answerer);
        assertEquals(2, replies.size());
        assertTrue(replies.get(0).toString().contains("哪四个？"));
        assertFalse(replies.get(0).has("parent"));
        assertTrue(replies.get(1).toString().contains("春夏秋冬"));
        assertEquals(replies.get(0).get("id"), replies.get(1).get("parent"));
    }

    @Test
    public void emptyFollowUpQuestionGetsItsOwnMessageAndSendsNothing() {
        User asker = AppTestSupport.newUser(PWD);
        User answerer = AppTestSupport.newUser(PWD);
        long topicId = publishSet(asker, 0, "水的化学式？");
        answer(answerer, topicId, "H2O");
        Activity trace = askerTracesTheAnswer(asker, topicId, "H2O");
        // With the text box left empty, submitting shows a toast, keeps the screen open and writes
        // nothing to the replies table.
        trace.findViewById(R.id.btn_right).performClick();
        assertEquals("您还未作答", ShadowToast.getTextOfLatestToast());
        assertFalse(trace.isFinishing());
        assertEquals(0, stored("replies", asker).size());
    }

    @Test
    public void answersOfOthersComeTenAPageAndPullingUpLoadsTheNext() {
        User asker = AppTestSupport.newUser(PWD);
        long topicId = publishSet(asker, 0, "举一个质数");
        // Eleven different users answer "答案0" to "答案10"; the viewer below is a twelfth user, so
        // none of these answers is theirs.
        for (int i = 0; i < 11; i++) {
            answer(AppTestSupport.newUser(PWD), topicId, "答案" + i);
        }
        Activity detail = open(AppTestSupport.newUser(PWD), topicId, new Intent(app(), AnsweredDetailActivity.class));
        // "答案10" is on the first page and "答案0" only arrives with the second. Group count is 1 +
        // 10 = 11 before the pull and 1 + 11 = 12 after.
        waitForText(detail, "答案10");
        ExpandableListView list = answerList(detail);
        assertEquals(1 + 10, list.getExpandableListAdapter().getGroupCount());
        pullUp((PullToRefreshExpandableListView) views(detail, R.id.pull_refresh_list).get(0));
        waitForTextAtEnd(list, "答案0");
        assertEquals(1 + 11, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aOneWinnerRewardCannotAdoptASecondAnswer() {
        User asker = AppTestSupport.newUser(PWD);
        User first = AppTestSupport.newUser(PWD);
        User second = AppTestSupport.newUser(PWD);
        synchronized (AppTestSupport.server().store()) {
            asker.integral = 100;
        }
        long topicId = publishSet(asker, 2, "地球的卫星叫什么？");
        answer(first, topicId, "月球");
        answer(second, topicId, "月亮");

        // The asker logs in again here; the last login was the second answerer's.
        Activity asked = open(asker, topicId, new Intent(app(), MyAskedDetailActivity.class));
        waitForText(asked, "月亮");
        views(asked, R.id.acceptLy).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        waitForToast("采纳成功");
        // Scroll to the end so the other answer's row is laid out before its adopt control is
        // taken.
        scrollToEnd(answerList(asked));
        views(asked, R.id.acceptLy).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // The set allows one winner (maxRewardNumber 1), so a second adoption is refused and that
        // answer keeps its adopt control.
        waitForToast("采纳失败");
        assertEquals(1, views(asked, R.id.acceptLy).size());
        List<JsonObject> answers = stored("answers", first, second);
        // The XOR holds only when exactly one of the two answer records carries an adopted field.
        assertTrue(answers.get(0).has("adopted") ^ answers.get(1).has("adopted"));
    }

    @Test
    public void aRewardWithItsWinnerChosenCanNoLongerBeAnsweredByOthers() {
        User asker = AppTestSupport.newUser(PWD);
        User answerer = AppTestSupport.newUser(PWD);
        synchronized (AppTestSupport.server().store()) {
            asker.integral = 100;
        }
        long topicId = publishSet(asker, 2, "太阳从哪边升起？");
        answer(answerer, topicId, "东边");
        // Adoption goes straight through the API as the asker, so the screen below opens on a
        // reward whose winner is already chosen.
        AppTestSupport.logIn(asker, PWD);
        AdoptAnswerRequest adopt = new AdoptAnswerRequest();
        adopt.setAnswerId(stored("answers", answerer).get(0).get("id").getAsLong());
        adopt.setResult(true);
        // A code of 0 is success, as in every API call these tests check.
        assertEquals(Integer.valueOf(0), DefaultApiService.getDefaultApiService().adoptAnswer(adopt).getCode());

        // A third user opens the set with show_answer false; the screen shows the question and a
        // share action but no answer action.
        Activity detail = open(AppTestSupport.newUser(PWD), topicId,
                new Intent(app(), AnsweredDetailActivity.class).putExtra("show_answer", false));
        List<String> texts = AppTestSupport.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.contains("太阳从哪边升起？"));
        assertTrue(texts.contains("分享"));
        assertFalse(texts.contains("回答"));
    }

    @Test
    public void photoAndVoiceOfAFollowUpAreUploadedFirstAndTheAnswererCanPlayTheVoice() throws Exception {
        User asker = AppTestSupport.newUser(PWD);
        User answerer = AppTestSupport.newUser(PWD);
        long topicId = publishSet(asker, 0, "画一个圆");
        answer(answerer, topicId, "好的");
        final Activity trace = askerTracesTheAnswer(asker, topicId, "好的");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 20 by 20 JPEG at quality 90 gives the photo result valid image bytes to read.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        trace.findViewById(R.id.photoBtn).performClick();
        // receiveResult answers the photo screen's start as if it had returned the file's path
        // under "photo_path".
        shadowOf(trace).receiveResult(AppTestSupport.nextStarted(trace), Activity.RESULT_OK,
                new Intent().putExtra("photo_path", file("p.jpg", jpeg.toByteArray())));
        // Each picked photo or voice adds a child to answerLy, so a count of 1 and then 2 marks
        // each pick as handled.
        waitForChildren(trace, 1);
        trace.findViewById(R.id.voiceBtn).performClick();
        shadowOf(trace).receiveResult(AppTestSupport.nextStarted(trace), Activity.RESULT_OK,
                new Intent().putExtra("path", file("v.amr", "#!AMR\n".getBytes("UTF-8"))));
        waitForChildren(trace, 2);
        submitTrace(trace, "看图");

        // Items 1 and 2 of the stored content are the photo and the voice, in the order they were
        // added.
        JsonArray content = stored("replies", asker).get(0).getAsJsonArray("content");
        assertEquals("IMAGE", content.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals("VOICE", content.get(2).getAsJsonObject().get("type").getAsString());
        String voiceUrl = content.get(2).getAsJsonObject().get("url").getAsString();
        // A URL under the server's /files/ path shows the voice was uploaded before the reply was
        // saved.
        assertTrue(voiceUrl.startsWith(AppTestSupport.server().baseUrl() + "/files/"));

        // Robolectric's media player shadow needs info registered for a data source before it can
        // prepare it. Here that is a 60000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity detail = open(answerer, topicId, new Intent(app(), AnsweredDetailActivity.class));
        waitForText(detail, "好的");
        ExpandableListView list = answerList(detail);
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        waitForTextAtEnd(list, "看图");
        // Tapping the voice bar of the follow-up should open a showing VoicePlayDialog once the
        // looper is idle.
        views(detail, R.id.voice_bar).get(0).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VoicePlayDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---------- helpers ----------

    private static final Gson GSON = new Gson();

    /** The records of a stand-in table written by the users, as JSON objects. */
    private static List<JsonObject> stored(String table, User... users) {
        // Records come out in the order the table's map yields them, and tests that index into the
        // list rely on that order.
        List<JsonObject> out = new ArrayList<JsonObject>();
        // The server writes these tables under the same lock, so reading them under it gives a
        // consistent view.
        synchronized (AppTestSupport.server().store()) {
            Map<Long, Object> records = AppTestSupport.server().store().table(table);
            for (Object r : records.values()) {
                // Gson turns each record object into a JSON tree, so fields are read by their
                // serialized names.
                JsonObject o = GSON.toJsonTree(r).getAsJsonObject();
                for (User u : users) {
                    // Each record must carry a uid field. A record is kept once for each listed
                    // user whose uid it matches, so distinct users give each record at most once.
                    if (o.get("uid").getAsLong() == u.uid) {
                        out.add(o);
                    }
                }
            }
        }
        return out;
    }

    private static ExpandableListView answerList(Activity activity) {
        // The pull-to-refresh wrapper holds the real ExpandableListView that the answers are bound
        // to.
        return ((PullToRefreshExpandableListView) views(activity, R.id.pull_refresh_list).get(0)).getRefreshableView();
    }

    /** The asker opens the set from My asks and taps 追问 on the answer; returns the follow-up screen it starts. */
    private static Activity askerTracesTheAnswer(User asker, long topicId, String answer) {
        Activity asked = open(asker, topicId, new Intent(app(), MyAskedDetailActivity.class));
        waitForText(asked, answer);
        // The first follow-up control is on the first answer, which is the only one in every test
        // that uses this helper.
        views(asked, R.id.trace_askLy).get(0).performClick();
        Intent traceAsk = AppTestSupport.nextStarted(asked);
        // The started Intent must target TraceAskActivity before it is launched.
        assertEquals(TraceAskActivity.class.getName(), traceAsk.getComponent().getClassName());
        return AppTestSupport.launch(traceAsk);
    }

    /** A file in the app's cache with the bytes; returns its path. */
    private static String file(String name, byte[] bytes) throws Exception {
        // The file is written into the cache directory, replacing any earlier file of the same
        // name.
        File f = new File(app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f.getPath();
    }

    /** Waits until the follow-up screen shows that many uploaded items. */
    private static void waitForChildren(final Activity trace, final int count) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each photo or voice added on the follow-up screen shows as one child of
                // answerLy.
                return ((ViewGroup) trace.findViewById(R.id.answerLy)).getChildCount() == count;
            }
        });
    }

    private static void scrollToEnd(ExpandableListView list) {
        // Selecting the last flat position brings the list's end on screen, and idle lets the
        // layout run before views are read.
        list.setSelection(list.getCount() - 1);
        idle();
    }

    /** Scrolls the list to its end and drags it up past the footer, as a finger does. */
    private static void pullUp(PullToRefreshExpandableListView view) {
        ExpandableListView list = view.getRefreshableView();
        scrollToEnd(list);
        // Every event shares one timestamp. The view must already be laid out, since x and y come
        // from its size.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starting 10 px above the bottom, 30 moves of 20 px take the finger 600 px up. For an 800
        // px high view that goes from y = 790 down to y = 190, where the up event is sent.
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 30; i++) {
            y -= 20;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types the text into the follow-up screen and submits it. */
    private static void submitTrace(final Activity trace, String text) {
        ((EditText) trace.findViewById(R.id.txt)).setText(text);
        // The screen finishes only after a successful submit, so the wait ends once the reply is
        // sent. The toast and RESULT_OK then confirm success to the caller.
        trace.findViewById(R.id.btn_right).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return trace.isFinishing();
            }
        });
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(trace).getResultCode());
    }

    /** One short-answer question in a set of the type (2: reward, 5 points, one winner), published by the asker. */
    private static long publishSet(User asker, int type, String question) {
        // The asker logs in first, since saveQuestion and saveTopic act as the current user.
        AppTestSupport.logIn(asker, PWD);
        SaveQuestionInfo q = new SaveQuestionInfo();
        q.setType(5);
        q.setBody(new ContentInfo[]{textItem(question)});
        SaveQuestionRequest sq = new SaveQuestionRequest();
        sq.setData(q);
        ServiceResponse<Long> qid = DefaultApiService.getDefaultApiService().saveQuestion(sq);
        SaveTopicRequest st = new SaveTopicRequest();
        st.setType(type);
        st.setTitle("题集");
        // Only a reward set gets a reward of 5 and a single winner; other types get no reward
        // fields.
        if (type == 2) {
            st.setReward(5);
            st.setMaxRewardNumber(1);
        }
        st.setShowAnswer(false);
        // The set holds the one question just saved, and its answer is hidden from answerers.
        st.setQuestions(new Long[]{qid.getData()});
        ServiceResponse<Long> tid = DefaultApiService.getDefaultApiService().saveTopic(st);
        assertEquals(Integer.valueOf(0), tid.getCode());
        return tid.getData();
    }

    /** The user answers every question of the set with the text and submits it. */
    private static void answer(User user, long topicId, String text) {
        // The answerer logs in first; the topic detail is then read as that user to find the
        // question ids.
        AppTestSupport.logIn(user, PWD);
        TopicInfo topic = topic(topicId);
        for (com.mivevan.pelvelix.api.infos.QuestionInfo q : topic.getQuestions()) {
            SaveAnswerRequest sa = new SaveAnswerRequest();
            sa.setTopicId(topicId);
            sa.setQid(q.getId());
            // The explanation is sent as a JSON array with one text item, the same form as the
            // question body.
            sa.setExplanation(GSON.toJson(new ContentInfo[]{textItem(text)}));
            sa.setCostSeconds(10);
            assertEquals(Integer.valueOf(0), DefaultApiService.getDefaultApiService().saveAnswer(sa).getCode());
        }
        // Submitting after all answers are saved completes the set for this user.
        SubmitTopicRequest submit = new SubmitTopicRequest();
        submit.setTopicId(topicId);
        assertEquals(Integer.valueOf(0), DefaultApiService.getDefaultApiService().submitTopic(submit).getCode());
    }

    private static TopicInfo topic(long topicId) {
        TopicDetailRequest r = new TopicDetailRequest();
        r.setId(topicId);
        // The detail comes back as seen by whoever is logged in, and getData is returned without
        // checking the code.
        return DefaultApiService.getDefaultApiService().topicDetail(r).getData();
    }

    /** Logs the user in and opens the screen as its list caller does: the topic on AppContext, then the Intent. */
    private static Activity open(User user, long topicId, Intent intent) {
        // Logging in before fetching means the topic put on the app object is the one this user
        // would see.
        AppTestSupport.logIn(user, PWD);
        try {
            app().setTopicInfo(topic(topicId));
        } catch (Exception e) {
            // Any exception while fetching or storing the topic fails the test as an assertion
            // error.
            throw new AssertionError(e);
        }
        return AppTestSupport.launch(intent);
    }

    /** Waits until the list, scrolled to its end, shows the text. */
    private static void waitForTextAtEnd(final ExpandableListView list, final String text) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows for new pages and follow-ups are added at the end, so each check scrolls
                // there before reading the visible texts.
                list.setSelection(list.getCount() - 1);
                return AppTestSupport.visibleTexts(list).contains(text);
            }
        });
    }
}
