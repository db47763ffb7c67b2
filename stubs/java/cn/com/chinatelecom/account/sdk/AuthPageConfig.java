/*
 * Stand-in for the China Telecom one-key login SDK's auth-page config: the privacy text its page
 * shows. The request timeout it is given has no use in this stand-in.
 */
package cn.com.chinatelecom.account.sdk;

public class AuthPageConfig {
    public final CharSequence privacyText;

    public AuthPageConfig(int timeoutMs, CharSequence privacyText) {
        this.privacyText = privacyText;
    }
}
