/*
 * Implements a client for a remote HTTP API as one shared instance that holds the login state
 * every call depends on: the current OAuth2 token, the saved password grant, the logged-in user, a
 * default proxy and an optional network check. authorize and refreshToken talk to the token
 * endpoint directly. Each endpoint method near the end hands its request object, URL and HTTP verb
 * to doRequest. doRequest checks the network, logs in automatically for requests that need auth,
 * and sends the call through httpRequest, which turns the request's getters into parameters via
 * buildParams. It then retries on failure or an invalid token and parses the JSON body into a
 * ServiceResponse. login and thirdLogin chain authorize, the user endpoints and
 * generateTrustPassword, and doRequest reports failures as codes inside the response instead of
 * throwing.
 */
package com.mivevan.pelvelix.api.client.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.mivevan.pelvelix.api.annotation.ParamIgnore;
import com.mivevan.pelvelix.api.annotation.ParamJson;
import com.mivevan.pelvelix.api.annotation.ParamName;
import com.mivevan.pelvelix.api.client.ApiClientConfig;
import com.mivevan.pelvelix.api.client.ApiHttpMethod;
import com.mivevan.pelvelix.api.client.ApiHttpProxy;
import com.mivevan.pelvelix.api.client.ApiService;
import com.mivevan.pelvelix.api.client.ApiServiceException;
import com.mivevan.pelvelix.api.client.IOAuth2Service;
import com.mivevan.pelvelix.api.client.IServiceCallback;
import com.mivevan.pelvelix.api.client.IServiceRequest;
import com.mivevan.pelvelix.api.client.model.BaseNeedAuthRequest;
import com.mivevan.pelvelix.api.client.model.BaseServiceRequest;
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
import com.mivevan.pelvelix.api.client.model.oauth2.OAuth2AccessToken;
import com.mivevan.pelvelix.api.client.model.oauth2.OAuth2Config;
import com.mivevan.pelvelix.api.client.model.oauth2.OAuth2PasswordTokenRequest;
import com.mivevan.pelvelix.api.client.model.oauth2.OAuth2RefreshTokenRequest;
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
import com.mivevan.pelvelix.api.gson.DateDeserializer;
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

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton: the constructor is private and the single instance is built when the class loads, so
 * every caller reads and writes the same token, user, proxy and callback fields.
 */
public class DefaultApiService implements ApiService {
    private static final Logger logger = LoggerFactory.getLogger(DefaultApiService.class);
    /**
     * Created eagerly, so getDefaultApiService never returns null.
     */
    private static DefaultApiService defaultApiService = new DefaultApiService();

    protected OAuth2Config oauth2Config;
    /**
     * Current token. It is written by setAccessToken, authorize, login and tryAutoLogin and
     * cleared by logout. Its isValid result decides isLogined and whether a token is attached to
     * outgoing requests.
     */
    protected OAuth2AccessToken oauth2AccessToken;
    /**
     * Password grant remembered by login so that tryAutoLogin can authorize again after a refresh
     * fails; logout sets it back to null.
     */
    protected OAuth2PasswordTokenRequest authRequest;
    /**
     * When true, tryAutoLogin authorizes with a password from generateTrustPassword for the saved
     * username instead of the saved password; null counts as false.
     */
    protected Boolean trustLogin = false;
    /**
     * Set by login only after the me call succeeds; cleared by logout.
     */
    protected UserInfo userInfo;
    /**
     * When set, doRequest calls doAction before each request and stops with code 3 if it returns
     * false.
     */
    protected IServiceCallback<Boolean> checkNenworkCallback;
    /**
     * Default proxy for the token endpoint and for any request whose own getProxy returns null;
     * null means a direct connection.
     */
    protected ApiHttpProxy proxy;

    private DefaultApiService() {
    }

    public static DefaultApiService getDefaultApiService() {
        return defaultApiService;
    }

    @Override
    public boolean isLogined() {
        // A stored token is not enough: OAuth2AccessToken.isValid must also accept it, so a token
        // kept after logout-free failures can still count as not logged in.
        return oauth2AccessToken != null && oauth2AccessToken.isValid();
    }

    @Override
    public UserInfo getLoginedUser() {
        return userInfo;
    }

    @Override
    public OAuth2AccessToken getAccessToken() {
        return oauth2AccessToken;
    }

    @Override
    public boolean setAccessToken(OAuth2AccessToken accessToken) {
        // Replaces the token with no checks, null included, and always reports true.
        oauth2AccessToken = accessToken;
        return true;
    }

    @Override
    public IOAuth2Service setConfig(OAuth2Config oauth2Config) {
        // Returns this service so configuration calls can be chained.
        this.oauth2Config = oauth2Config;
        return this;
    }

    @Override
    public ApiHttpProxy setProxy(ApiHttpProxy proxy) {
        // Returns the proxy that was passed in, not the service; passing null makes later requests
        // without their own proxy connect directly.
        this.proxy = proxy;
        return proxy;
    }

