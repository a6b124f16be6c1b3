/*
 * Declares the client-side contract for the remote API by extending IOAuth2Service with one method
 * per server operation. Every method tagged with @ApiDesc takes a single request model and returns
 * a ServiceResponse. The type argument of that ServiceResponse names the payload: a class from the
 * infos package, a String, Long, Integer or Date, or an array. Methods declared with a raw
 * ServiceResponse name no payload type. The @ApiDesc text pairs a short description with the
 * server path in brackets where one is given, which maps each Java method to its endpoint;
 * generateTrustPassword is the only member without it and turns one password string into another.
 */
package com.mivevan.pelvelix.api.client;

import com.mivevan.pelvelix.api.annotation.ApiDesc;
import com.mivevan.pelvelix.api.client.model.ServiceRequest;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.TuestServiceRequest;
import com.mivevan.pelvelix.api.client.model.common.AdListRequest;
import com.mivevan.pelvelix.api.client.model.common.CheckAdPositionRequest;
import com.mivevan.pelvelix.api.client.model.common.CheckUpdateRequest;
import com.mivevan.pelvelix.api.client.model.common.FeedBackSaveRequestBase;
import com.mivevan.pelvelix.api.client.model.common.GetAboutRequest;
import com.mivevan.pelvelix.api.client.model.common.QueryMessageRequest;
import com.mivevan.pelvelix.api.client.model.common.UploadFileRequest;
import com.mivevan.pelvelix.api.client.model.common.UploadImgRequest;
import com.mivevan.pelvelix.api.client.model.common.UserRankListRequest;
import com.mivevan.pelvelix.api.client.model.gift.QueryGiftRequest;
import com.mivevan.pelvelix.api.client.model.gift.QueryIntegralLogRequest;
import com.mivevan.pelvelix.api.client.model.gift.QueryIntegralRequest;
import com.mivevan.pelvelix.api.client.model.gift.StatisticsIntegralRequest;
import com.mivevan.pelvelix.api.client.model.study.AddAnswerReplyRequest;
import com.mivevan.pelvelix.api.client.model.study.AddCourseRequest;
import com.mivevan.pelvelix.api.client.model.study.AddTagRequest;
import com.mivevan.pelvelix.api.client.model.study.AdoptAnswerRequest;
import com.mivevan.pelvelix.api.client.model.study.AnswerListPageRequest;
import com.mivevan.pelvelix.api.client.model.study.AnswerListRequest;
import com.mivevan.pelvelix.api.client.model.study.AppendLabelRequest;
import com.mivevan.pelvelix.api.client.model.study.ChangeGiftRequest;
import com.mivevan.pelvelix.api.client.model.study.DelCourseRequet;
import com.mivevan.pelvelix.api.client.model.study.EditCourseRequest;
import com.mivevan.pelvelix.api.client.model.study.EditTopicRequest;
import com.mivevan.pelvelix.api.client.model.study.EvaluateAnswerRequest;
import com.mivevan.pelvelix.api.client.model.study.GetAnswerStatRequest;
import com.mivevan.pelvelix.api.client.model.study.GetAnswerUserRequest;
import com.mivevan.pelvelix.api.client.model.study.GetContentsRequest;
import com.mivevan.pelvelix.api.client.model.study.GetLabelsRequest;
import com.mivevan.pelvelix.api.client.model.study.GetMarkResultRequst;
import com.mivevan.pelvelix.api.client.model.study.GiveGiftRequest;
import com.mivevan.pelvelix.api.client.model.study.MarkListRequest;
import com.mivevan.pelvelix.api.client.model.study.QueryAnswerReplyRequest;
import com.mivevan.pelvelix.api.client.model.study.QueryCatalogRequest;
import com.mivevan.pelvelix.api.client.model.study.QueryCourseRequest;
import com.mivevan.pelvelix.api.client.model.study.QueryGiftOrderRequest;
import com.mivevan.pelvelix.api.client.model.study.QuestionListRequest;
import com.mivevan.pelvelix.api.client.model.study.RemoveLabelRequest;
import com.mivevan.pelvelix.api.client.model.study.RemoveMarkRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveAnswerRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveMarkRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveQuestionRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveTopicRequest;
import com.mivevan.pelvelix.api.client.model.study.SubmitTopicRequest;
import com.mivevan.pelvelix.api.client.model.study.TopicDetailRequest;
import com.mivevan.pelvelix.api.client.model.study.TopicListRequest;
import com.mivevan.pelvelix.api.client.model.user.AddRecipientRequest;
import com.mivevan.pelvelix.api.client.model.user.AvatarSaveRequest;
import com.mivevan.pelvelix.api.client.model.user.ChangePasswordRequest;
import com.mivevan.pelvelix.api.client.model.user.DelRecipientRequest;
import com.mivevan.pelvelix.api.client.model.user.DoingCategoryListRequest;
import com.mivevan.pelvelix.api.client.model.user.EditRecipientRequest;
import com.mivevan.pelvelix.api.client.model.user.EditUserRequest;
import com.mivevan.pelvelix.api.client.model.user.GetAvatarRequest;
import com.mivevan.pelvelix.api.client.model.user.GetAvatarsRequest;
import com.mivevan.pelvelix.api.client.model.user.IsBindRequest;
import com.mivevan.pelvelix.api.client.model.user.IsOpenRequest;
import com.mivevan.pelvelix.api.client.model.user.LoginRequest;
import com.mivevan.pelvelix.api.client.model.user.PhoneCodeRequest;
import com.mivevan.pelvelix.api.client.model.user.RecentSaveRequest;
import com.mivevan.pelvelix.api.client.model.user.RegisterRequest;
import com.mivevan.pelvelix.api.client.model.user.ResetRequest;
import com.mivevan.pelvelix.api.client.model.user.ThirdLoginRequest;
import com.mivevan.pelvelix.api.client.model.user.UserBindRequest;
import com.mivevan.pelvelix.api.infos.AdInfo;
import com.mivevan.pelvelix.api.infos.AnswerListInfo;
import com.mivevan.pelvelix.api.infos.AnswerReplyListInfo;
import com.mivevan.pelvelix.api.infos.AnswerSaveResultInfo;
import com.mivevan.pelvelix.api.infos.AnswerStatInfo;
import com.mivevan.pelvelix.api.infos.AnswerUserInfo;
import com.mivevan.pelvelix.api.infos.CatalogInfo;
import com.mivevan.pelvelix.api.infos.ContentInfo;
import com.mivevan.pelvelix.api.infos.CourseInfo;
import com.mivevan.pelvelix.api.infos.DoingCategoryInfo;
import com.mivevan.pelvelix.api.infos.FeedBackInfo;
import com.mivevan.pelvelix.api.infos.IsBindInfo;
import com.mivevan.pelvelix.api.infos.IsOpenInfo;
import com.mivevan.pelvelix.api.infos.LabelInfo;
import com.mivevan.pelvelix.api.infos.MarkResultInfo;
import com.mivevan.pelvelix.api.infos.MessageInfo;
import com.mivevan.pelvelix.api.infos.QueryGiftInfo;
import com.mivevan.pelvelix.api.infos.QueryGiftOrderInfo;
import com.mivevan.pelvelix.api.infos.QueryUserIntegralLogInfo;
import com.mivevan.pelvelix.api.infos.QuestionAnswerInfo;
import com.mivevan.pelvelix.api.infos.QuestionListInfo;
import com.mivevan.pelvelix.api.infos.StatisticsIntegralInfo;
import com.mivevan.pelvelix.api.infos.SysTimeInfo;
import com.mivevan.pelvelix.api.infos.TopicInfo;
import com.mivevan.pelvelix.api.infos.TopicListInfo;
import com.mivevan.pelvelix.api.infos.UserAddressInfo;
import com.mivevan.pelvelix.api.infos.UserAvatersInfo;
import com.mivevan.pelvelix.api.infos.UserInfo;
import com.mivevan.pelvelix.api.infos.UserIntegralInfo;
import com.mivevan.pelvelix.api.infos.UserRankInfo;
import com.mivevan.pelvelix.api.infos.VersionInfo;

