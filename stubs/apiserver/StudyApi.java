// Stand-in for the app's REST API server, study side: courses, questions, topics (public, encrypted,
// reward), answers and their scores, replies, follows (marks), answer statistics, ads and uploads.
// Parameter names are those DefaultApiService.buildParams makes from the request models; data fields
// are the bean property names of the app's api.infos models. Every answer is computed from what was
// stored.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StudyApi {
    /** Topic types (AppConfig.CATEGORY_*). */
    static final int PUBLIC = 0;
    static final int ENCRYPT = 1;
    static final int REWARD = 2;
    /** Answer results (AppConfig.AnswerStatResult). */
    static final int NOT_ANSWER = 0;
    static final int RIGHT = 1;
    static final int WRONG = 2;
    static final int ANSWERED = 3;
    /** Codes the app reads: follow exists, reward full, reward answer decided, points too low. */
    static final int MARK_EXISTS = 600003;
    static final int REWARD_FULL = 120003;
    static final int REWARD_DECIDED = 120004;
    static final int REWARD_POINTS = 140002;
    /** Question type names, indexed by type id (AppConfig.getQuestionType). */
    static final String[] TYPE_NAMES = {"单选题", "多选题", "判断题", "不定项", "填空题", "简答题", "套题"};

    static class Course {
        long id;
        Long uid; // null: a default course
        int type;
        String title;
    }

    static class Question {
        long id;
        long uid;
        Long course;
        Integer type;
        JsonArray body;
        Float score;
        JsonArray explanation;
        JsonArray options;
        boolean publiced;
    }

    static class Topic {
        long id;
        long uid;
        int type;
        String title;
        Long courseId;
        String password;
        int reward;
        int maxRewardNumber;
        boolean showAnswer;
        List<Long> questions = new ArrayList<>();
        Date createTime = new Date();
    }

    static class Answer {
        long id;
        long uid;
        long topicId;
        long qid;
        String answer;
        JsonArray explanation;
        int result;
        Integer score;
        Boolean adopted;
        Date answerTime = new Date();
    }

    static class Reply {
        long id;
        long answerId;
        Long parent;
        long uid;
        JsonArray content;
        Date createTime = new Date();
    }

    static class Mark {
        long id;
        long uid;
        long topicId;
    }

    /** A user's own course for someone's topic (/api/topic/tag/add). */
    static class Tag {
        long id;
        long uid;
        long topicId;
        long courseId;
    }

    static class Submit {
        long id;
        long uid;
        long topicId;
        int score;
    }

    static class Ad {
        long id;
        String positionCode;
        String title;
        String content;
        String path; // served path; answers prefix baseUrl()
        String link; // served path opened on a tap, or null
    }

    static void register(final ApiServer server) {
        final Store store = server.store();
        seed(server);

        // ---------- courses ----------
        server.route("/api/course/default/list", call -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Course c : store.<Course>table("courses").values()) {
                if (c.uid == null) {
                    out.add(courseInfo(c));
                }
            }
            return out;
        });

        server.route("/api/course/list", call -> myCourses(store, call.requireUser(), call.intParam("type")));

        server.route("/api/course/add", call -> {
            User me = call.requireUser();
            String title = call.require("title").trim();
            int type = call.intParam("type", PUBLIC);
            for (Course c : store.<Course>table("courses").values()) {
                if (title.equals(c.title) && c.type == type && (c.uid == null || c.uid == me.uid)) {
                    throw new ApiError(1, "课程已存在");
                }
            }
            Course c = new Course();
            c.id = store.nextId("course");
            c.uid = me.uid;
            c.type = type;
            c.title = title;
            store.table("courses").put(c.id, c);
            return myCourses(store, me, type);
        });

        // ---------- questions ----------
        server.route("/api/question/save", call -> {
            User me = call.requireUser();
            JsonObject data = call.jsonParam("data", JsonObject.class);
            if (data == null) {
                throw new ApiError(1, "Missing parameter data");
            }
            Question q = new Question();
            q.id = store.nextId("question");
            q.uid = me.uid;
            q.course = longOf(data.get("course"));
            Long type = longOf(data.get("type"));
            q.type = type == null ? 0 : type.intValue();
            q.body = contents(store, data.get("body"));
            q.explanation = contents(store, data.get("explanation"));
            JsonElement score = data.get("score");
            q.score = score == null || score.isJsonNull() ? null : score.getAsFloat();
            q.options = new JsonArray();
            JsonElement options = data.get("options");
            if (options != null && options.isJsonArray()) {
                for (JsonElement e : options.getAsJsonArray()) {
                    if (!e.isJsonObject()) {
                        continue;
                    }
                    JsonObject o = e.getAsJsonObject();
                    JsonObject opt = new JsonObject();
                    opt.addProperty("id", store.nextId("option"));
                    opt.addProperty("label", o.has("label") && !o.get("label").isJsonNull() ? o.get("label").getAsString() : "");
                    opt.add("content", contents(store, o.get("content")));
                    opt.addProperty("currect", o.has("currect") && !o.get("currect").isJsonNull() && o.get("currect").getAsBoolean());
                    q.options.add(opt);
                }
            }
            store.table("questions").put(q.id, q);
            return q.id;
        });

        server.route("/api/question/list", call -> {
            User me = call.requireUser();
            Long course = call.longParam("course");
            Integer type = call.intParam("type");
            Boolean publiced = call.boolParam("publiced");
            List<Object> all = new ArrayList<>();
            for (Question q : reversed(store.<Question>table("questions").values())) {
                if (q.uid != me.uid
                        || (course != null && course > 0 && !course.equals(q.course))
                        || (type != null && type >= 0 && !type.equals(q.type))
                        || (publiced != null && publiced != q.publiced)) {
                    continue;
                }
                all.add(questionInfo(store, q, null));
            }
            return page(all, call);
        });

        // ---------- topics ----------
        server.route("/api/topic/save", call -> {
            User me = call.requireUser();
            Topic t = new Topic();
            t.uid = me.uid;
            t.type = call.intParam("type", PUBLIC);
            t.title = call.param("title");
            long courseId = call.longParam("courseId", 0);
            t.courseId = courseId > 0 ? courseId : null;
            t.password = call.param("password");
            t.reward = call.intParam("reward", 0);
            t.maxRewardNumber = call.intParam("maxRewardNumber", 0);
            t.showAnswer = Boolean.TRUE.equals(call.boolParam("showAnswer"));
            Map<Long, Question> questions = store.table("questions");
            for (Long qid : call.longParams("questions")) {
                Question q = questions.get(qid);
                if (q == null || q.uid != me.uid) {
                    throw new ApiError(1, "题目不存在");
                }
                t.questions.add(qid);
            }
            if (t.questions.isEmpty()) {
                throw new ApiError(1, "没有题目");
            }
            if (t.type == ENCRYPT && (t.password == null || t.password.isEmpty())) {
                throw new ApiError(1, "请设置口令");
            }
            if (t.type == REWARD) {
                if (t.reward <= 0 || t.maxRewardNumber <= 0) {
                    throw new ApiError(1, "请设置悬赏");
                }
                int cost = t.reward * t.maxRewardNumber;
                if (me.integral < cost) {
                    throw new ApiError(REWARD_POINTS, "积分不足");
                }
                store.addPoints(me, -cost, "发布悬赏");
            }
            t.id = store.nextId("topic");
            for (Long qid : t.questions) {
                Question q = questions.get(qid);
                q.publiced = true;
                if (q.course == null) {
                    q.course = t.courseId;
                }
            }
            store.table("topics").put(t.id, t);
            return t.id;
        });

        server.route("/api/topic/edit", call -> {
            Topic t = myTopic(store, call.requireUser(), call.longParam("id"));
            // the app sends either a new password or a new showAnswer
            if (call.has("password")) {
                t.password = call.param("password");
            }
            if (call.boolParam("showAnswer") != null) {
                t.showAnswer = call.boolParam("showAnswer");
            }
            return null;
        });

        server.route("/api/topic/detail", call -> topicInfo(store, topic(store, call.longParam("id")), call.requireUser()));

        server.route("/api/topic/list", call -> {
            User me = call.requireUser();
            String password = call.param("password");
            List<Object> all = new ArrayList<>();
            for (Topic t : reversed(store.<Topic>table("topics").values())) {
                boolean locked = t.type == ENCRYPT || (password != null && !password.isEmpty());
                if (locked && (password == null || !password.equals(t.password))) {
                    continue;
                }
                if (matches(store, t, me, call.intParam("type"), call)) {
                    all.add(topicInfo(store, t, me));
                }
            }
            return page(all, call);
        });

        server.route("/api/my/topic/list", call -> {
            User me = call.requireUser();
            List<Object> all = new ArrayList<>();
            for (Topic t : reversed(store.<Topic>table("topics").values())) {
                if (t.uid == me.uid && matches(store, t, me, call.intParam("type"), call)) {
                    all.add(topicInfo(store, t, me));
                }
            }
            return page(all, call);
        });

        server.route("/api/my/answer/list", call -> {
            User me = call.requireUser();
            // topics in the order of the user's latest answer, newest first
            Set<Long> ids = new LinkedHashSet<>();
            for (Answer a : reversed(store.<Answer>table("answers").values())) {
                if (a.uid == me.uid && a.result != NOT_ANSWER) {
                    ids.add(a.topicId);
                }
            }
            List<Object> all = new ArrayList<>();
            for (Long id : ids) {
                Topic t = store.<Topic>table("topics").get(id);
                if (t != null && matches(store, t, me, call.intParam("type"), call)) {
                    all.add(topicInfo(store, t, me));
                }
            }
            return page(all, call);
        });

        server.route("/api/topic/tag/add", call -> {
            User me = call.requireUser();
            Topic t = topic(store, call.longParam("topicId"));
            Course c = store.<Course>table("courses").get(call.longParam("courseId"));
            if (c == null) {
                throw new ApiError(1, "课程不存在");
            }
            if (t.uid == me.uid) {
                t.courseId = c.id;
                return null;
            }
            Tag tag = tagOf(store, me.uid, t.id);
            if (tag == null) {
                tag = new Tag();
                tag.id = store.nextId("tag");
                tag.uid = me.uid;
                tag.topicId = t.id;
                store.table("tags").put(tag.id, tag);
            }
            tag.courseId = c.id;
            return null;
        });

        // ---------- answers ----------
        server.route("/api/question/answer/save", call -> {
            User me = call.requireUser();
            Topic t = topic(store, call.longParam("topicId"));
            Long qid = call.longParam("qid");
            if (qid == null || !t.questions.contains(qid)) {
                throw new ApiError(1, "题目不存在");
            }
            Question q = store.<Question>table("questions").get(qid);
            Answer a = answerOf(store, me.uid, t.id, qid);
            if (t.type == REWARD) {
                if (t.uid == me.uid) {
                    throw new ApiError(1, "不能回答自己的悬赏");
                }
                if (a != null && a.adopted != null) {
                    throw new ApiError(REWARD_DECIDED, "答案已被处理");
                }
                if (a == null && adoptedCount(store, t) >= t.maxRewardNumber) {
                    throw new ApiError(REWARD_FULL, "悬赏已满");
                }
            }
            if (a == null) {
                a = new Answer();
                a.id = store.nextId("answer");
                a.uid = me.uid;
                a.topicId = t.id;
                a.qid = qid;
            }
            a.answer = sortChars(call.param("answer"));
            a.explanation = contents(store, parseJson(call.param("explanation")));
            a.result = judge(q, a);
            a.answerTime = new Date();
            // re-saved answers move to the end (the newest)
            Map<Long, Answer> answers = store.table("answers");
            answers.remove(a.id);
            answers.put(a.id, a);
            return null;
        });

        server.route("/api/topic/answer/submit", call -> {
            User me = call.requireUser();
            Topic t = topic(store, call.longParam("topicId"));
            Map<Long, Question> questions = store.table("questions");
            int score = 0;
            for (Long qid : t.questions) {
                Answer a = answerOf(store, me.uid, t.id, qid);
                if (a != null && a.result == RIGHT) {
                    Question q = questions.get(qid);
                    score += q.score == null ? 0 : Math.round(q.score);
                }
            }
            Submit s = null;
            for (Submit x : store.<Submit>table("submits").values()) {
                if (x.uid == me.uid && x.topicId == t.id) {
                    s = x;
                }
            }
            if (s == null) {
                s = new Submit();
                s.id = store.nextId("submit");
                s.uid = me.uid;
                s.topicId = t.id;
                store.table("submits").put(s.id, s);
            }
            s.score = score;
            return null;
        });

        server.route("/api/topic/answer/list", call -> {
            // the signed-in user's answer to each question of the topic (result 0 where none)
            User me = call.requireUser();
            Topic t = topic(store, call.longParam("topicId"));
            List<Object> out = new ArrayList<>();
            for (Long qid : t.questions) {
                Answer a = answerOf(store, me.uid, t.id, qid);
                if (a == null) {
                    a = new Answer();
                    a.uid = me.uid;
                    a.topicId = t.id;
                    a.qid = qid;
                    a.result = NOT_ANSWER;
                    a.answerTime = null;
                }
                out.add(answerInfo(store, a, me));
            }
            return out;
        });

        server.route("/api/question/answer/list", call -> {
            // excludedUid given: everyone's answers but that user's (-1: all); absent: the user's own
            User me = call.requireUser();
            Topic t = topic(store, call.longParam("topicId"));
            Long qid = call.longParam("qid");
            Long excluded = call.longParam("excludedUid");
            List<Object> all = new ArrayList<>();
            for (Answer a : reversed(store.<Answer>table("answers").values())) {
                if (a.topicId != t.id || (qid != null && a.qid != qid) || a.result == NOT_ANSWER) {
                    continue;
                }
                if (excluded == null ? a.uid != me.uid : a.uid == excluded) {
                    continue;
                }
                all.add(answerInfo(store, a, me));
            }
            return page(all, call);
        });

        server.route("/api/question/answer/evaluate", call -> {
            User me = call.requireUser();
            Answer a = answer(store, call.longParam("answerId"));
            myTopic(store, me, a.topicId);
            int score = call.intParam("score", 0);
            if (score < 1 || score > 5) {
                throw new ApiError(1, "评分须为1到5");
            }
            a.score = score;
            return null;
        });

        server.route("/api/question/answer/adopt", call -> {
            User me = call.requireUser();
            Answer a = answer(store, call.longParam("answerId"));
            Topic t = myTopic(store, me, a.topicId);
            if (a.adopted != null) {
                throw new ApiError(1, "答案已处理");
            }
            boolean result = Boolean.TRUE.equals(call.boolParam("result"));
            if (result && t.type == REWARD) {
                if (adoptedCount(store, t) >= t.maxRewardNumber) {
                    throw new ApiError(REWARD_FULL, "悬赏已满");
                }
                User answerer = store.userById(a.uid);
                if (answerer != null) {
                    store.addPoints(answerer, t.reward, "悬赏被采纳");
                }
            }
            a.adopted = result;
            return null;
        });

        // ---------- replies ----------
        server.route("/api/question/answer/reply", call -> {
            User me = call.requireUser();
            Answer a = answer(store, call.longParam("answerId"));
            Long parent = call.longParam("parent");
            if (parent != null && parent > 0) {
                Reply p = store.<Reply>table("replies").get(parent);
                if (p == null || p.answerId != a.id) {
                    throw new ApiError(1, "回复不存在");
                }
            }
            JsonArray content = contents(store, parseJson(call.param("content"))); // one JSON array (@ParamJson)
            if (content.size() == 0) {
                throw new ApiError(1, "内容为空");
            }
            Reply r = new Reply();
            r.id = store.nextId("reply");
            r.answerId = a.id;
            r.parent = parent != null && parent > 0 ? parent : null;
            r.uid = me.uid;
            r.content = content;
            store.table("replies").put(r.id, r);
            return null;
        });

        server.route("/api/question/answer/reply/list", call -> {
            call.requireUser();
            Answer a = answer(store, call.longParam("answerId"));
            List<Object> top = new ArrayList<>();
            for (Reply r : store.<Reply>table("replies").values()) {
                if (r.answerId == a.id && r.parent == null) {
                    top.add(replyInfo(store, r));
                }
            }
            return page(top, call);
        });

        // ---------- follows ----------
        server.route("/api/topic/mark/save", call -> {
            User me = call.requireUser();
            Topic t = topic(store, call.longParam("topicId"));
            if (markOf(store, me.uid, t.id) != null) {
                throw new ApiError(MARK_EXISTS, "已经关注");
            }
            Mark m = new Mark();
            m.id = store.nextId("mark");
            m.uid = me.uid;
            m.topicId = t.id;
            store.table("marks").put(m.id, m);
            return null;
        });

        server.route("/api/topic/mark/remove", call -> {
            User me = call.requireUser();
            for (Long topicId : call.longParams("topicIds")) {
                Mark m = markOf(store, me.uid, topicId);
                if (m != null) {
                    store.table("marks").remove(m.id);
                }
            }
            return null;
        });

        server.route("/api/topic/mark/list", call -> {
            User me = call.requireUser();
            Integer type = call.intParam("topicType");
            List<Object> all = new ArrayList<>();
            for (Mark m : reversed(store.<Mark>table("marks").values())) {
                Topic t = store.<Topic>table("topics").get(m.topicId);
                if (m.uid == me.uid && t != null && (type == null || type < 0 || t.type == type)) {
                    all.add(topicInfo(store, t, me));
                }
            }
            return page(all, call);
        });

        // ---------- statistics ----------
        server.route("/api/topic/answer/stat", call -> {
            User me = call.requireUser();
            Topic t = myTopic(store, me, call.longParam("topicId"));
            Set<Long> people = participants(store, t);
            List<Object> out = new ArrayList<>();
            for (Long qid : t.questions) {
                Question q = store.<Question>table("questions").get(qid);
                List<Answer> answers = answersOf(store, t.id, qid);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("question", questionInfo(store, q, t));
                m.put("answerTotal", people.size());
                m.put("notAnswerTotal", people.size() - answers.size());
                if (!rightAnswer(q).isEmpty()) {
                    int right = 0;
                    for (Answer a : answers) {
                        if (a.result == RIGHT) {
                            right++;
                        }
                    }
                    m.put("result", Arrays.asList(stat("正确", right), stat("错误", answers.size() - right)));
                }
                if (q.options.size() > 0) {
                    List<Object> options = new ArrayList<>();
                    for (JsonElement e : q.options) {
                        String label = e.getAsJsonObject().get("label").getAsString();
                        int n = 0;
                        for (Answer a : answers) {
                            if (!label.isEmpty() && a.answer != null && a.answer.contains(label)) {
                                n++;
                            }
                        }
                        options.add(stat(label, n));
                    }
                    m.put("option", options);
                }
                out.add(m);
            }
            return out;
        });

        server.route("/api/topic/answer/user", call -> {
            // result 0: took part but left the question; 1/2: right/wrong; 3: answered; answer: chose that option
            User me = call.requireUser();
            Topic t = myTopic(store, me, call.longParam("topicId"));
            long qid = call.longParam("qid", 0);
            Integer result = call.intParam("result");
            String option = call.param("answer");
            List<Answer> answers = answersOf(store, t.id, qid);
            Set<Long> uids = new LinkedHashSet<>();
            if (result != null && result == NOT_ANSWER) {
                uids.addAll(participants(store, t));
                for (Answer a : answers) {
                    uids.remove(a.uid);
                }
            } else {
                for (Answer a : answers) {
                    if ((result == null || result == ANSWERED || a.result == result)
                            && (option == null || option.isEmpty() || (a.answer != null && a.answer.contains(option)))) {
                        uids.add(a.uid);
                    }
                }
            }
            List<Object> out = new ArrayList<>();
            for (Long uid : uids) {
                User u = store.userById(uid);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("uid", uid);
                m.put("name", u == null ? null : u.displayName());
                out.add(m);
            }
            return out;
        });

        // ---------- ads ----------
        server.route("/api/ad/list", call -> {
            List<Object> out = new ArrayList<>();
            for (Ad ad : store.<Ad>table("ads").values()) {
                if (ad.positionCode.equals(call.param("positionCode"))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", ad.id);
                    m.put("title", ad.title);
                    m.put("content", ad.content);
                    m.put("url", server.baseUrl() + ad.path);
                    m.put("linkUrl", ad.link == null ? null : server.baseUrl() + ad.link);
                    out.add(m);
                }
            }
            return out;
        });

        // ---------- uploads ----------
        ApiServer.Handler upload = call -> {
            call.requireUser();
            String ext = call.has("extName") ? call.param("extName").replaceAll("[^A-Za-z0-9]", "") : "bin";
            byte[] data;
            try {
                data = Base64.getMimeDecoder().decode(call.require("data"));
            } catch (IllegalArgumentException e) {
                throw new ApiError(1, "文件数据错误");
            }
            String name = "upload-" + store.nextId("upload") + "-" + store.randomHex(4) + "." + ext;
            return server.saveFile(name, contentType(ext), data);
        };
        server.route("/api/upload/img", upload);
        server.route("/api/upload/file", upload);
    }

    // ---------- seeds ----------

    private static void seed(ApiServer server) {
        Store store = server.store();
        for (String title : new String[]{"语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治"}) {
            Course c = new Course();
            c.id = store.nextId("course");
            c.type = REWARD;
            c.title = title;
            store.table("courses").put(c.id, c);
        }
        // the about page, which UserApi serves at /files/about.html
        addAd(server, "index-banner", "口令答题", "输入老师给的口令进入答题", new Color(0x3F8FD2)).link = "/files/about.html";
    }

    /** Adds an ad to a position, with a plain one-colour picture served at /files/. */
    private static Ad addAd(ApiServer server, String positionCode, String title, String content, Color colour) {
        Store store = server.store();
        Ad ad = new Ad();
        ad.id = store.nextId("ad");
        ad.positionCode = positionCode;
        ad.title = title;
        ad.content = content;
        server.saveFile("ad-" + ad.id + ".png", "image/png", ApiServer.plainPng(320, 120, colour));
        ad.path = "/files/ad-" + ad.id + ".png";
        store.table("ads").put(ad.id, ad);
        return ad;
    }

    // ---------- lookups ----------

    static <T> List<T> reversed(Iterable<T> values) {
        List<T> list = new ArrayList<>();
        for (T v : values) {
            list.add(v);
        }
        Collections.reverse(list);
        return list;
    }

    static Topic topic(Store store, Long id) throws ApiError {
        Topic t = id == null ? null : store.<Topic>table("topics").get(id);
        if (t == null) {
            throw new ApiError(1, "题目不存在");
        }
        return t;
    }

    static Topic myTopic(Store store, User me, Long id) throws ApiError {
        Topic t = topic(store, id);
        if (t.uid != me.uid) {
            throw new ApiError(1, "不是你发布的题目");
        }
        return t;
    }

    static Answer answer(Store store, Long id) throws ApiError {
        Answer a = id == null ? null : store.<Answer>table("answers").get(id);
        if (a == null) {
            throw new ApiError(1, "答案不存在");
        }
        return a;
    }

    static Answer answerOf(Store store, long uid, long topicId, long qid) {
        for (Answer a : store.<Answer>table("answers").values()) {
            if (a.uid == uid && a.topicId == topicId && a.qid == qid) {
                return a;
            }
        }
        return null;
    }

    /** The non-empty answers to one question of a topic. */
    static List<Answer> answersOf(Store store, long topicId, long qid) {
        List<Answer> out = new ArrayList<>();
        for (Answer a : store.<Answer>table("answers").values()) {
            if (a.topicId == topicId && a.qid == qid && a.result != NOT_ANSWER) {
                out.add(a);
            }
        }
        return out;
    }

    /** Users who answered any question of the topic or submitted it. */
    static Set<Long> participants(Store store, Topic t) {
        Set<Long> uids = new LinkedHashSet<>();
        for (Answer a : store.<Answer>table("answers").values()) {
            if (a.topicId == t.id && a.result != NOT_ANSWER) {
                uids.add(a.uid);
            }
        }
        for (Submit s : store.<Submit>table("submits").values()) {
            if (s.topicId == t.id) {
                uids.add(s.uid);
            }
        }
        return uids;
    }

    static int adoptedCount(Store store, Topic t) {
        int n = 0;
        for (Answer a : store.<Answer>table("answers").values()) {
            if (a.topicId == t.id && Boolean.TRUE.equals(a.adopted)) {
                n++;
            }
        }
        return n;
    }

    static Mark markOf(Store store, long uid, long topicId) {
        for (Mark m : store.<Mark>table("marks").values()) {
            if (m.uid == uid && m.topicId == topicId) {
                return m;
            }
        }
        return null;
    }

    static Tag tagOf(Store store, long uid, long topicId) {
        for (Tag t : store.<Tag>table("tags").values()) {
            if (t.uid == uid && t.topicId == topicId) {
                return t;
            }
        }
        return null;
    }

    /** The course a user files a topic under: their own tag, else the topic's course. */
    static Course courseOf(Store store, Topic t, User me) {
        Tag tag = me == null ? null : tagOf(store, me.uid, t.id);
        Long id = tag != null ? Long.valueOf(tag.courseId) : t.courseId;
        return id == null ? null : store.<Course>table("courses").get(id);
    }

    static List<Map<String, Object>> myCourses(Store store, User me, Integer type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Course c : store.<Course>table("courses").values()) {
            if (c.uid != null && c.uid == me.uid && (type == null || type < 0 || c.type == type)) {
                out.add(courseInfo(c));
            }
        }
        return out;
    }

    /** Filters of the topic lists: type, course (by id or same title), question type, keyword. */
    static boolean matches(Store store, Topic t, User me, Integer type, Call call) throws ApiError {
        if (type != null && type >= 0 && t.type != type) {
            return false;
        }
        Long course = call.longParam("course");
        if (course != null && course > 0) {
            Course mine = courseOf(store, t, me);
            Course wanted = store.<Course>table("courses").get(course);
            if (mine == null || (mine.id != course && (wanted == null || !wanted.title.equals(mine.title)))) {
                return false;
            }
        }
        Map<Long, Question> questions = store.table("questions");
        Integer questionType = call.intParam("questionType");
        if (questionType != null && questionType >= 0) {
            boolean any = false;
            for (Long qid : t.questions) {
                any |= questionType.equals(questions.get(qid).type);
            }
            if (!any) {
                return false;
            }
        }
        String keyword = call.param("keyword");
        if (keyword != null && !keyword.trim().isEmpty()) {
            keyword = keyword.trim();
            StringBuilder text = new StringBuilder();
            text.append(t.title).append('\n');
            Course c = courseOf(store, t, me);
            text.append(c == null ? "" : c.title).append('\n');
            User owner = store.userById(t.uid);
            text.append(owner == null ? "" : owner.displayName()).append('\n');
            for (Long qid : t.questions) {
                for (JsonElement e : questions.get(qid).body) {
                    JsonElement s = e.getAsJsonObject().get("text");
                    if ("TEXT".equals(str(e.getAsJsonObject().get("type"))) && s != null && !s.isJsonNull()) {
                        text.append(s.getAsString()).append('\n');
                    }
                }
            }
            if (!text.toString().contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    /** One page of a list as {list, total}: pageIndex counts from 0. */
    static Map<String, Object> page(List<Object> all, Call call) throws ApiError {
        long index = Math.max(0, call.intParam("pageIndex", 0));
        long size = call.intParam("pageSize", 10);
        if (size <= 0) {
            size = 10;
        }
        if (size == Integer.MAX_VALUE) {
            index = 0; // "everything" (the reply lists ask so, with the answer list's page index)
        }
        int from = (int) Math.min(all.size(), index * size);
        int to = (int) Math.min(all.size(), from + size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", new ArrayList<>(all.subList(from, to)));
        m.put("total", all.size());
        return m;
    }

    // ---------- answers: judging ----------

    /** The labels of the right options, sorted ("AC"); empty when the question has none. */
    static String rightAnswer(Question q) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : q.options) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("currect").getAsBoolean()) {
                sb.append(o.get("label").getAsString());
            }
        }
        return sortChars(sb.toString());
    }

    /** Right / wrong against the right options; answered (to be judged by the asker) without them. */
    static int judge(Question q, Answer a) {
        boolean chosen = a.answer != null && !a.answer.isEmpty();
        String right = rightAnswer(q);
        if (chosen && !right.isEmpty()) {
            return right.equals(a.answer) ? RIGHT : WRONG;
        }
        return chosen || a.explanation.size() > 0 ? ANSWERED : NOT_ANSWER;
    }

    static String sortChars(String s) {
        if (s == null || "null".equals(s)) {
            return null;
        }
        char[] c = s.trim().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    // ---------- content ----------

    static JsonElement parseJson(String s) {
        if (s == null || s.trim().isEmpty() || "null".equals(s.trim())) {
            return null;
        }
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return new JsonPrimitive(s);
        }
    }

    /** A ContentInfo[] as stored: objects with type, text, url, labels; each given an id. Plain text becomes TEXT. */
    static JsonArray contents(Store store, JsonElement e) {
        JsonArray out = new JsonArray();
        if (e == null || e.isJsonNull()) {
            return out;
        }
        List<JsonElement> items = new ArrayList<>();
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                items.add(x);
            }
        } else {
            items.add(e);
        }
        for (JsonElement x : items) {
            JsonObject o;
            if (x.isJsonObject()) {
                o = x.getAsJsonObject().deepCopy();
            } else if (x.isJsonPrimitive() && !x.getAsString().trim().isEmpty()) {
                o = new JsonObject();
                o.addProperty("type", "TEXT");
                o.addProperty("text", x.getAsString());
            } else {
                continue;
            }
            if (!o.has("type") || o.get("type").isJsonNull()) {
                o.addProperty("type", "TEXT");
            }
            if ("TEXT".equals(str(o.get("type"))) && str(o.get("text")).trim().isEmpty()) {
                continue;
            }
            if (!o.has("id") || o.get("id").isJsonNull()) {
                o.addProperty("id", store.nextId("content"));
            }
            out.add(o);
        }
        return out;
    }

    static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static Long longOf(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    static String contentType(String ext) {
        String e = ext.toLowerCase();
        if (e.equals("jpg") || e.equals("jpeg")) {
            return "image/jpeg";
        }
        if (e.equals("png") || e.equals("gif")) {
            return "image/" + e;
        }
        if (e.equals("amr")) {
            return "audio/amr";
        }
        return "application/octet-stream";
    }

    // ---------- answers as the app reads them (api.infos) ----------

    static Map<String, Object> courseInfo(Course c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("title", c.title);
        m.put("type", c.type);
        return m;
    }

    static Map<String, Object> stat(String title, int total) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("total", total);
        return m;
    }

    /** QuestionInfo; the course name is the topic's when a topic is given. */
    static Map<String, Object> questionInfo(Store store, Question q, Topic t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", q.id);
        m.put("type", q.type);
        m.put("typeName", q.type != null && q.type >= 0 && q.type < TYPE_NAMES.length ? TYPE_NAMES[q.type] : "");
        m.put("body", q.body);
        m.put("options", q.options);
        boolean emptyOption = q.options.size() > 0;
        for (JsonElement e : q.options) {
            emptyOption &= e.getAsJsonObject().getAsJsonArray("content").size() == 0;
        }
        m.put("emptyOption", emptyOption);
        m.put("explanation", q.explanation);
        m.put("score", q.score == null ? null : Math.round(q.score));
        Long courseId = t != null && t.courseId != null ? t.courseId : q.course;
        Course c = courseId == null ? null : store.<Course>table("courses").get(courseId);
        m.put("courseName", c == null ? null : c.title);
        return m;
    }

    /** TopicInfo as one user sees it (answered, follow mark, own course tag). */
    static Map<String, Object> topicInfo(Store store, Topic t, User me) {
        User owner = store.userById(t.uid);
        Course course = courseOf(store, t, me);
        Set<Long> people = participants(store, t);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("tid", t.id);
        m.put("type", t.type);
        m.put("title", t.title);
        m.put("uid", t.uid);
        m.put("userName", owner == null ? null : owner.displayName());
        m.put("userAvatarUrl", owner == null ? null : owner.avatarUrl);
        m.put("courseName", course == null ? null : course.title);
        m.put("createTime", t.createTime);
        m.put("password", t.password);
        m.put("reward", t.reward);
        m.put("maxRewardNumber", t.maxRewardNumber);
        m.put("showAnswer", t.showAnswer);
        m.put("answerNumber", people.size());
        m.put("answered", me != null && people.contains(me.uid));
        m.put("answerable", t.type != REWARD || adoptedCount(store, t) < t.maxRewardNumber);
        m.put("markResult", me != null && markOf(store, me.uid, t.id) != null ? 1 : -1);
        List<Object> questions = new ArrayList<>();
        for (Long qid : t.questions) {
            questions.add(questionInfo(store, store.<Question>table("questions").get(qid), t));
        }
        m.put("questions", questions);
        return m;
    }

    /** QuestionAnswerInfo. */
    static Map<String, Object> answerInfo(Store store, Answer a, User me) {
        User u = store.userById(a.uid);
        Topic t = store.<Topic>table("topics").get(a.topicId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("uid", a.uid);
        m.put("userName", u == null ? null : u.userName);
        m.put("nickName", u == null ? null : u.nickName);
        m.put("name", u == null ? null : u.name);
        m.put("userAvatarUrl", u == null ? null : u.avatarUrl);
        m.put("answer", a.answer);
        m.put("explanation", a.explanation);
        m.put("answerTime", a.answerTime == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(a.answerTime));
        m.put("result", a.result);
        m.put("score", a.score);
        m.put("adopted", a.adopted);
        m.put("question", questionInfo(store, store.<Question>table("questions").get(a.qid), t));
        return m;
    }

    /** AnswerReplyInfo with its follow-ups nested as children. */
    static Map<String, Object> replyInfo(Store store, Reply r) {
        User u = store.userById(r.uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("answerId", r.answerId);
        m.put("uid", r.uid);
        m.put("userName", u == null ? null : u.userName);
        m.put("nickName", u == null ? null : u.nickName);
        m.put("name", u == null ? null : u.name);
        m.put("userAvatarUrl", u == null ? null : u.avatarUrl);
        m.put("content", r.content);
        m.put("createTime", r.createTime);
        List<Object> children = new ArrayList<>();
        for (Reply c : store.<Reply>table("replies").values()) {
            if (c.parent != null && c.parent == r.id) {
                children.add(replyInfo(store, c));
            }
        }
        m.put("children", children);
        return m;
    }
}
