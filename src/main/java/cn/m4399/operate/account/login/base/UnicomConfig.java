/*
 * Holds one carrier's login credentials and the provider keys that need a new-number check; every
 * value is fixed at construction.
 */
package cn.m4399.operate.account.login.base;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A carrier's login settings: the carrier app id, key, secret and session id, and the providers
 * for which new numbers must be confirmed.
 */
public class UnicomConfig {
    private final String appId;
    private final String appKey;
    private final String appSecret;
    private final String sessionId;
    private final List<String> newUserChecks;

    public UnicomConfig(String appId, String appKey, String appSecret, String sessionId, String... newUserChecks) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.sessionId = sessionId;
        // Arrays.asList wraps the varargs array in a fixed-size list. With no keys passed the list
        // is empty, and checkNewUser is then always false.
        this.newUserChecks = Arrays.asList(newUserChecks);
    }

    /**
     * Returns a fresh random UUID string on every call, used as the seq of a request.
     */
    public static String createSeq() {
        return UUID.randomUUID().toString();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Matches exactly, case-sensitive, against the keys given to the constructor.
     */
    public boolean checkNewUser(String providerKey) {
        return newUserChecks.contains(providerKey);
    }
}
