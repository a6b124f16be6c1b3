/*
 * Holds app-wide constants and small lookup helpers: database name and version, storage paths,
 * category and question-type codes, and limits. Nested classes group string keys for push types,
 * broadcast actions, content types, answer results and map keys. Loading the class creates the
 * photo and voice temp directories under external storage as a side effect. Methods that take a
 * Context read server settings and localized category titles from string resources. The
 * code-to-label methods map integer codes to fixed Chinese labels.
 */
package com.pelvelix.util;

import android.content.Context;
import android.os.Environment;

import com.pelvelix.dddd.R;
import com.pelvelix.model.QuestionType;
import com.mivevan.pelvelix.api.infos.CatalogInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppConfig {

    public final static String DB_NAME = "pelvelix.db";
    public final static int DB_VERSION = 9;


    /**
     * Resolved once, when the class is initialised, from the external storage root. Every temp
     * path below is built from it, so all of them nest under this folder.
     */
    public final static String PROJECT_ROOT_DIR = Environment
            .getExternalStorageDirectory() + "/pelvelix";
    public final static String PROJECT_TEMP_DIR = PROJECT_ROOT_DIR + "/temp";
    public final static String QUESTION_PHOTOT_TEMP_DIR = PROJECT_TEMP_DIR + "/q_photo";
    public final static String QUESTION_VOICE_TEMP_DIR = PROJECT_TEMP_DIR + "/q_voice";
    /**
     * These category codes also serve as the ids of the CatalogInfo entries built in
     * getCategoryList, where they are widened to long.
     */
    public static final int CATEGORY_ENCRYPT = 1;// 私密
    public static final int CATEGORY_REWARD = 2;// 悬赏
    public static final int CATEGORY_PUBLIC = 0;// 公开
    public static final int MAX_OPTIONS = 6;
    public static final int MAX_PASSWORD = 14;
    public static final int MIN_PASSWORD = 6;
    public static final int PAGE_SIZE = 10;

    public static final int MAX_PHOTO_SIZE = 1000;

    /**
     * Each of these four getters reads a string resource, so the value comes from the app's
     * resources rather than from code, and each call needs a live Context.
     */
    public static String getServiceUrl(Context context) {
        return context.getResources().getString(R.string.serviceUrl);
    }

    public static String getClientID(Context context) {
        return context.getResources().getString(R.string.clientID);
    }

    public static String getClientSecret(Context context) {
        return context.getResources().getString(R.string.clientSecret);
    }

    public static String getPlatCode(Context context) {
        return context.getResources().getString(R.string.platCode);
    }

    /**
     * Maps 0 to the male label and 1 to the female label. Null and every other value give an empty
     * string, so callers can display the result directly.
     */
    public static String getSex(Integer param) {
        if (param == null) {
            return "";
        }
        if (param == 0) {
            return "男";
        } else if (param == 1) {
            return "女";
        } else {
            return "";
        }
    }

    static{
        // Runs once on first class load. The path fields above come earlier in textual order, so
        // they are already set here. mkdirs also creates any missing parent folders. Any exception
        // is printed and swallowed, so class loading continues even if the folders cannot be made.
        try {
            File qPhotoFile = new File(QUESTION_PHOTOT_TEMP_DIR);
            if(!qPhotoFile.exists()){
                qPhotoFile.mkdirs();
            }
            File qVoiceFile = new File(QUESTION_VOICE_TEMP_DIR);
            if(!qVoiceFile.exists()){
                qVoiceFile.mkdirs();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh list on every call, in the order encrypt (id 1), reward (id 2), public (id
     * 0). Each id is the int code widened to long by adding 0L, and each title comes from a string
     * resource.
     */
    public static List<CatalogInfo> getCategoryList(Context context) {
        List<CatalogInfo> options1Items = new ArrayList<CatalogInfo>();

        CatalogInfo encryptInfo = new CatalogInfo();
        encryptInfo.setId(AppConfig.CATEGORY_ENCRYPT + 0L);
        encryptInfo.setTitle(context.getResources().getString(R.string.tab_encryption));
        options1Items.add(encryptInfo);

        CatalogInfo rewardInfo = new CatalogInfo();
        rewardInfo.setId(AppConfig.CATEGORY_REWARD + 0L);
        rewardInfo.setTitle(context.getResources().getString(R.string.tab_reward));
        options1Items.add(rewardInfo);

        CatalogInfo publicInfo = new CatalogInfo();
        publicInfo.setId(AppConfig.CATEGORY_PUBLIC + 0L);
        publicInfo.setTitle(context.getResources().getString(R.string.tab_public));
        options1Items.add(publicInfo);
        return options1Items;
    }

    /**
     * Returns a new list in which each entry's typeId equals its position, 0 through 5, and each
     * carries a fixed Chinese name.
     */
    public static List<QuestionType> getQuestionType(Context context) {
        List<QuestionType> list = new ArrayList<QuestionType>();
        QuestionType sChoice = new QuestionType();
        sChoice.setTypeId(0);
        sChoice.setTypeName("单选题");
        list.add(sChoice);

        QuestionType mChoice = new QuestionType();
        mChoice.setTypeId(1);
        mChoice.setTypeName("多选题");
        list.add(mChoice);

        QuestionType judge = new QuestionType();
        judge.setTypeId(2);
        judge.setTypeName("判断题");
        list.add(judge);

        QuestionType uncertain = new QuestionType();
        uncertain.setTypeId(3);
        uncertain.setTypeName("不定项");
        list.add(uncertain);

        QuestionType fill = new QuestionType();
        fill.setTypeId(4);
        fill.setTypeName("填空题");
        list.add(fill);

        QuestionType shortAnswer = new QuestionType();
        shortAnswer.setTypeId(5);
        shortAnswer.setTypeName("简答题");
        list.add(shortAnswer);

        QuestionType joinAnswer = new QuestionType();
        joinAnswer.setTypeId(6);
        joinAnswer.setTypeName("套题");
        return list;
    }

    public static class MessagePushType {

        public static final String Asked = "1";
        public static final String Accept = "2";
        public static final String Answered = "3";
        public static final String System = "4";

    }

    /**
     * Action strings for broadcasts between screens. A sender and its receiver must use the same
     * constant for the action to match.
     */
    public static class BroadCastAction {
        public static final String ANSWERED_RECEIVER = "answered_ok";
        public static final String PUSH_QUESTION_OK_RECEIVER = "push_question_ok_receiver";
        public static final String MESSAGE_NEW_RECEIVER = "message_new";
        public static final String GIVE_INTEGRAL_RECEIVER = "give_integral_receiver";
        public static final String UPDATE_COURSE_RECEIVER = "update_course_receiver";
        public static final String MY_ANSWER_COURSE_CHANGE_RECEIVER = "my_answer_course_change_receiver";
    }

    public static class LogCons {
        public static final boolean PRINT = true;
    }

    public static class BannerType {
        public static final String LAUNCHER = "launch";
        public static final String ADAVERT = "index-banner";
    }

    /**
     * QuestinBodyFactory compares these values with ContentInfo.getType() to choose how a content
     * block is rendered. The match uses equals, so it is exact and case-sensitive.
     */
    public static class ContentType {
        public static final String TEXT = "TEXT";
        public static final String IMAGE = "IMAGE";
        public static final String VOICE = "VOICE";
        public static final String VIDEO = "VIDEO";
        public static final String HTML = "HTML";
        public static final String LINK = "LINK";
        public static final String FALSH = "FALSH";
    }

    /**
     * Answer status codes. getAnswerResult and the answered option views in QuestinBodyFactory
     * branch on these values.
     */
    public static class AnswerStatResult {
        public final static int Not_Answer = 0;
        public static final int Right_Answer = 1;
        public static final int Error_Answer = 2;
        public static final int Answered = 3;
    }

    public static class FieldCons {
        public static final String SHOW_NO_UPGRADE_DIALOG = "show_no_upgrade_dialog";
    }


    public static class MAP_KEY {
        public static final String TOPICINFO = "topicInfo";
        public static final String ANSWERREQUEST = "answerRequest";
        public static final String MY_QUESTION_ID = "my_question_id";
        public static final String MY_TOPIC_ID = "my_topic_id";
    }

    public static class BROADCAST {
        public static final String COURSE_CHANGE = "course_change";
    }

    /**
     * Turns an answer status code into a display label. Not_Answer, Right_Answer and Error_Answer
     * each get their own word, while Answered, null and any unknown code all yield the default
     * dash.
     */
    public static String getAnswerResult(Integer result) {
        String answerResult = "-";
        if (result != null) {
            switch (result) {
                case AnswerStatResult.Not_Answer:
                    answerResult = "未做";
                    break;
                case AnswerStatResult.Right_Answer:
                    answerResult = "正确";
                    break;
                case AnswerStatResult.Error_Answer:
                    answerResult = "错误";
                    break;
                case AnswerStatResult.Answered:
                    answerResult = "-";
                    break;
                default:
                    break;
            }
        }
        return answerResult;
    }


    /**
     * 问题动作类型
     */
    public static class ActionType {


        public static final String RE_PUBLISH = "re_publish";
        public static final String ANSWER = "answer";
        public static final String RE_ANSWER = "answer";

        public static final String ANSWER_ACCEPT = "answer_accept";
        public static final String ANSWER_REFUSE = "answer_refuse";

        public static final String UPDATE_COURSE = "update_course";

        public static final String TRACE_ANSWER = "trace_answer";
        public static final String TRACE_ASK = "trace_ask";

        public static final String ANSWER_EVALUATE = "answer_evaluate";
        public static final String SHARE = "share";
        public static final String ATTENTION = "attention";
        public static final String SHOW_ANSWER_DETAIL = "show_answer_detail";

        public static final String SHOW_ANSWER_SCORE = "show_answer_score";
        public static final String SHOW_ANSWER_STAT = "show_answer_stat";

        public static final String OPEN_ANSWER = "open_answer";

        public static final String ENCRYPT_UPDATE = "encrypt_update";

    }
}