import java.util.Date;

/**
 * API服务接口定义
 * 
 */
public interface ApiService extends IOAuth2Service {

    /**
     * Generate trust password.
     *
     * @param password the password
     * @return the string
     */
    String generateTrustPassword(String password);

    /**
     * Takes the base ServiceRequest, which has no endpoint-specific fields, and yields a String
     * payload.
     */
    @ApiDesc("测试接口 [/api/welcome]")
    public ServiceResponse<String> test(ServiceRequest request);

	/**
	 * Yields the same UserInfo payload as login, thirdLogin and me, so one handler for UserInfo
	 * can read all four results.
	 */
	@ApiDesc("用户注册 [/api/user/register]")
	public ServiceResponse<UserInfo> register(RegisterRequest request);

	/**
	 * Declared with a raw ServiceResponse, so no typed payload comes back for the requested code.
	 */
	@ApiDesc("获取手机验证码 [/api/user/phone-code]")
	public ServiceResponse phoneCode(PhoneCodeRequest request);

	@ApiDesc("重置用户登录密码 [/api/user/password/reset]")
	public ServiceResponse reset(ResetRequest request);

	/**
	 * Answers with an IsOpenInfo payload rather than a boolean, so the caller reads the result
	 * from that object's fields.
	 */
	@ApiDesc("检验是否为注册用户 [/api/user/is-open]")
	public ServiceResponse<IsOpenInfo> isOpen(IsOpenRequest request);