    /**
     * Performs the OAuth2 password grant with a form POST to the service's /oauth/token. A parsed
     * token is both stored through setAccessToken and returned as data. An exception thrown by
     * send is not caught here and reaches the caller; login and tryAutoLogin catch it and answer
     * with code 1.
     */
    @Override
    public ServiceResponse<OAuth2AccessToken> authorize(OAuth2PasswordTokenRequest request) {
        ServiceResponse<OAuth2AccessToken> resp = new ServiceResponse<>();

        OAuthRequest httpRequest;
        // Same endpoint either way; the proxy variant routes the connection through the configured
        // host and port.
        if (proxy == null) {
            httpRequest = new OAuthRequest(Verb.POST, ApiClientConfig.getServiceUrl() + "/oauth/token");
        } else {
            httpRequest = new OAuthRequest(Verb.POST, ApiClientConfig.getServiceUrl() + "/oauth/token",
                    proxy.getIp(), proxy.getPort());
        }
        // All five grant values go in the form body, never in the query string, which is why only
        // the URL appears in the request log below.
        httpRequest.addBodyParameter("grant_type", request.getGrantType());
        httpRequest.addBodyParameter("client_id", request.getClientId());
        httpRequest.addBodyParameter("client_secret", request.getClientSecret());
        httpRequest.addBodyParameter("username", request.getUsername());
        httpRequest.addBodyParameter("password", request.getPassword());

        // the POST body carries the credentials, so only the URL is logged
        logger.debug("[OAuth2 Request][" + httpRequest.getUrl() + "]");
        Response httpResp = httpRequest.send();
        logger.debug("[OAuth2 Response][" + (httpResp != null ? httpResp.getCode() : 0) + "]" +
                "[" + (httpResp != null ? httpResp.getBody() : null) + "]");

        // A null response gives return code 0 and a null error message; otherwise the HTTP status
        // and raw body are copied over.
        if (httpResp == null || !httpResp.isSuccessful()) {
            resp.setReturnCode(httpResp != null ? httpResp.getCode() : 0);
            resp.setErrorMessage(httpResp != null ? httpResp.getBody() : null);
            // Code 2 is set when the body mentions invalid_grant or the status has a leading 4:
            // 401 gives "401", which starts with "4", while 500 does not. The stored token object
            // is kept and only its access token is nulled, so its refresh token remains available
            // to tryAutoLogin.
            if (httpResp != null && (httpResp.getBody().contains("invalid_grant") || ("" + httpResp.getCode()).startsWith("4"))) {
                if (oauth2AccessToken != null) {
                    oauth2AccessToken.setAccessToken(null);
                }
                resp.setCode(2);
            }
        } else {
            resp.setReturnCode(httpResp.getCode());
            // If Gson cannot parse the body, the stack trace is printed, data stays null and the
            // response still carries the success status, so callers check the data as well.
            try {
                OAuth2AccessToken accessToken = new Gson().fromJson(httpResp.getBody(), OAuth2AccessToken.class);
                setAccessToken(accessToken);
                resp.setData(accessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * Exchanges a refresh token at the same endpoint. Unlike authorize it does not store the new
     * token: tryAutoLogin copies it into oauth2AccessToken itself.
     */
    @Override
    public ServiceResponse<OAuth2AccessToken> refreshToken(OAuth2RefreshTokenRequest request) {

        ServiceResponse<OAuth2AccessToken> resp = new ServiceResponse<>();
        OAuthRequest httpRequest;
        if (proxy == null) {
            httpRequest = new OAuthRequest(Verb.POST, ApiClientConfig.getServiceUrl() + "/oauth/token");
        } else {
            httpRequest = new OAuthRequest(Verb.POST, ApiClientConfig.getServiceUrl() + "/oauth/token",
                    proxy.getIp(), proxy.getPort());
        }

        httpRequest.addBodyParameter("grant_type", request.getGrantType());
        httpRequest.addBodyParameter("client_id", request.getClientId());
        httpRequest.addBodyParameter("client_secret", request.getClientSecret());
        httpRequest.addBodyParameter("refresh_token", request.getRefreshToken());

        // the POST body carries the credentials, so only the URL is logged
        logger.debug("[OAuth2 Request][" + httpRequest.getUrl() + "]");
        Response httpResp = httpRequest.send();
        logger.debug("[OAuth2 Response][" + (httpResp != null ? httpResp.getCode() : 0) + "]" +
                "[" + (httpResp != null ? httpResp.getBody() : null) + "]");

        if (httpResp == null || !httpResp.isSuccessful()) {
            resp.setReturnCode(httpResp != null ? httpResp.getCode() : 0);
            resp.setErrorMessage(httpResp != null ? httpResp.getBody() : null);
            // Only an exact 401 sets code 2 here. A 400, for example, leaves the code untouched,
            // whereas authorize would set 2 for any 4xx status.
            if (httpResp != null && httpResp.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                resp.setCode(2);
            }
        } else {
            resp.setReturnCode(httpResp.getCode());
            try {
                OAuth2AccessToken accessToken = new Gson().fromJson(httpResp.getBody(), OAuth2AccessToken.class);
                resp.setData(accessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * Derives a password from the date, the reversed user name and a fixed salt string, hashed to
     * MD5 hex. The date comes from the server's clock via getSysTime when that call succeeds,
     * otherwise from the local clock. For user "ab12" the hashed text is the six date digits, then
     * "21ba", then the salt. The result is always 32 lowercase hex characters, or empty if MD5 is
     * unavailable.
     */
    @Override
    public String generateTrustPassword(final String userName) {
        // getSysTime goes through doRequest, so the network callback and retries apply, and a
        // failure silently falls back to the local clock.
        ServiceResponse<SysTimeInfo> getSysTimeResp = getSysTime(new TuestServiceRequest());
        Date now;
        if (getSysTimeResp.isSuccessful()) {
            // The server's time value is treated as milliseconds since the epoch, which is what
            // the Date constructor expects.
            now = new Date(getSysTimeResp.getData().getTime());
        } else {
            now = new Date();
        }

        // yyMMdd gives six digits in the JVM's default time zone, so the date part changes at
        // local midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        String s = format.format(now) + reverseSort(userName) + "TRUST_PASSWORD_SALT_PLACEHOLDER";
        // getBytes uses the platform default charset, so the hash of a non-ASCII user name depends
        // on that setting.
        return toMd5(s.getBytes());
    }

    /**
     * Returns the characters in reverse order, for example "abc" becomes "cba"; an empty string
     * gives an empty string and null throws.
     */
    private String reverseSort(final String s) {
        String out = "";
        for (int i = s.length() - 1; i > -1; i--) {
            out += String.valueOf(s.charAt(i));
        }
        return out;
    }

    /**
     * Hashes the bytes with MD5 and hex-encodes the 16-byte digest into 32 characters; when the
     * algorithm is missing it prints the error and returns "".
     */
    private String toMd5(byte[] s) {
        String out = "";
        try {
            // A new MessageDigest per call, so this helper keeps no shared state between threads.
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(s);
            out = toHexString(algorithm.digest(), "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Hex-encodes each byte as two lowercase digits and appends the separator after each one, the
     * last included.
     */
    private String toHexString(byte[] bytes, String separator) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps the signed byte to 0..255: byte -1 becomes 255 and then "ff".
            String hex = Integer.toHexString(b & 0xFF);
            // Values below 16 give one digit, for example 10 gives "a", so a leading zero is added
            // to make "0a".
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex).append(separator);
        }
        return hexString.toString();
    }

    /**
     * Restores a session without user input. It tries the refresh token first, then falls back to
     * the saved password grant, which uses a trust password when trustLogin is on. A successful
     * token is stored and returned. Any exception in the chain yields code 1 with a null message
     * instead of propagating.
     */
    @Override
    public ServiceResponse<OAuth2AccessToken> tryAutoLogin() {
        ServiceResponse<OAuth2AccessToken> resp = new ServiceResponse<>();

        try {
            // With no stored token there is nothing to refresh, and resp stays the freshly built
            // response.
            if (oauth2AccessToken != null) {
                OAuth2RefreshTokenRequest request = new OAuth2RefreshTokenRequest();
                request.setClientId(ApiClientConfig.getClientID());
                request.setClientSecret(ApiClientConfig.getClientSecret());
                request.setRefreshToken(oauth2AccessToken.getRefreshToken());
                resp = refreshToken(request);
            }

            // The password grant runs only if login saved one earlier and the refresh did not
            // succeed; after logout authRequest is null, so only the refresh path can run.
            if (authRequest != null && (resp == null || !resp.isSuccessful())) {
                if (trustLogin != null && trustLogin) {
                    // The trust password is computed from the saved user name at this moment, so
                    // it follows the current server date.
                    String trustPwd = generateTrustPassword(authRequest.getUsername());
                    resp = authorize(new OAuth2PasswordTokenRequest(
                            ApiClientConfig.getClientID(),
                            ApiClientConfig.getClientSecret(),
                            authRequest.getUsername(),
                            trustPwd
                    ));
                } else {
                    resp = authorize(authRequest);
                }
            }
            // Needed because refreshToken does not store the token; after authorize this stores
            // the same object again.
            if (resp.isSuccessful()) {
                oauth2AccessToken = resp.getData();
            } else {
                resp.setResponse(resp.getCode(), resp.getMessage());
            }
        } catch (Exception e) {
            // Code 1 is the only result when any step throws, for example when send fails inside
            // authorize.
            resp.setResponse(1, null);
        }

        return resp;
    }

    @Override
    public void setCheckNetworkCallback(IServiceCallback<Boolean> callback) {
        this.checkNenworkCallback = callback;
    }

    @Override
    public void logout() {
        // Clears the token, the saved grant and the user, so a later tryAutoLogin has nothing to
        // refresh or re-authorize with. Proxy, config and network callback are kept.
        oauth2AccessToken = null;
        authRequest = null;
        userInfo = null;
    }

    /**
     * Copies the current valid token into requests that extend BaseNeedAuthRequest, so the token
     * travels as one of that request's own fields through buildParams. Other requests get it as an
     * access_token query parameter in httpRequest instead.
     */
    private <REQUEST extends IServiceRequest> void preProcessRequest(REQUEST request) {
        if (oauth2AccessToken != null
                && oauth2AccessToken.isValid()
                && request instanceof BaseNeedAuthRequest) {
            ((BaseNeedAuthRequest) request).setAccessToken(oauth2AccessToken.getAccessToken());
        }
    }

    private Map<String, List<String>> buildParams(IServiceRequest request) throws Exception {
        Map<String, List<String>> params = new HashMap<>();
        if (request != null) {
            Class<? extends IServiceRequest> aClass = request.getClass();
            Method[] methods = aClass.getMethods();

            String paramName;
            for (Method method : methods) {
                String methodName = method.getName();
                // getClass is also a public get method and is excluded by name, so the class
                // object never becomes a parameter.
                if (methodName.startsWith("get") && !methodName.equals("getClass")) {
                    boolean isJson = method.isAnnotationPresent(ParamJson.class);
                    boolean isIgnore = method.isAnnotationPresent(ParamIgnore.class);
                    if (!isIgnore) {
                        if (method.isAnnotationPresent(ParamName.class)) {
                            paramName = method.getAnnotation(ParamName.class).value();
                        } else {
                            paramName = "" + String.valueOf(methodName.charAt(3)).toLowerCase() + methodName.substring(4);
                        }

                        Object o = method.invoke(request);
                        // @ParamJson values are sent as one JSON string; a null value is still
                        // added, as the text "null".
                        if (isJson) {
                            List<String> value = new ArrayList<>();
                            value.add(new Gson().toJson(o));
                            params.put(paramName, value);
                        } else {
                            // Dates are sent as "yyyy-MM-dd HH:mm:ss" in the JVM's default time
                            // zone.
                            if (o != null && o instanceof Date) {
                                o = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) o);
                            }

                            // Null values in the plain path are left out entirely, so the server
                            // never receives that name.
                            if (o != null) {
                                // Arrays must hold objects: each non-null element becomes its own
                                // value under the same name, so {1, null, 3} gives "1" and "3". An
                                // array of primitives would fail the cast to Object[].
                                if (o.getClass().isArray()) {
                                    Object[] fieldObjArr = (Object[]) o;
                                    List<String> value = new ArrayList<>();
                                    for (Object subValue : fieldObjArr) {
                                        if (subValue != null)
                                            value.add(subValue.toString());
                                    }
                                    params.put(paramName, value);
                                } else {
                                    List<String> value = new ArrayList<>();
                                    value.add(o.toString());
                                    params.put(paramName, value);
                                }
                            }
                        }
                    }
                }
            }
        }

        return params;
    }

    /**
     * Builds and sends one HTTP call and returns the raw response. Read and connect timeouts both
     * use the request's timeout in milliseconds. Parameters go in the query string for GET and in
     * the form body for POST. A failure while building parameters raises ApiServiceException with
     * code 17, and a failure of send raises code 3.
     */
    private Response httpRequest(BaseServiceRequest request, Map<String, Object> otherParams,
                                 String requestUrl, ApiHttpMethod httpMethod, ApiHttpProxy proxy) throws ApiServiceException {
        // Runs first so that the token is inside the request before buildParams reads its getters;
        // this also makes a retry pick up a token renewed in between.
        preProcessRequest(request);

        Verb verb;
        // Any method other than POST, null included, is sent as GET.
        if (ApiHttpMethod.POST.equals(httpMethod)) {
            verb = Verb.POST;
        } else {
            verb = Verb.GET;
        }

        OAuthRequest httpRequest;
        if (proxy == null) {
            httpRequest = new OAuthRequest(verb, requestUrl);
        } else {
            httpRequest = new OAuthRequest(verb, requestUrl, proxy.getIp(), proxy.getPort());
        }
        httpRequest.setReadTimeout(request.getRequestTimeout(), TimeUnit.MILLISECONDS);
        httpRequest.setConnectTimeout(request.getRequestTimeout(), TimeUnit.MILLISECONDS);

        logger.debug("[URL][" + httpRequest.getUrl() + "]");

        try {
            // Requests that carry the token in their own field are excluded here, so the token is
            // sent once either way.
            if (this.oauth2AccessToken != null
                    && this.oauth2AccessToken.isValid()
                    && !(request instanceof BaseNeedAuthRequest)) {
                httpRequest.addQuerystringParameter("access_token", this.oauth2AccessToken.getAccessToken());
                // Only a marker is logged, never the token value.
                logger.debug("[access_token]");
            }

            Map<String, List<String>> params = buildParams(request);
            if (params != null) {
                for (String param : params.keySet()) {
                    List<String> valueList = params.get(param);
                    for (String value : valueList) {
                        // A list with several values repeats the name, for example ids 1 and 2
                        // give ids=1&ids=2.
                        if (Verb.GET.equals(verb)) {
                            httpRequest.addQuerystringParameter(param, value);
                        } else {
                            httpRequest.addBodyParameter(param, value);
                        }
                    }
                }
                logger.debug("[params][" + params + "]");
            }

            // Extra values are added after the built ones and turned into text with toString; null
            // values are dropped.
            if (otherParams != null) {
                for (String param : otherParams.keySet()) {
                    Object value = otherParams.get(param);
                    if (value != null) {
                        if (Verb.GET.equals(verb)) {
                            httpRequest.addQuerystringParameter(param, value.toString());
                        } else {
                            httpRequest.addBodyParameter(param, value.toString());
                        }
                    }
                }
                logger.debug("[otherParams][" + otherParams + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ApiServiceException(17);
        }

        // Compression is requested only when the flag is Boolean.TRUE; null counts as off.
        if (request.getGzipEnable() != null && request.getGzipEnable()) {
            httpRequest.addHeader("Accept-Encoding", "gzip, deflate");
        }

        // Sent on every call so that intermediate caches do not answer with stored responses.
        httpRequest.addHeader("Cache-Control", "no-cache");
        httpRequest.addHeader("Pragma", "no-cache");

        Response resp;
        try {
            resp = httpRequest.send();
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ApiServiceException(3);
        }
        logger.debug("[" + httpRequest.getUrl() + "]" +
                "[" + (resp != null ? resp.getCode() : 0) + "]" +
                "[" + (resp != null ? resp.getBody() : null) + "]"
        );
        logger.debug("[Head][" + (resp != null ? resp.getHeaders() : null) + "]");

        return resp;
    }

    /**
     * The short overloads pass null for the missing dataType or otherParams. A null dataType
     * selects the whole-body Gson path in the full doRequest, and a null otherParams adds no extra
     * values.
     */
    private <R> ServiceResponse<R> doRequest(BaseServiceRequest request, String requestUrl, ApiHttpMethod httpMethod) {
        return doRequest(null, request, null, requestUrl, httpMethod);
    }

    private <R> ServiceResponse<R> doRequest(BaseServiceRequest request, Map<String, Object> otherParams,
                                             String requestUrl, ApiHttpMethod httpMethod) {
        return doRequest(null, request, otherParams, requestUrl, httpMethod);
    }

    private <R> ServiceResponse<R> doRequest(Class dataType, BaseServiceRequest request, String requestUrl,
                                             ApiHttpMethod httpMethod) {
        return doRequest(dataType, request, null, requestUrl, httpMethod);
    }

    /**
     * Runs one API call and always returns a ServiceResponse. The steps are: network check,
     * auto-login for auth requests, send, one re-login on an invalid token, retries, then parsing.
     * With a dataType the code, message and data are cut out of the body by hand and only the data
     * goes through Gson. Without one, the whole body is parsed as a ServiceResponse.
     */
    private <R> ServiceResponse<R> doRequest(Class dataType, BaseServiceRequest request, Map<String, Object> otherParams,
                                             String requestUrl, ApiHttpMethod httpMethod) {

        ServiceResponse<R> resp = new ServiceResponse<>();

        // The network check comes first, so an offline device makes no login or HTTP attempt; the
        // message text is fixed.
        if (checkNenworkCallback != null && !checkNenworkCallback.doAction()) {
            resp.setCode(3);
            resp.setMessage("当前网络不可用");
            return resp;
        }

        // An auth request sent while not logged in triggers tryAutoLogin first. On failure its
        // code is reused, with 0 replaced by 2, and nothing is sent.
        if (request instanceof BaseNeedAuthRequest && !isLogined()) {
            try {
                ServiceResponse<OAuth2AccessToken> authResp = tryAutoLogin();
                if (!authResp.isSuccessful()) {
                    resp.setCode(authResp.getCode() != 0 ? authResp.getCode() : 2);
                    return resp;
                }
            } catch (Exception e) {
                resp.setCode(3);
                return resp;
            }
        }

        Response httpResp = null;
        try {
            ApiHttpProxy requestProxy;
            // A proxy set on the request wins over the service-wide one; the choice holds for the
            // retries too.
            if (request.getProxy() != null) {
                requestProxy = request.getProxy();
            } else {
                requestProxy = this.proxy;
            }

            httpResp = httpRequest(request, otherParams, requestUrl, httpMethod, requestProxy);
            // A 401 whose body contains invalid_token causes one re-login. Retries is then forced
            // to 1 on the caller's request object, so the loop below resends once with the new
            // token, and that value stays set if the object is reused.
            if (httpResp != null && httpResp.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED
                    && httpResp.getBody().contains("invalid_token")) {
                ServiceResponse<OAuth2AccessToken> authResp = tryAutoLogin();
                if (!authResp.isSuccessful()) {
                    resp.setCode(authResp.getCode() != 0 ? authResp.getCode() : 2);
                    return resp;
                }
                request.setRetries(1);
            }

            // Retries count extra attempts made only after a failed first send: retries 2 allows
            // up to three sends and stops at the first success. An ApiServiceException during a
            // retry ends the call at once with its code.
            if (request.getRetries() != null && request.getRetries() > 0) {
                if (httpResp == null || !httpResp.isSuccessful()) {
                    for (int i = 0; i < request.getRetries(); i++) {
                        httpResp = httpRequest(request, otherParams, requestUrl, httpMethod, requestProxy);
                        if (httpResp != null && httpResp.isSuccessful()) {
                            break;
                        }
                    }
                }
            }

            // After all attempts, a failure returns the HTTP status, or 0 for no response, and the
            // raw body, or "", without parsing anything.
            if (httpResp == null || !httpResp.isSuccessful()) {
                resp.setReturnCode(httpResp != null ? httpResp.getCode() : 0);
                resp.setErrorMessage(httpResp != null ? httpResp.getBody() : "");
                return resp;
            }
        } catch (ApiServiceException e) {
            resp.setCode(e.getCode());
            return resp;
        }

        resp.setReturnCode(httpResp.getCode());
        try {
            String body = httpResp.getBody();
            // A leading byte-order mark is stripped, or the JSON parsing below would fail on it.
            if (body.startsWith("\uFEFF")) {
                body = body.substring(1);
            }

            // R is erased at run time, so this TypeToken carries only a type variable and Gson
            // fills data with its generic values (strings, numbers, maps, lists) rather than a
            // specific class. Endpoints that pass no dataType get whatever that produces.
            if (dataType == null) {
                Type respType = new TypeToken<ServiceResponse<R>>() {
                }.getType();
                // Dates go through DateDeserializer; the same Gson setup is repeated for the typed
                // path below.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, new DateDeserializer())
                        .setDateFormat(DateFormat.LONG)
                        .create();

                Object obj = gson.fromJson(body, respType);
                if (obj != null) {
                    resp.setResponse((ServiceResponse<R>) obj);
                }
            } else {
                // "code": is 7 characters long, so codeBegin points just past it and the value
                // runs to the next comma. For
                // {"code":0,"message":"ok","data":{...},"success":true} this reads "0". This
                // assumes a comma follows the code, and any exception here ends in code 11 below.
                int codeBegin = body.indexOf("\"code\":") + 7;
                int codeEnd = body.indexOf(",", codeBegin);
                resp.setCode(Integer.valueOf(body.substring(codeBegin, codeEnd).trim()));

                // "message": is 10 characters long. A quoted value is read again with a lenient
                // JsonReader so that commas and escapes inside it survive: "message":"a, b" first
                // slices to "a but nextString returns a, b. An unquoted value such as null is kept
                // as the raw text.
                int msgBegin = body.indexOf("\"message\":") + 10;
                int msgEnd = body.indexOf(",", msgBegin);
                String message = body.substring(msgBegin, msgEnd).trim();
                if (message.startsWith("\"")) {
                    JsonReader msgReader = new JsonReader(new StringReader(body.substring(msgBegin)));
                    msgReader.setLenient(true);
                    message = msgReader.nextString();
                }
                resp.setMessage(message);

                // The data is the text between "data": and the last ,"success", so success must
                // come after data. Without it lastIndexOf returns -1, substring throws and the
                // response becomes code 11. Gson then builds the requested class directly, arrays
                // such as CourseInfo[] included.
                if (body.contains("\"data\":")) {
                    int dataBegin = body.indexOf("\"data\":") + 7;
                    int dataEnd = body.lastIndexOf(",\"success\"");
                    String data = body.substring(dataBegin, dataEnd).trim();
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Date.class, new DateDeserializer())
                            .setDateFormat(DateFormat.LONG)
                            .create();

                    Object dataObj = gson.fromJson(data, dataType);
                    if (dataObj != null) {
                        resp.setData((R) dataObj);
                    }
                }
            }
        } catch (Exception e) {
            // Any parsing exception replaces the whole response with code 11, which also drops the
            // return code set above.
            e.printStackTrace();
            resp = new ServiceResponse<>(11);
        }
        return resp;
    }

    /**
     * Logs in with a user name and password. The password grant is saved in authRequest before the
     * attempt, so tryAutoLogin can reuse it later even if this attempt fails. On success the token
     * is stored and the me call loads the profile. The returned response is me's, and userInfo is
     * set only when me succeeds. An exception gives code 1 with its message.
     */
    @Override
    public ServiceResponse<UserInfo> login(LoginRequest serviceRequest) {
        ServiceResponse<UserInfo> resp = new ServiceResponse<>();

        //默认密码登录
        authRequest = new OAuth2PasswordTokenRequest(
                ApiClientConfig.getClientID(),
                ApiClientConfig.getClientSecret(),
                serviceRequest.getUsername(), serviceRequest.getPassword()
        );

        try {
            ServiceResponse<OAuth2AccessToken> authResp = authorize(authRequest);
            if (authResp.isSuccessful()) {
                oauth2AccessToken = authResp.getData();
                resp = me(new ServiceRequest());
                if (resp.isSuccessful()) {
                    userInfo = resp.getData();
                }
            } else {
                // Authorization failures pass their code and message through, so code 2 from
                // authorize reaches the caller.
                resp.setResponse(authResp.getCode(), authResp.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp.setResponse(1, e.getMessage());
        }
        return resp;
    }

    /**
     * Returns a string of random decimal digits from SecureRandom, so leading zeros are kept, for
     * example "03917254" for 8. A length of zero or less throws IllegalArgumentException.
     */
    private String makeRandom(int digit) throws IllegalArgumentException {
        if (digit <= 0) {
            throw new IllegalArgumentException();
        }

        String code = "";
        Random random = new SecureRandom();
        for (int i = 1; i <= digit; i++) {
            int digitValue = random.nextInt(10);
            code = code + digitValue;
        }
        return code;
    }

    /**
     * Logs in through a third-party platform token. If the platform account is already bound, it
     * logs in as the bound user with a trust password. Otherwise it makes sure a local account
     * exists and is logged in, registering one if the user name is not open, and then binds the
     * platform account to it. On that path return code 1 marks a registration during this call and
     * 0 an existing account.
     */
    @Override
    public ServiceResponse<UserInfo> thirdLogin(ThirdLoginRequest request) {
        ServiceResponse<UserInfo> resp = new ServiceResponse<>();

        // The random number is made up front: it is the user name when no phone number is given,
        // and it is also sent with the registration.
        String no = makeRandom(8);
        String userName;
        if (request.getPhoneNumber() != null && !request.getPhoneNumber().isEmpty()) {
            userName = request.getPhoneNumber();
        } else {
            userName = no;
        }


        IsBindRequest isBindRequest = new IsBindRequest();
        isBindRequest.setClient(ApiClientConfig.getClientID());
        isBindRequest.setSource(request.getPlatfrom());
        isBindRequest.setAccessToken(request.getToken());
        // The sign is the MD5 hex of client id, platform token, platform and client secret joined
        // in that order.
        isBindRequest.setSign(toMd5((ApiClientConfig.getClientID() + request.getToken() + request.getPlatfrom() + ApiClientConfig.getClientSecret()).getBytes()));
        ServiceResponse<IsBindInfo> bindResp = isBind(isBindRequest);

        if (!bindResp.isSuccessful()) {
            resp = resp.getResponse(bindResp.getCode(), bindResp.getMessage());
        } else {
            boolean isRegister = false;

            // For an already bound account the result is exactly login's response, so the 0/1
            // return code below is not set on this path.
            if (bindResp.getData().getResult()) {
                userName = bindResp.getData().getUserName();
                resp = login(new LoginRequest(userName, generateTrustPassword(userName)));
            } else {
                UserInfo userInfo;
                // Without a session, isOpen is asked whether the user name is open, signed with
                // the MD5 of client id, user name and client secret.
                if (!isLogined()) {
                    IsOpenRequest isOpenRequest = new IsOpenRequest();
                    isOpenRequest.setUserName(userName);
                    isOpenRequest.setClient(ApiClientConfig.getClientID());
                    isOpenRequest.setSign(toMd5((ApiClientConfig.getClientID() + userName + ApiClientConfig.getClientSecret()).getBytes()));
                    ServiceResponse<IsOpenInfo> isOpenResp = isOpen(isOpenRequest);
                    if (!isOpenResp.isSuccessful()) {
                        resp = resp.getResponse(isOpenResp.getCode(), isOpenResp.getMessage());
                        return resp;
                    }

                    // Registration uses a random 6-digit password; the random number is sent only
                    // when there is no phone number.
                    if (!isOpenResp.getData().getResult()) {
                        RegisterRequest registerRequest = new RegisterRequest();
                        registerRequest.setClient(ApiClientConfig.getClientID());
                        registerRequest.setPlatCode(request.getPlatCode());

                        if (request.getPhoneNumber() == null || request.getPhoneNumber().isEmpty()) {
                            registerRequest.setNo(no);
                        }
                        registerRequest.setUserName(userName);
                        registerRequest.setPassword(makeRandom(6));
                        registerRequest.setNickName(request.getNickName());
                        ServiceResponse<UserInfo> registerResp = register(registerRequest);
                        if (!registerResp.isSuccessful()) {
                            resp = resp.getResponse(registerResp.getCode(), registerResp.getMessage());
                            return resp;
                        }
                        isRegister = true;
                    }

                    // The login uses the trust password, not the random registration password.
                    // This local userInfo shadows the field, which login has already updated.
                    ServiceResponse<UserInfo> autoLoginResp = login(new LoginRequest(userName, generateTrustPassword(userName)));
                    if (!autoLoginResp.isSuccessful()) {
                        resp = resp.getResponse(autoLoginResp.getCode(), autoLoginResp.getMessage());
                        return resp;
                    }
                    userInfo = autoLoginResp.getData();
                } else {
                    // Already logged in: the platform account is bound to the current user without
                    // any registration or login.
                    userInfo = getLoginedUser();
                }

                UserBindRequest bindRequest = new UserBindRequest();
                bindRequest.setNickName(request.getNickName());
                // The open id is the platform and the platform uid joined with no separator.
                bindRequest.setOpenId(request.getPlatfrom() + request.getUid());
                bindRequest.setToken(request.getToken());
                bindRequest.setSource(request.getPlatfrom());
                bindRequest.setValidity(request.getTokenValidity());
                ServiceResponse bindResp2 = userBind(bindRequest);
                if (!bindResp2.isSuccessful()) {
                    resp = resp.getResponse(bindResp2.getCode(), bindResp2.getMessage());
                } else {
                    // 1 when this call registered the account, else 0; the data is the user from
                    // login or from the existing session.
                    resp.setReturnCode(isRegister ? 1 : 0);
                    resp.setData(userInfo);
                }
            }
        }
        return resp;
    }

    /**
     * Passes no dataType, so the reply goes through the whole-body Gson path.
     */
    @Override
    public ServiceResponse<String> test(ServiceRequest serviceRequest) {
        return doRequest(serviceRequest, ApiClientConfig.getServiceUrl() + "/welcome", ApiHttpMethod.GET);
    }

    /**
     * The sign is computed only when the caller left it null: MD5 hex of client id, user name,
     * password and client secret in that order. The reply data is parsed as UserInfo.
     */
    @Override
    public ServiceResponse<UserInfo> register(RegisterRequest serviceRequest) {
        if (serviceRequest.getSign() == null) {
            serviceRequest.setSign(toMd5((ApiClientConfig.getClientID() + serviceRequest.getUserName() +
                    serviceRequest.getPassword() + ApiClientConfig.getClientSecret()).getBytes()));
        }
        return doRequest(UserInfo.class, serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/register", ApiHttpMethod.POST);
    }

    /**
     * Used by login to load the profile once a token is stored.
     */
    @Override
    public ServiceResponse<UserInfo> me(ServiceRequest serviceRequest) {
        return doRequest(UserInfo.class, serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/me", ApiHttpMethod.GET);
    }

    /**
     * thirdLogin reads the result flag of the returned data.
     */
    @Override
    public ServiceResponse<IsOpenInfo> isOpen(IsOpenRequest serviceRequest) {
        return doRequest(IsOpenInfo.class, serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/is-open", ApiHttpMethod.GET);
    }

    /**
     * Raw response type: the reply is parsed without a data class.
     */
    @Override
    public ServiceResponse phoneCode(PhoneCodeRequest serviceRequest) {
        return doRequest(serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/phone-code", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse reset(ResetRequest serviceRequest) {
        return doRequest(serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/password/reset", ApiHttpMethod.GET);
    }

    /**
     * The edits are sent as GET, so every non-null field ends up in the query string.
     */
    @Override
    public ServiceResponse edit(EditUserRequest serviceRequest) {
        return doRequest(serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/edit", ApiHttpMethod.GET);
    }

    /**
     * Sent as GET like the other user calls here, so the fields travel in the query string.
     */
    @Override
    public ServiceResponse changePassword(ChangePasswordRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/user/password/change", ApiHttpMethod.GET);
    }

    /**
     * POST: fields from buildParams go in the form body.
     */
    @Override
    public ServiceResponse avatarSave(AvatarSaveRequest serviceRequest) {
        return doRequest(serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/avatar/save", ApiHttpMethod.POST);
    }

    /**
     * The uid is also placed in the URL path; whether it is also sent as a parameter depends on
     * buildParams and its annotations.
     */
    @Override
    public ServiceResponse getAvatar(GetAvatarRequest serviceRequest) {
        return doRequest(serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/avatar/" + serviceRequest.getUid(), ApiHttpMethod.GET);
    }

    /**
     * An array class as dataType makes Gson build the array straight from the data slice.
     */
    @Override
    public ServiceResponse<UserAvatersInfo[]> getAvatars(GetAvatarsRequest serviceRequest) {
        return doRequest(UserAvatersInfo[].class, serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/avatar/get", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse recentSave(RecentSaveRequest serviceRequest) {
        return doRequest(serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/recent/save", ApiHttpMethod.POST);
    }

    /**
     * thirdLogin calls this first and reads the result flag and user name of the returned data.
     */
    @Override
    public ServiceResponse<IsBindInfo> isBind(IsBindRequest serviceRequest) {
        return doRequest(IsBindInfo.class, serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/open/is-bind", ApiHttpMethod.GET);
    }

    /**
     * The bind fields built by thirdLogin, token included, are sent as a GET query.
     */
    @Override
    public ServiceResponse userBind(UserBindRequest serviceRequest) {
        return doRequest(serviceRequest, ApiClientConfig.getServiceUrl() + "/api/user/open/bind", ApiHttpMethod.GET);
    }

    /**
     * The data slice is parsed as a single Integer.
     */
    @Override
    public ServiceResponse<Integer> dailySign(ServiceRequest request) {
        return doRequest(Integer.class, request, ApiClientConfig.getServiceUrl() + "/api/user/daily-sign", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<Integer> dailyShare(ServiceRequest request) {
        return doRequest(Integer.class, request, ApiClientConfig.getServiceUrl() + "/api/user/daily-share", ApiHttpMethod.GET);
    }

    /**
     * Uses the same request type as getSysTime.
     */
    @Override
    public ServiceResponse<CourseInfo[]> queryDefCourse(TuestServiceRequest tuestServiceRequest) {
        return doRequest(CourseInfo[].class, tuestServiceRequest, ApiClientConfig.getServiceUrl() + "/api/course/default/list", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<CourseInfo[]> queryCourse(QueryCourseRequest courseRequest) {
        return doRequest(CourseInfo[].class, courseRequest, ApiClientConfig.getServiceUrl() + "/api/course/list", ApiHttpMethod.GET);
    }

    /**
     * Returns the course list parsed as CourseInfo[] even though this is an add call.
     */
    @Override
    public ServiceResponse<CourseInfo[]> addCourse(AddCourseRequest addCourseRequest) {
        return doRequest(CourseInfo[].class, addCourseRequest, ApiClientConfig.getServiceUrl() + "/api/course/add", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse editCourse(EditCourseRequest editCourseRequest) {
        return doRequest(editCourseRequest, ApiClientConfig.getServiceUrl() + "/api/course/edit", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse delCourse(DelCourseRequet delCourseRequet) {
        return doRequest(delCourseRequet, ApiClientConfig.getServiceUrl() + "/api/course/del", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<CatalogInfo[]> queryCatalog(QueryCatalogRequest queryCatalogRequest) {
        return doRequest(CatalogInfo[].class, queryCatalogRequest, ApiClientConfig.getServiceUrl() + "/api/catalog/list", ApiHttpMethod.GET);
    }

    /**
     * The data is parsed as one TopicListInfo object rather than an array.
     */
    @Override
    public ServiceResponse<TopicListInfo> topicList(TopicListRequest topicListRequest) {
        return doRequest(TopicListInfo.class, topicListRequest, ApiClientConfig.getServiceUrl() + "/api/topic/list", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<TopicInfo> topicDetail(TopicDetailRequest request) {
        return doRequest(TopicInfo.class, request, ApiClientConfig.getServiceUrl() + "/api/topic/detail", ApiHttpMethod.GET);
    }

    /**
     * The data slice is parsed as Long.
     */
    @Override
    public ServiceResponse<Long> saveQuestion(SaveQuestionRequest saveQuestionRequest) {
        return doRequest(Long.class, saveQuestionRequest, ApiClientConfig.getServiceUrl() + "/api/question/save", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse<QuestionListInfo> questionList(QuestionListRequest request) {
        return doRequest(QuestionListInfo.class, request, ApiClientConfig.getServiceUrl() + "/api/question/list", ApiHttpMethod.GET);
    }

    /**
     * POST with Long data, the same shape as saveQuestion.
     */
    @Override
    public ServiceResponse<Long> saveTopic(SaveTopicRequest request) {
        return doRequest(Long.class, request, ApiClientConfig.getServiceUrl() + "/api/topic/save", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse editTopic(EditTopicRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/topic/edit", ApiHttpMethod.POST);
    }

    /**
     * The data is parsed as QuestionAnswerInfo[].
     */
    @Override
    public ServiceResponse<QuestionAnswerInfo[]> answerList(AnswerListRequest answerListRequest) {
        return doRequest(QuestionAnswerInfo[].class, answerListRequest, ApiClientConfig.getServiceUrl() + "/api/topic/answer/list", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<AnswerListInfo> getAnswer(AnswerListPageRequest answerListPageRequest) {
        return doRequest(AnswerListInfo.class, answerListPageRequest, ApiClientConfig.getServiceUrl() + "/api/question/answer/list", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<AnswerStatInfo[]> getAnswerStat(GetAnswerStatRequest request) {
        return doRequest(AnswerStatInfo[].class, request, ApiClientConfig.getServiceUrl() + "/api/topic/answer/stat", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<AnswerUserInfo[]> getAnswerUser(GetAnswerUserRequest request) {
        return doRequest(AnswerUserInfo[].class, request, ApiClientConfig.getServiceUrl() + "/api/topic/answer/user", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse addTag(AddTagRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/topic/tag/add", ApiHttpMethod.GET);
    }

    /**
     * POST; the data is parsed as AnswerSaveResultInfo.
     */
    @Override
    public ServiceResponse<AnswerSaveResultInfo> saveAnswer(SaveAnswerRequest request) {
        return doRequest(AnswerSaveResultInfo.class, request, ApiClientConfig.getServiceUrl() + "/api/question/answer/save", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse submitTopic(SubmitTopicRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/topic/answer/submit", ApiHttpMethod.POST);
    }

    /**
     * Mark changes go as GET, unlike submitTopic above, which is POST.
     */
    @Override
    public ServiceResponse saveMark(SaveMarkRequest saveMarkRequest) {
        return doRequest(saveMarkRequest, ApiClientConfig.getServiceUrl() + "/api/topic/mark/save", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse removeMark(RemoveMarkRequest removeMarkRequest) {
        return doRequest(removeMarkRequest, ApiClientConfig.getServiceUrl() + "/api/topic/mark/remove", ApiHttpMethod.GET);
    }

    /**
     * Shares TopicListInfo with topicList, myTopicList and myAnswerList.
     */
    @Override
    public ServiceResponse<TopicListInfo> markList(MarkListRequest request) {
        return doRequest(TopicListInfo.class, request, ApiClientConfig.getServiceUrl() + "/api/topic/mark/list", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<MarkResultInfo[]> getMarkResult(GetMarkResultRequst getMarkResultRequst) {
        return doRequest(MarkResultInfo[].class, getMarkResultRequst, ApiClientConfig.getServiceUrl() + "/api/topic/mark/result", ApiHttpMethod.GET);
    }

    /**
     * The data slice is parsed as Long.
     */
    @Override
    public ServiceResponse<Long> appendLabel(AppendLabelRequest appendLabelRequest) {
        return doRequest(Long.class, appendLabelRequest, ApiClientConfig.getServiceUrl() + "/api/content/label/append", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse removeLabel(RemoveLabelRequest removeLabelRequest) {
        return doRequest(removeLabelRequest, ApiClientConfig.getServiceUrl() + "/api/content/label/remove", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<LabelInfo[]> getLabels(GetLabelsRequest getLabelsRequest) {
        return doRequest(LabelInfo[].class, getLabelsRequest, ApiClientConfig.getServiceUrl() + "/api/content/label/list", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<ContentInfo[]> getContents(GetContentsRequest getContentsRequest) {
        return doRequest(ContentInfo[].class, getContentsRequest, ApiClientConfig.getServiceUrl() + "/api/content/list", ApiHttpMethod.GET);
    }

    /**
     * Same request type as topicList, but a different path.
     */
    @Override
    public ServiceResponse<TopicListInfo> myTopicList(TopicListRequest request) {
        return doRequest(TopicListInfo.class, request, ApiClientConfig.getServiceUrl() + "/api/my/topic/list", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<TopicListInfo> myAnswerList(TopicListRequest request) {
        return doRequest(TopicListInfo.class, request, ApiClientConfig.getServiceUrl() + "/api/my/answer/list", ApiHttpMethod.GET);
    }

    /**
     * No data class: only code and message matter to callers.
     */
    @Override
    public ServiceResponse adoptAnswer(AdoptAnswerRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/question/answer/adopt", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse evaluateAnswer(EvaluateAnswerRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/question/answer/evaluate", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse addAnswerReply(AddAnswerReplyRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/question/answer/reply", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<AnswerReplyListInfo> answerReplyList(QueryAnswerReplyRequest request) {
        return doRequest(AnswerReplyListInfo.class, request, ApiClientConfig.getServiceUrl() + "/api/question/answer/reply/list", ApiHttpMethod.GET);
    }

    /**
     * Called by generateTrustPassword; its time value is read as epoch milliseconds.
     */
    @Override
    public ServiceResponse<SysTimeInfo> getSysTime(TuestServiceRequest serviceRequest) {
        return doRequest(SysTimeInfo.class, serviceRequest, ApiClientConfig.getServiceUrl() + "/api/systime", ApiHttpMethod.GET);
    }

    /**
     * The configured platform code is sent as an extra parameter only when the request has none,
     * null or empty.
     */
    @Override
    public ServiceResponse<VersionInfo> checkUpdate(CheckUpdateRequest serviceRequest) {
        Map<String, Object> params = new HashMap<>();
        if (serviceRequest.getPlatCode() == null || serviceRequest.getPlatCode().length() == 0) {
            params.put("platCode", ApiClientConfig.getPlatCode());
        }
        return doRequest(VersionInfo.class, serviceRequest, params, ApiClientConfig.getServiceUrl() + "/api/check-update", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<MessageInfo[]> queryMessage(QueryMessageRequest request) {
        return doRequest(MessageInfo[].class, request, ApiClientConfig.getServiceUrl() + "/api/message/list", ApiHttpMethod.GET);
    }

    /**
     * Sent as GET, so every feedback field goes in the query string.
     */
    @Override
    public ServiceResponse<FeedBackInfo> feedBackSave(FeedBackSaveRequestBase serviceRequest) {
        return doRequest(FeedBackInfo.class, serviceRequest, ApiClientConfig.getServiceUrl() + "/api/feedback/save", ApiHttpMethod.GET);
    }

    /**
     * The data is parsed as a plain String[].
     */
    @Override
    public ServiceResponse<String[]> getLaunchImage(TuestServiceRequest serviceRequest) {
        return doRequest(String[].class, serviceRequest, ApiClientConfig.getServiceUrl() + "/api/launch/image", ApiHttpMethod.GET);
    }

    /**
     * A Date dataType makes Gson use the registered DateDeserializer on the data slice.
     */
    @Override
    public ServiceResponse<Date> checkAdPosition(CheckAdPositionRequest request) {
        return doRequest(Date.class, request, ApiClientConfig.getServiceUrl() + "/api/ad/check", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<AdInfo[]> queryAd(AdListRequest request) {
        return doRequest(AdInfo[].class, request, ApiClientConfig.getServiceUrl() + "/api/ad/list", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<UserRankInfo[]> queryUserRank(UserRankListRequest request) {
        return doRequest(UserRankInfo[].class, request, ApiClientConfig.getServiceUrl() + "/api/userRank/list", ApiHttpMethod.GET);
    }

    /**
     * No dataType: the text is parsed by the whole-body path despite the String type.
     */
    @Override
    public ServiceResponse<String> getAbout(GetAboutRequest serviceRequest) {
        return doRequest(serviceRequest, ApiClientConfig.getServiceUrl() + "/api/about", ApiHttpMethod.GET);
    }

    /**
     * POST; buildParams sends the request's getter values as form fields, and the data is read as
     * String.
     */
    @Override
    public ServiceResponse<String> uploadImg(UploadImgRequest uploadImgRequest) {
        return doRequest(String.class, uploadImgRequest, ApiClientConfig.getServiceUrl() + "/api/upload/img", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse<String> uploadFile(UploadFileRequest uploadFileRequest) {
        return doRequest(String.class, uploadFileRequest, ApiClientConfig.getServiceUrl() + "/api/upload/file", ApiHttpMethod.POST);
    }

    /**
     * Gift and points calls from here on are POST, so their fields go in the form body.
     */
    @Override
    public ServiceResponse<UserIntegralInfo> queryUserIntegral(QueryIntegralRequest queryIntegralRequest) {
        return doRequest(UserIntegralInfo.class, queryIntegralRequest, ApiClientConfig.getServiceUrl() + "/api/gift/query/integral", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse<QueryUserIntegralLogInfo> queryUserIntegralLog(QueryIntegralLogRequest request) {
        return doRequest(QueryUserIntegralLogInfo.class, request, ApiClientConfig.getServiceUrl() + "/api/gift/query/integral/log", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse<QueryGiftInfo> queryGift(QueryGiftRequest request) {
        return doRequest(QueryGiftInfo.class, request, ApiClientConfig.getServiceUrl() + "/api/gift/query/gift", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse changeGift(ChangeGiftRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/gift/change", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse giveGift(GiveGiftRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/gift/give", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse<QueryGiftOrderInfo> queryGiftOrder(QueryGiftOrderRequest request) {
        return doRequest(QueryGiftOrderInfo.class, request, ApiClientConfig.getServiceUrl() + "/api/gift/query/order", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse<StatisticsIntegralInfo> statistics(StatisticsIntegralRequest request) {
        return doRequest(StatisticsIntegralInfo.class, request, ApiClientConfig.getServiceUrl() + "/api/gift/statistics", ApiHttpMethod.POST);
    }

    /**
     * Recipient listing and deletion are GET; adding and editing below are POST.
     */
    @Override
    public ServiceResponse<UserAddressInfo[]> queryRecipient(ServiceRequest request) {
        return doRequest(UserAddressInfo[].class, request, ApiClientConfig.getServiceUrl() + "/api/user/my/recipient/list", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse addRecipient(AddRecipientRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/user/my/recipient/add", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse editRecipient(EditRecipientRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/user/my/recipient/edit", ApiHttpMethod.POST);
    }

    @Override
    public ServiceResponse delRecipient(DelRecipientRequest request) {
        return doRequest(request, ApiClientConfig.getServiceUrl() + "/api/user/my/recipient/del", ApiHttpMethod.GET);
    }

    @Override
    public ServiceResponse<DoingCategoryInfo[]> getDoingCategoryList(DoingCategoryListRequest request) {
        // POST; the data is parsed as DoingCategoryInfo[].
        return doRequest(DoingCategoryInfo[].class, request, ApiClientConfig.getServiceUrl() + "/api/tast/list", ApiHttpMethod.POST);
    }
}
