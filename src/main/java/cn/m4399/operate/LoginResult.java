package cn.m4399.operate;

/**
 * Outcome of an SDK operation: a code, a success flag, a message and optional data. A result made
 * for a failed transport (no connection, timeout, IO error, HTTP status outside 2xx) answers true
 * to isNetworkError, and the copies keep that flag.
 */
public class LoginResult<T> {
    /**
     * Shared by all callers and exposed only through getters; code 0 means success here, and the
     * failures use 1, 2, 4 and 5.
     */
    public static final LoginResult<Void> SUCCESS = new LoginResult<>(0, true, "success");
    public static final LoginResult<Void> FAILURE = new LoginResult<>(1, false, "failure");
    public static final LoginResult<Void> CANCELLED = new LoginResult<>(2, false, "cancelled");
    public static final LoginResult<Void> INVALID = new LoginResult<>(4, false, "invalid");
    public static final LoginResult<Void> TOO_FREQUENT = new LoginResult<>(5, false, "too frequent");

    private final int code;
    private final boolean success;
    private final String message;
    private final T data;
    /**
     * Not final because the factory and the copy constructor set it after the chained constructor
     * has run.
     */
    private boolean networkError;

    public LoginResult(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    public LoginResult(int code, boolean success, int messageResId) {
        // The text is resolved once here; a missing resource id or context gives an empty message.
        this(code, success, ResUtil.getString(messageResId), null);
    }

    public LoginResult(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    /**
     * Copies code, flag and message; the data is dropped.
     */
    public LoginResult(LoginResult<?> other) {
        this(other, null);
    }

    /**
     * Re-types a result: new LoginResult<>(SUCCESS, true) yields code 0, success true, message
     * "success" and data true.
     */
    public LoginResult(LoginResult<?> other, T data) {
        this(other.code, other.success, other.message, data);
        this.networkError = other.networkError;
    }

    public static <T> LoginResult<T> networkError(int code, String message) {
        LoginResult<T> result = new LoginResult<>(code, false, message);
        result.networkError = true;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    @Override
    public String toString() {
        return "LoginResult{code=" + code + ", success=" + success + ", message='" + message
                + "', networkError=" + networkError + ", data=" + data + '}';
    }
}