	/**
	 * The only bracketed path in this interface that sits outside /api; it still yields UserInfo
	 * rather than a token-specific type.
	 */
	@ApiDesc("用户登录 [/oauth/token]")
	public ServiceResponse<UserInfo> login(LoginRequest request);

	/**
	 * dailySign and dailyShare both take the bare ServiceRequest and return an Integer payload.
	 */
	@ApiDesc("每日签到 [/api/user/daily-sign]")
	public ServiceResponse<Integer> dailySign(ServiceRequest request);

	@ApiDesc("分享记录 [/api/user/daily-share]")
	public ServiceResponse<Integer> dailyShare(ServiceRequest request);

	/**
	 * The request carries no user id field of its own, so the user returned is not chosen by any
	 * parameter declared here.
	 */
	@ApiDesc("获取当前用户信息 [/api/user/me]")
	public ServiceResponse<UserInfo> me(ServiceRequest request);

	/**
	 * edit and changePassword both return a raw ServiceResponse with no typed payload.
	 */
	@ApiDesc("修改用户信息 [/api/user/edit]")
	public ServiceResponse edit(EditUserRequest request);

	@ApiDesc("修改用户信息 [/api/user/password/change]")
	public ServiceResponse changePassword(ChangePasswordRequest request);

	/**
	 * myTopicList, myAnswerList and topicList share TopicListRequest and TopicListInfo. Only the
	 * method, and the /api/my/ or /api/topic/ path behind it, tells them apart.
	 */
	@ApiDesc("获取我的发布 [/api/my/topic/list]")
	public ServiceResponse<TopicListInfo> myTopicList(TopicListRequest request);

	@ApiDesc("获取我的答疑 [/api/my/answer/list]")
	public ServiceResponse<TopicListInfo> myAnswerList(TopicListRequest request);

	/**
	 * Returns a Long payload, while the matching editTopic call returns a raw response.
	 */
	@ApiDesc("发布题目 [/api/topic/save]")
	public ServiceResponse<Long> saveTopic(SaveTopicRequest request);

	@ApiDesc("修改发布 [/api/topic/edit]")
	public ServiceResponse editTopic(EditTopicRequest request);

	@ApiDesc("我的题库 [/api/question/list]")
	public ServiceResponse<QuestionListInfo> questionList(QuestionListRequest request);

	@ApiDesc("获取发布的详情 [/api/topic/detail]")
	public ServiceResponse<TopicInfo> topicDetail(TopicDetailRequest request);

	@ApiDesc("获取发布的题目 [/api/topic/list]")
	public ServiceResponse<TopicListInfo> topicList(TopicListRequest request);

