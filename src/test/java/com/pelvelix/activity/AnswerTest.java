/*
 * Drives the question-answering screens under Robolectric against the test ApiServer. A typical
 * test logs one user in to save questions and a topic through the API client, then logs a second
 * user in. That user opens the topic either through the password page (enter) or as a public topic
 * (openPublic), then taps through pages and dialogs. Results are checked on screen and in the
 * server's tables, which record reads back as JSON. The app's calls finish on real threads, so
 * checks of server state or late views poll through waitFor. picture and write create the files a
 * camera, gallery or microphone would produce, and activity results are handed back by hand.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.SaveQuestionRequest;
import com.mivevan.pelvelix.api.client.model.study.TopicDetailRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.QuestionOptionInfo;
import com.mivevan.pelvelix.api.infos.SaveQuestionInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.pelvelix.AppTestSupport;
import com.pelvelix.dddd.R;
import com.pelvelix.fragment.EncryptEnterFragment;
import com.pelvelix.fragment.QuestionMainFragment;
import com.pelvelix.util.AppConfig;
import com.pelvelix.view.EditSchoolDialog;
import com.pelvelix.view.MarkerChoiceDialog;
import com.pelvelix.view.VoicePlayDialog;
import com.pelvelix.widget.PictureTagLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.User;

import static com.pelvelix.AppTestSupport.app;
import static com.pelvelix.AppTestSupport.idle;
import static com.pelvelix.AppTestSupport.textItem;
import static com.pelvelix.AppTestSupport.topic;
import static com.pelvelix.AppTestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Answering a question set: entering it by its password, choosing options, writing the answer with
 * a photo, a voice or a tagged picture, study mode, and submitting it with the school form; and the
 * photo, voice and picture screens the answer uses.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerTest {

    /**
     * The account password for every user; each topic password is built separately per test from
     * nanoTime.
     */
    private static final String PWD = "secret8";

    @Before
    public void setUp() {
        AppTestSupport.server();
        DefaultApiService.getDefaultApiService().logout();
        // The photo and voice screens check for mounted external storage; one test switches it to
        // removed to see them refuse.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Three questions, each worth 5: single choice with A right, multiple choice with A and C
     * right, and one without options. The viewer answers A, then A and B, then text plus a photo,
     * so only the first scores and the submitted score is 5.
     */
    @Test
    public void anEncryptedSetIsAnsweredAndSubmittedWithTheSchoolForm() throws Exception {
        User asker = AppTestSupport.newUser(PWD);
        String password = "k" + System.nanoTime();
        AppTestSupport.logIn(asker, PWD);
        long single = question(0, "A", "A", "B");
        long multi = question(1, "AC", "A", "B", "C");
        long essay = question(5, "");
        long topic = topic(1, password, false, single, multi, essay);

        User viewer = AppTestSupport.newUser(PWD);
        AppTestSupport.logIn(viewer, PWD);
        AnswerActivity answer = enter(password, AnswerActivity.class);
        // The counter shows page 1 of 3 on opening.
        assertEquals("1/3", AppTestSupport.text(answer, R.id.index));

        option(answer, 0, 0).performClick();                 // A: right
        turnTo(answer, 1);
        waitForAnswer(viewer, topic, single);                 // leaving a page saves its answer
        option(answer, 1, 0).performClick();                  // A, B, C, C again: "AB", wrong
        option(answer, 1, 1).performClick();
        option(answer, 1, 2).performClick();
        option(answer, 1, 2).performClick();
        turnTo(answer, 2);
        ((EditText) page(answer, 2).findViewById(R.id.txt)).setText("叶绿素吸收光能");
        // The photo button starts the cropper; cropPhoto plays the gallery and crop steps and
        // returns the cropped file's path.
        page(answer, 2).findViewById(R.id.photoBtn).performClick();
        String photo = cropPhoto(answer);
        // The photo is added to the answer area only after the app's background work, so the test
        // polls for it.
        waitForChildren((ViewGroup) page(answer, 2).findViewById(R.id.answerLy), 1);

        // Submitting this password topic first opens the school form, with the viewer's nickname
        // already in the real-name field.
        answer.findViewById(R.id.btn_right).performClick();
        Dialog school = ShadowDialog.getLatestDialog();
        assertTrue(school instanceof EditSchoolDialog);
        assertEquals(viewer.nickName, ((EditText) school.findViewById(R.id.real_name)).getText().toString());
        ((EditText) school.findViewById(R.id.real_name)).setText("王小明");
        ((EditText) school.findViewById(R.id.school_name)).setText("实验中学");
        ((EditText) school.findViewById(R.id.class_name)).setText("三班");
        school.findViewById(R.id.okBtn).performClick();
        // The success toast follows the app's background submit, and the screen is closing by
        // then.
        waitForToast("提交成功");
        assertTrue(answer.isFinishing());
        final JsonObject[] submit = new JsonObject[1];
        final long topicId = topic;
        final long uid = viewer.uid;
        // The submit row is written on a server thread, so the test polls for it; -1 matches it
        // whatever its question.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                submit[0] = record("submits", uid, topicId, -1);
                return submit[0] != null;
            }
        });

        // At 5 per question, one right answer gives 5.
        assertEquals(5, submit[0].get("score").getAsInt());
        JsonObject a1 = record("answers", uid, topic, single);
        assertEquals("A", a1.get("answer").getAsString());
        // The stored result codes as this run shows them: 1 for the right single choice, 2 for the
        // wrong multiple choice, 3 for the question without options.
        assertEquals(1, a1.get("result").getAsInt());
        JsonObject a2 = record("answers", uid, topic, multi);
        assertEquals("AB", a2.get("answer").getAsString());
        assertEquals(2, a2.get("result").getAsInt());
        JsonObject a3 = record("answers", uid, topic, essay);
        assertEquals(3, a3.get("result").getAsInt());
        // The explanation keeps the order the answer was written in: the text first, then the
        // photo as an IMAGE item with its upload URL.
        JsonArray explanation = a3.getAsJsonArray("explanation");
        assertEquals("TEXT", explanation.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("叶绿素吸收光能", explanation.get(0).getAsJsonObject().get("text").getAsString());
        JsonObject image = explanation.get(1).getAsJsonObject();
        assertEquals("IMAGE", image.get("type").getAsString());
        // The uploaded bytes have the same length as the cropped file, so the whole photo was
        // uploaded.
        assertEquals(new File(photo).length(), uploaded(image.get("url").getAsString()).length);
        // The school form's three fields end up on the user.
        assertEquals("王小明", viewer.name);
        assertEquals("实验中学", viewer.school);
        assertEquals("三班", viewer.clzss);
    }

    /**
     * The topic is made with showAnswer true, and enter must lead to StudyAnswerActivity. A hint
     * dialog titled with the study-mode string shows first and is closed with OK.
     */
    @Test
    public void studyModeShowsTheRightOptionAndTheExplanationOnceChosen() {
        User asker = AppTestSupport.newUser(PWD);
        String password = "k" + System.nanoTime();
        AppTestSupport.logIn(asker, PWD);
        long single = question(0, "A", "A", "B");
        topic(1, password, true, single);

        User viewer = AppTestSupport.newUser(PWD);
        AppTestSupport.logIn(viewer, PWD);
        StudyAnswerActivity study = enter(password, StudyAnswerActivity.class);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(study.getString(R.string.study_model), title(hint));
        hint.findViewById(R.id.okBtn).performClick();

        View page = page(study, 0);
        // The explanation stays hidden until an option is chosen.
        assertEquals(View.GONE, page.findViewById(R.id.explainLy).getVisibility());
        option(study, 0, 1).performClick();                   // B: wrong
        // After a wrong choice, the right option A is marked in font_blue, the explanation
        // appears, and A has no click listener left, so the choice cannot change. The app still
        // keeps B as this question's answer.
        int blue = study.getResources().getColor(R.color.font_blue);
        assertEquals(blue, ((ColorDrawable) option(study, 0, 0).getBackground()).getColor());
        assertEquals(View.VISIBLE, page.findViewById(R.id.explainLy).getVisibility());
        assertTrue(AppTestSupport.visibleTexts(page).contains("选A的理由"));
        assertFalse(option(study, 0, 0).hasOnClickListeners());
        assertEquals("B", app().getWarehouseForAnswer(single).getAnswer());
    }

    /**
     * Two questions with only the first answered: submit asks for confirmation, and cancel must
     * leave the screen open and write nothing.
     */
    @Test
    public void submittingWithAQuestionLeftOpenAsksFirstAndCancelSendsNothing() {
        User asker = AppTestSupport.newUser(PWD);
        String password = "k" + System.nanoTime();
        AppTestSupport.logIn(asker, PWD);
        long first = question(0, "A", "A", "B");
        long second = question(0, "B", "A", "B");
        long topic = topic(1, password, false, first, second);

        User viewer = AppTestSupport.newUser(PWD);
        AppTestSupport.logIn(viewer, PWD);
        AnswerActivity answer = enter(password, AnswerActivity.class);
        option(answer, 0, 0).performClick();
        answer.findViewById(R.id.btn_right).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("还有题目没有作答，确定要提交吗？", title(confirm));
        confirm.findViewById(R.id.cancelBtn).performClick();
        // Runs whatever the cancel queued before the checks for absence.
        idle();

        assertFalse(answer.isFinishing());
        // No answer row exists either: answers are sent when a page is left, and no page was
        // turned.
        assertNull(record("answers", viewer.uid, topic, first));
        assertNull(record("submits", viewer.uid, topic, -1));
    }

    /**
     * Asker and viewer are separate new users, and the topic, which has no password, is opened
     * through openPublic rather than the password page.
     */
    @Test
    public void aRecordedVoiceIsUploadedAndPlaysBack() throws Exception {
        AppTestSupport.logIn(AppTestSupport.newUser(PWD), PWD);
        long essay = question(5, "");
        long topic = topic(0, null, false, essay);
        AppTestSupport.logIn(AppTestSupport.newUser(PWD), PWD);
        AnswerActivity answer = openPublic(topic);

        page(answer, 0).findViewById(R.id.voiceBtn).performClick();
        // The voice button starts the recorder for a result. The test launches that intent itself
        // and later hands the result back.
        ShadowActivity.IntentForResult rcd = shadowOf(answer).getNextStartedActivityForResult();
        VoiceRcdActivity recorder = AppTestSupport.launch(rcd.intent);
        float[] button = centre(recorder.findViewById(R.id.rcdBtn));
        // Touches go to the activity's onTouchEvent at the button's centre in window coordinates,
        // standing for a press and release on it.
        touch(recorder, MotionEvent.ACTION_DOWN, button);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.voice_rcd_hint_rcding).getVisibility());
        final long second = System.currentTimeMillis() + 1100;    // the screen times the recording by the clock
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= second;
            }
        });
        // Released after at least 1.1 s, so the length shows as 1'' and OK is offered.
        touch(recorder, MotionEvent.ACTION_UP, button);
        assertEquals("1''", AppTestSupport.text(recorder, R.id.voiceRcdTime));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.okBtn).getVisibility());
        touch(recorder, MotionEvent.ACTION_DOWN, button);     // OK stands where the record button was
        touch(recorder, MotionEvent.ACTION_UP, button);
        String path = shadowOf(recorder).getResultIntent().getStringExtra("path");
        // The result path is a new .amr file in the voice temp dir, and the test must fill it
        // before handing the result back.
        assertTrue(path, path.startsWith(AppConfig.QUESTION_VOICE_TEMP_DIR + "/") && path.endsWith(".amr"));

        byte[] sound = "#!AMR\nrecorded".getBytes("UTF-8");
        write(new File(path), sound);                        // what the microphone wrote
        AppTestSupport.returnResult(answer, rcd.intent, recorder);
        final ViewGroup answerLy = (ViewGroup) page(answer, 0).findViewById(R.id.answerLy);
        // Once the voice shows in answerLy, the app's saved answer holds a VOICE item whose URL
        // serves exactly the bytes written.
        waitForChildren(answerLy, 1);
        JsonObject voice = savedContent(essay, 0);
        assertEquals("VOICE", voice.get("type").getAsString());
        String url = voice.get("url").getAsString();
        assertArrayEquals(sound, uploaded(url));

        // ShadowMediaPlayer is told this URL plays for 2000 ms. The player dialog is still open
        // after 1000 ms of looper time and closed after 2500 ms, past the end of playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        answerLy.findViewById(R.id.voice_bar).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player instanceof VoicePlayDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(player.isShowing());
    }

    /**
     * Camera route: the cropper starts ACTION_IMAGE_CAPTURE with an output file. The test writes a
     * 320x240 picture there and returns RESULT_OK with no data, since the picture is already in
     * the output file.
     */
    @Test
    public void theCameraPhotoIsCroppedIntoTheCallersFile() throws Exception {
        AppTestSupport.logIn(AppTestSupport.newUser(PWD), PWD);
        long topic = topic(0, null, false, question(5, ""));
        AppTestSupport.logIn(AppTestSupport.newUser(PWD), PWD);
        AnswerActivity answer = openPublic(topic);

        page(answer, 0).findViewById(R.id.cameraBtn).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(answer).getNextStartedActivityForResult();
        CropperPhotoActivity cropper = AppTestSupport.launch(crop.intent);
        ShadowActivity.IntentForResult camera = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture(shot, 320, 240);                              // what the camera wrote
        shadowOf(cropper).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        cropper.findViewById(R.id.Button_crop).performClick();

        // Cropping finishes with photo_path equal to the path the answer screen asked for and a
        // decodable image at that path, and the camera's shot is deleted.
        assertTrue(cropper.isFinishing());
        String path = shadowOf(cropper).getResultIntent().getStringExtra("photo_path");
        assertEquals(crop.intent.getStringExtra("path"), path);
        assertNotNull(BitmapFactory.decodeFile(path));
        assertFalse(shot.exists());
    }

    /**
     * Without storage neither screen starts anything; each shows the no-storage dialog and closes
     * on OK.
     */
    @Test
    public void withoutAStorageCardThePhotoAndVoiceScreensSaySoAndClose() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The cropper is launched directly, with a from value of 0 and a target path in the photo
        // temp dir.
        Intent intent = new Intent(app(), CropperPhotoActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("path", AppConfig.QUESTION_PHOTOT_TEMP_DIR + "/q_o_c_" + System.nanoTime() + ".jpg");
        CropperPhotoActivity cropper = AppTestSupport.launch(intent);
        assertNull(shadowOf(cropper).getNextStartedActivityForResult());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("没有可用的存储卡", title(dialog));
        dialog.findViewById(R.id.okBtn).performClick();
        assertTrue(cropper.isFinishing());

        VoiceRcdActivity recorder = AppTestSupport.launch(VoiceRcdActivity.class);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("没有可用的存储卡", title(dialog));
        dialog.findViewById(R.id.okBtn).performClick();
        assertTrue(recorder.isFinishing());
    }

    /**
     * A press released at once is too short. The too-short hint shows, OK stays hidden and the
     * record button stays; 800 ms of looper time later the hint is gone.
     */
    @Test
    public void aRecordingShorterThanASecondIsNotOffered() {
        VoiceRcdActivity recorder = AppTestSupport.launch(VoiceRcdActivity.class);
        float[] button = centre(recorder.findViewById(R.id.rcdBtn));
        touch(recorder, MotionEvent.ACTION_DOWN, button);
        touch(recorder, MotionEvent.ACTION_UP, button);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.okBtn).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.rcdBtn).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.GONE, recorder.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
    }

    /**
     * The question body is a text followed by two images saved straight into the server, so child
     * 2 of bodyLy is the second image. The atlas holds only the two images and opens at index 1,
     * shown as 2/2; turning to index 0 shows 1/2.
     */
    @Test
    public void aPictureOfTheQuestionOpensTheAtlasAtThatPicture() throws Exception {
        AppTestSupport.logIn(AppTestSupport.newUser(PWD), PWD);
        String first = AppTestSupport.server().saveFile("atlas1-" + System.nanoTime() + ".png", "image/png", AppTestSupport.PNG);
        String second = AppTestSupport.server().saveFile("atlas2-" + System.nanoTime() + ".png", "image/png", AppTestSupport.PNG);
        long topic = topic(0, null, false, question(5, "", new ContentInfo[]{textItem("看图回答"), image(first), image(second)}));
        AppTestSupport.logIn(AppTestSupport.newUser(PWD), PWD);
        AnswerActivity answer = openPublic(topic);

        ViewGroup body = (ViewGroup) page(answer, 0).findViewById(R.id.bodyLy);
        body.getChildAt(2).findViewById(R.id.photo).performClick();
        Intent intent = AppTestSupport.nextStarted(answer);
        assertEquals(AtlasShowActivity.class.getName(), intent.getComponent().getClassName());
        AtlasShowActivity atlas = AppTestSupport.launch(intent);
        ViewPager pager = (ViewPager) atlas.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", AppTestSupport.text(atlas, R.id.nav));
        pager.setCurrentItem(0);
        idle();
        assertEquals("1/2", AppTestSupport.text(atlas, R.id.nav));
    }

    /**
     * Photo route without the cropper: the test writes a 300x200 picture at the path the crop
     * intent asks for and returns it as photo_path at once.
     */
    @Test
    public void aTextTagOnTheAnswerPhotoIsWrittenInItsEditorAndSubmitted() throws Exception {
        AppTestSupport.logIn(AppTestSupport.newUser(PWD), PWD);
        long essay = question(5, "");
        long topic = topic(0, null, false, essay);
        User viewer = AppTestSupport.newUser(PWD);
        AppTestSupport.logIn(viewer, PWD);
        AnswerActivity answer = openPublic(topic);

        page(answer, 0).findViewById(R.id.photoBtn).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(answer).getNextStartedActivityForResult();
        File photo = picture(new File(crop.intent.getStringExtra("path")), 300, 200);
        shadowOf(answer).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
        final ViewGroup answerLy = (ViewGroup) page(answer, 0).findViewById(R.id.answerLy);
        waitForChildren(answerLy, 1);
        final PictureTagLayout tags = (PictureTagLayout) answerLy.getChildAt(0);
        // The tag layout gets the photo as a BitmapDrawable background only after the upload, so
        // the test polls before tapping.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags.getBackground() instanceof BitmapDrawable;    // the uploaded photo is shown
            }
        });

        // A tap at (30, 30) inside the photo, followed by 300 ms of looper time, brings up the
        // marker choice dialog.
        float[] spot = {30, 30};
        tags.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, spot[0], spot[1], 0));
        tags.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, spot[0], spot[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog kinds = ShadowDialog.getLatestDialog();
        assertTrue(kinds instanceof MarkerChoiceDialog);
        GridView grid = (GridView) kinds.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);                 // 文字
        // Choosing the text kind starts the tag text editor for a result; the text typed there
        // comes back as one tag on the photo.
        ShadowActivity.IntentForResult edit = shadowOf(answer).getNextStartedActivityForResult();
        PictureTagTextEditActivity editor = AppTestSupport.launch(edit.intent);
        assertEquals("标签内容", AppTestSupport.text(editor, R.id.title));
        ((EditText) editor.findViewById(R.id.textEditText)).setText("叶脉");
        editor.findViewById(R.id.btn_right).performClick();
        AppTestSupport.returnResult(answer, edit.intent, editor);
        assertEquals(1, tags.getChildCount());

        // Submitting this public topic leads straight to the success toast. The first item of the
        // saved explanation is the image, with the text tag in its labels.
        answer.findViewById(R.id.btn_right).performClick();
        waitForToast("提交成功");
        JsonObject image = record("answers", viewer.uid, topic, essay).getAsJsonArray("explanation").get(0).getAsJsonObject();
        JsonObject label = image.getAsJsonArray("labels").get(0).getAsJsonObject();
        assertEquals("TEXT", label.get("type").getAsString());
        assertEquals("叶脉", label.get("text").getAsString());
    }

    /**
     * Launched directly with the extras of an editable tag editor; confirming with no text shows
     * the hint toast and keeps the screen open.
     */
    @Test
    public void anEmptyTagTextIsRefusedWithTheFieldsHint() {
        Intent intent = new Intent(app(), PictureTagTextEditActivity.class);
        intent.putExtra("title", "标签内容");
        intent.putExtra("can_edit", true);
        PictureTagTextEditActivity editor = AppTestSupport.launch(intent);
        editor.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入标签内容", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    // ---------- helpers ----------

    /** Types the password on the encrypted page of the question tab and opens what it starts. */
    private static <T extends Activity> T enter(String password, Class<T> screen) {
        // Opens the main tabs, finds the question tab by its tag and the password page among its
        // child fragments, types the password and presses OK. The started screen must be of the
        // expected class before it is launched. If no EncryptEnterFragment is found, enter stays
        // null and the lookup of its view throws.
        MainTabActivity main = AppTestSupport.launch(MainTabActivity.class);
        QuestionMainFragment tab = (QuestionMainFragment) main.getSupportFragmentManager()
                .findFragmentByTag(QuestionMainFragment.FRAGMENT_TAG);
        EncryptEnterFragment enter = null;
        // When several fragments match, the last one found is used.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof EncryptEnterFragment) {
                enter = (EncryptEnterFragment) f;
            }
        }
        ((EditText) enter.getView().findViewById(R.id.edit_pwd)).setText(password);
        enter.getView().findViewById(R.id.okBtn).performClick();
        Intent intent = AppTestSupport.waitForStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return AppTestSupport.launch(intent);
    }

    /** Opens a public topic as PublicListFragment's answer action does: the topic into AppContext, then the Intent. */
    private static AnswerActivity openPublic(long topicId) throws Exception {
        // The topic is fetched through the API and put into AppContext before launching, because
        // the Intent carries no topic.
        TopicDetailRequest request = new TopicDetailRequest();
        request.setId(topicId);
        ServiceResponse<TopicInfo> topic = DefaultApiService.getDefaultApiService().topicDetail(request);
        app().setTopicInfo(topic.getData());
        return AppTestSupport.launch(new Intent(app(), AnswerActivity.class));
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates; for example, a 200x80 view at (100, 400)
        // gives (200, 440).
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private static void touch(Activity activity, int action, float[] at) {
        // Down time, event time and meta state are 0, and the event goes straight to the
        // activity's onTouchEvent, not through the view tree.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0));
    }

    private static void waitForChildren(final ViewGroup group, final int count) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so an extra child also keeps this waiting until
                // waitFor's 15 s limit.
                return group.getChildCount() == count;
            }
        });
    }

    /** One content of the answer the app keeps for the question. */
    private static JsonObject savedContent(long qid, int index) {
        // Reads the explanation JSON the app keeps locally for the question, not the server's
        // copy.
        String json = app().getWarehouseForAnswer(qid).getExplanation();
        return new JsonParser().parse(json).getAsJsonArray().get(index).getAsJsonObject();
    }

    /** The bytes the stand-in keeps behind an uploaded file's URL. */
    private static byte[] uploaded(String url) {
        synchronized (AppTestSupport.server().store()) {
            // Files are keyed by the last path segment of their URL; the lookup runs under the
            // store lock, like every other read of the store here.
            return AppTestSupport.server().store().files.get(url.substring(url.lastIndexOf('/') + 1)).data;
        }
    }

    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    private static File picture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // A blank ARGB bitmap of the given size, written as PNG; PNG ignores the quality value of
        // 100.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static ContentInfo image(String url) {
        ContentInfo content = new ContentInfo();
        content.setType("IMAGE");
        content.setUrl(url);
        return content;
    }

    /** Follows the photo button: the cropper gets a picture from the gallery and crops it. */
    private static String cropPhoto(AnswerActivity answer) throws Exception {
        // Gallery route: the cropper starts ACTION_GET_CONTENT, and the test answers with a file
        // Uri to a 240x160 PNG it wrote under external storage. After the crop it checks the
        // result path is the one asked for and not empty, then returns it to the answer screen.
        ShadowActivity.IntentForResult crop = shadowOf(answer).getNextStartedActivityForResult();
        assertEquals(CropperPhotoActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropperPhotoActivity cropper = AppTestSupport.launch(crop.intent);
        ShadowActivity.IntentForResult gallery = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/p" + System.nanoTime() + ".png"), 240, 160);
        shadowOf(cropper).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        cropper.findViewById(R.id.Button_crop).performClick();
        String path = shadowOf(cropper).getResultIntent().getStringExtra("photo_path");
        assertEquals(crop.intent.getStringExtra("path"), path);
        assertTrue(new File(path).length() > 0);
        AppTestSupport.returnResult(answer, crop.intent, cropper);
        return path;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    private static View page(FragmentActivity answer, int position) {
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>; a
        // page the pager has not created yet is not found.
        return answer.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static View option(FragmentActivity answer, int position, int index) {
        // Options sit in optionLy in label order, so index 0 is A.
        return ((ViewGroup) page(answer, position).findViewById(R.id.optionLy)).getChildAt(index);
    }

    private static void turnTo(AnswerActivity answer, int position) {
        ((ViewPager) answer.findViewById(R.id.pager)).setCurrentItem(position);
        // Runs the page change and whatever it queues on the main looper.
        idle();
    }

    private static void waitForAnswer(User user, final long topic, final long qid) {
        final long uid = user.uid;
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return record("answers", uid, topic, qid) != null;
            }
        });
    }

    /** A record of the stand-in's table for the user and topic (and question, unless -1), as JSON. */
    private static JsonObject record(String table, long uid, long topic, long qid) {
        synchronized (AppTestSupport.server().store()) {
            // Rows are turned into JSON with the server's own Gson, so the field names match what
            // it stores. The lock keeps server threads from changing the table during the read.
            // The first row whose uid and topicId match, and whose qid matches unless qid is -1,
            // is returned; otherwise null.
            String json = AppTestSupport.server().gson().toJson(AppTestSupport.server().store().table(table).values());
            for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("uid").getAsLong() == uid && o.get("topicId").getAsLong() == topic
                        && (qid == -1 || o.get("qid").getAsLong() == qid)) {
                    return o;
                }
            }
        }
        return null;
    }

    /** The logged-in asker saves a question worth 5 with the given option labels (right ones listed). */
    private static long question(int type, String right, String... labels) {
        // The body is one text item made unique with nanoTime.
        return question(type, right, new ContentInfo[]{textItem("题目 " + System.nanoTime())}, labels);
    }

    private static long question(int type, String right, ContentInfo[] body, String... labels) {
        SaveQuestionInfo info = new SaveQuestionInfo();
        info.setType(type);
        info.setScore(5f);
        info.setBody(body);
        // Every question gets the same explanation text, which the study-mode test looks for.
        info.setExplanation(new ContentInfo[]{textItem("选A的理由")});
        List<QuestionOptionInfo> options = new ArrayList<QuestionOptionInfo>();
        for (String label : labels) {
            // An option is right if its label occurs in right; for example, right "AC" with labels
            // A, B, C marks A and C. With no labels the question has no options.
            options.add(new QuestionOptionInfo(label, "选项" + label, right.contains(label)));
        }
        info.setOptions(options.toArray(new QuestionOptionInfo[0]));
        SaveQuestionRequest request = new SaveQuestionRequest();
        request.setData(info);
        ServiceResponse<Long> id = DefaultApiService.getDefaultApiService().saveQuestion(request);
        // Code 0 means the question was saved, and the new id is returned.
        assertEquals(Integer.valueOf(0), id.getCode());
        return id.getData();
    }
}
