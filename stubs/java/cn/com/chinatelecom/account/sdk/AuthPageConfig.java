/* Stand-in for the China Telecom one-key login SDK's auth-page config: request timeout and privacy text. */
package cn.com.chinatelecom.account.sdk;

public class AuthPageConfig {
    public final int timeoutMs;
    public final CharSequence privacyText;

    public AuthPageConfig(int timeoutMs, CharSequence privacyText) {
        this.timeoutMs = timeoutMs;
        this.privacyText = privacyText;
    }
}