	/**
	 * Takes its own MarkListRequest yet returns the same TopicListInfo as the topic lists, so code
	 * that pages through TopicListInfo can serve marks too.
	 */
	@ApiDesc("获取我的收藏（可分页） [/api/question/mark/list]")
	public ServiceResponse<TopicListInfo> markList(MarkListRequest request);

	@ApiDesc("修改用户心情 [/api/user/recent/save]")
	public ServiceResponse recentSave(RecentSaveRequest request);

	@ApiDesc("作答提交 [/api/topic/answer/submit]")
	public ServiceResponse submitTopic(SubmitTopicRequest request);

	/**
	 * Removing a mark and saving one (saveMark) both return raw responses. Only getMarkResult
	 * gives back data, as one MarkResultInfo per entry in an array.
	 */
	@ApiDesc("取消收藏 [/api/question/mark/remove]")
	public ServiceResponse removeMark(RemoveMarkRequest request);

	@ApiDesc("增加用户题目标签 [/api/question/tag/add]")
	public ServiceResponse addTag(AddTagRequest request);

	/**
	 * Array payload; the request type alone decides which catalog entries are asked for.
	 */
	@ApiDesc("查询科目分类 [/api/catalog/list]")
	public ServiceResponse<CatalogInfo[]> queryCatalog(QueryCatalogRequest request);

	@ApiDesc("取得内容 [/api/content/list]")
	public ServiceResponse<ContentInfo[]> getContents(GetContentsRequest request);

	/**
	 * addCourse, editCourse and delCourse return raw responses. queryCourse is the course call
	 * that yields CourseInfo[]; delCourse takes the type DelCourseRequet.
	 */
	@ApiDesc("增加我的科目 [/api/course/add]")
	public ServiceResponse addCourse(AddCourseRequest request);

	@ApiDesc("修改我的 [/api/course/edit]")
	public ServiceResponse editCourse(EditCourseRequest request);

	@ApiDesc("删除我的科目 [/api/course/del]")
	public ServiceResponse delCourse(DelCourseRequet request);

	@ApiDesc("获得我的科目列表 [/api/course/list]")
	public ServiceResponse<CourseInfo[]> queryCourse(QueryCourseRequest request);

	/**
	 * Takes TuestServiceRequest rather than QueryCourseRequest, the same request type used by
	 * getSysTime and getLaunchImage, and yields the same CourseInfo[] as queryCourse.
	 */
	@ApiDesc("获得默认科目列表 [/api/course/default/list]")
	public ServiceResponse<CourseInfo[]> queryDefCourse(TuestServiceRequest request );

	@ApiDesc("保存题目 [/api/question/save]")
	public ServiceResponse<Long> saveQuestion(SaveQuestionRequest request);

	@ApiDesc("保存收藏 [/api/question/mark/save]")
	public ServiceResponse saveMark(SaveMarkRequest request);

	@ApiDesc("批量获取题目的收藏状态 [/api/question/mark/result]")
	public ServiceResponse<MarkResultInfo[]> getMarkResult(GetMarkResultRequst request);

	/**
	 * The paged variant takes AnswerListPageRequest and yields one AnswerListInfo. answerList
	 * further down takes AnswerListRequest and yields a bare QuestionAnswerInfo[].
	 */
	@ApiDesc("获取作答记录 [/api/question/answer/list]")
	public ServiceResponse<AnswerListInfo> getAnswer(AnswerListPageRequest request);

	/**
	 * Unlike most save calls here, which return a Long or nothing typed, this one yields a
	 * dedicated AnswerSaveResultInfo.
	 */
	@ApiDesc("保存答案 [/api/question/answer/save]")
	public ServiceResponse<AnswerSaveResultInfo> saveAnswer(SaveAnswerRequest request);

	/**
	 * appendLabel returns a Long, getLabels returns LabelInfo[] and removeLabel returns a raw
	 * response, all under /api/content/label/.
	 */
	@ApiDesc("增加内容标签 [/api/content/label/append]")
	public ServiceResponse<Long> appendLabel(AppendLabelRequest request);

	@ApiDesc("取得内容标签 [/api/content/label/list]")
	public ServiceResponse<LabelInfo[]> getLabels(GetLabelsRequest request);

