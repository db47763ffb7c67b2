/*
 * Built from a prefetch AuthResult; isValid needs code 0 and an expiry still in the future.
 */
package cn.m4399.operate;

/**
 * The Telecom number prefetch: the SDK's code and message, the masked number and when it expires.
 */
public class CacheData {
    final int code;
    final String message;
    final String maskedPhone;
    final long expiry;

    /**
     * e.g. expiredTime 3600 gives expiry now + 3,600,000 ms; a missing expiredTime gives 0, so the
     * entry is already expired, and a missing number gives an empty maskedPhone.
     */
    CacheData(AuthResult result) {
        code = result.getCode();
        message = result.getMessage();
        maskedPhone = result.data.optString("number");
        // The SDK gives the lifetime in seconds.
        expiry = System.currentTimeMillis() + result.data.optLong("expiredTime") * 1000;
    }

    boolean isValid() {
        return code == 0 && System.currentTimeMillis() < expiry;
    }

    LoginResult<CacheData> toResult() {
        // Passes code == 0 as the success flag and this object as the payload.
        return new LoginResult<CacheData>(code, code == 0, message, this);
    }
}
