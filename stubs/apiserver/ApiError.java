// Stand-in for the app's REST API server: a failed call. Sent as the envelope
// {"code":<code>,"message":"...","data":null,"success":false} with HTTP 200, or, for httpStatus != 200,
// as an OAuth2 error body {"error":"...","error_description":"..."} with that HTTP status.
package apiserver;

public class ApiError extends Exception {
    private final int code;
    private final int httpStatus;
    private final String oauthError;

    public ApiError(int code, String message) {
        this(code, message, 200, null);
    }

    private ApiError(int code, String message, int httpStatus, String oauthError) {
        super(message);
        this.code = code;
        this.httpStatus = httpStatus;
        this.oauthError = oauthError;
    }

    /** HTTP 401 with "invalid_token" (or "unauthorized" when no token came): the app logs in again and retries. */
    public static ApiError unauthorized(boolean tokenGiven) {
        return new ApiError(2, tokenGiven ? "Invalid access token" : "Full authentication is required",
                401, tokenGiven ? "invalid_token" : "unauthorized");
    }

    /** An OAuth2 error of /oauth/token (invalid_grant, invalid_client, unsupported_grant_type, ...). */
    public static ApiError oauth(int httpStatus, String error, String description) {
        return new ApiError(2, description, httpStatus, error);
    }

    public int getCode() {
        return code;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getOauthError() {
        return oauthError;
    }
}