	@ApiDesc("移除内容标签 [/api/content/label/remove]")
	public ServiceResponse removeLabel(RemoveLabelRequest request);

	@ApiDesc("采纳答案 [/api/question/answer/adopt]")
	public ServiceResponse adoptAnswer(AdoptAnswerRequest request);

	/**
	 * getAnswerStat and getAnswerUser both return arrays, AnswerStatInfo[] and AnswerUserInfo[].
	 */
	@ApiDesc("获得作答统计 [/api/topic/answer/stat]")
	public ServiceResponse<AnswerStatInfo[]> getAnswerStat(GetAnswerStatRequest request);

	@ApiDesc("获得作答用户明细 [/api/topic/answer/user]")
	public ServiceResponse<AnswerUserInfo[]> getAnswerUser(GetAnswerUserRequest request);

	/**
	 * Returns a raw response, as does adoptAnswer just above.
	 */
	@ApiDesc("评分答案 [/api/question/answer/evaluate]")
	public ServiceResponse evaluateAnswer(EvaluateAnswerRequest request);

	@ApiDesc("获取我发布的答案 [/api/topic/answer/list]")
	public ServiceResponse<QuestionAnswerInfo[]> answerList(AnswerListRequest request);

	/**
	 * Adding a reply returns nothing typed; the replies are read back through answerReplyList as
	 * one AnswerReplyListInfo.
	 */
	@ApiDesc("追问 [/api/question/answer/reply]")
	public ServiceResponse addAnswerReply(AddAnswerReplyRequest request);

	@ApiDesc("查询追问 [/api/question/answer/reply/list]")
	public ServiceResponse<AnswerReplyListInfo> answerReplyList(QueryAnswerReplyRequest request);

	/**
	 * No bracketed path in the description. The request type is FeedBackSaveRequestBase and the
	 * payload is FeedBackInfo.
	 */
	@ApiDesc("意见反馈")
	public ServiceResponse<FeedBackInfo> feedBackSave(FeedBackSaveRequestBase request);

	/**
	 * Returns the about information as a plain String payload; no bracketed path is given.
	 */
	@ApiDesc("获取关于信息")
    public ServiceResponse<String> getAbout(GetAboutRequest request);

	/**
	 * Wraps the time in SysTimeInfo rather than returning a Date directly, unlike checkAdPosition.
	 */
	@ApiDesc("获取系统时间")
	public ServiceResponse<SysTimeInfo> getSysTime(TuestServiceRequest request);

	@ApiDesc("修改用户头像 [/api/user/avatar/save]")
	public ServiceResponse avatarSave(AvatarSaveRequest request);

	/**
	 * The path holds a {UID} placeholder, so the user id forms part of the URL. The response is
	 * raw; getAvatars is the batch form with a typed UserAvatersInfo[] payload.
	 */
	@ApiDesc("获取用户头像地址 [/api/user/avatar/{UID}]")
	public ServiceResponse getAvatar(GetAvatarRequest request);

	@ApiDesc("可批量获取用户头像地址 [/api/user/avatar/get]")
	public ServiceResponse<UserAvatersInfo[]> getAvatars(GetAvatarsRequest request);

	/**
	 * No bracketed path; the payload is a VersionInfo.
	 */
	@ApiDesc("检查更新")
	public ServiceResponse<VersionInfo> checkUpdate(CheckUpdateRequest request);

	/**
	 * The only method returning a java.util.Date, which is why that import is present.
	 */
	@ApiDesc("获取广告位更新时间戳")
	public ServiceResponse<Date> checkAdPosition(CheckAdPositionRequest request);

	/**
	 * queryGift, queryGiftOrder and changeGift are grouped under /api/gift/. Their request types
	 * come from two packages: QueryGiftOrderRequest, ChangeGiftRequest and GiveGiftRequest live in
	 * the study model package, the other gift requests in the gift package.
	 */
	@ApiDesc("获取礼品列表[/api/gift/query/gift]")
	public ServiceResponse<QueryGiftInfo> queryGift(QueryGiftRequest request);

	@ApiDesc("查询礼品兑换订单信息 [/api/gift/query/order]")
	public ServiceResponse<QueryGiftOrderInfo> queryGiftOrder(QueryGiftOrderRequest request);

	@ApiDesc("获得系统消息列表[/api/message/list]")
	public ServiceResponse<MessageInfo[]> queryMessage(QueryMessageRequest request);

	/**
	 * Takes StatisticsIntegralRequest and returns a single StatisticsIntegralInfo rather than an
	 * array.
	 */
	@ApiDesc("统计接口[/api/gift/statistics]")
	public ServiceResponse<StatisticsIntegralInfo> statistics(StatisticsIntegralRequest request);

	@ApiDesc("获取广告列表")
	public ServiceResponse<AdInfo[]> queryAd(AdListRequest request);

	/**
	 * Takes TuestServiceRequest and yields a String[] payload.
	 */
	@ApiDesc("获取闪屏图片")
	public ServiceResponse<String[]> getLaunchImage(TuestServiceRequest request);

	/**
	 * changeGift and giveGift both return raw responses, so any new balance must be read through
	 * queryUserIntegral or queryUserIntegralLog.
	 */
	@ApiDesc("兑换礼品 [/api/gift/change]")
	public ServiceResponse changeGift(ChangeGiftRequest request);

	@ApiDesc("赠送积分 [/api/gift/give")
	public ServiceResponse giveGift(GiveGiftRequest request);

	@ApiDesc("获取用户积分信息 [/api/gift/query/integral]")
	public ServiceResponse<UserIntegralInfo> queryUserIntegral(QueryIntegralRequest request);

	@ApiDesc("获取用户积分信息日志[/api/gift/query/integral/log]")
	public ServiceResponse<QueryUserIntegralLogInfo> queryUserIntegralLog(QueryIntegralLogRequest request);

	/**
	 * Returns UserRankInfo[] for a UserRankListRequest.
	 */
	@ApiDesc("获取会员等级[/api/userRank/list]")
	public ServiceResponse<UserRankInfo[]> queryUserRank(UserRankListRequest request);

	/**
	 * Listing recipients takes the bare ServiceRequest and yields UserAddressInfo[]. Adding,
	 * deleting and editing take dedicated requests and return raw responses.
	 */
	@ApiDesc("查询用户的收获地址[/api/user/my/recipient/list]")
	public ServiceResponse<UserAddressInfo[]> queryRecipient(ServiceRequest request);

	@ApiDesc("新增收货地址[/api/user/my/recipient/add]")
	public ServiceResponse addRecipient(AddRecipientRequest request);

	@ApiDesc("删除收获地址[/api/user/my/recipient/del]")
	public ServiceResponse delRecipient(DelRecipientRequest request);

	@ApiDesc("修改收货地址[/api/user/my/recipient/edit]")
	public ServiceResponse editRecipient(EditRecipientRequest request);

	/**
	 * Returns DoingCategoryInfo[] for a DoingCategoryListRequest.
	 */
	@ApiDesc("获取任务列表[/api/tast/list]")
	public ServiceResponse<DoingCategoryInfo[]> getDoingCategoryList(DoingCategoryListRequest request);

	/**
	 * isBind yields IsBindInfo and userBind returns a raw response. thirdLogin has no bracketed
	 * path and yields UserInfo, like login.
	 */
	@ApiDesc("检查是否绑定第三方用户 [/api/user/open/is-bind]")
	public ServiceResponse<IsBindInfo> isBind(IsBindRequest request);

	@ApiDesc("绑定第三方用户 [/api/user/open/bind]")
	public ServiceResponse userBind(UserBindRequest request);

	@ApiDesc("第三方用户登录")
	public ServiceResponse<UserInfo> thirdLogin(ThirdLoginRequest request);

	/**
	 * uploadFile and uploadImg take separate request types but both return a String payload.
	 */
	@ApiDesc("上传文件 [/api/upload/file]")
	public ServiceResponse<String> uploadFile(UploadFileRequest request);

	@ApiDesc("上传图片 [/api/upload/img]")
	public ServiceResponse<String> uploadImg(UploadImgRequest request);

}
