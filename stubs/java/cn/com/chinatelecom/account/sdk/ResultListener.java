/* Stand-in for the China Telecom one-key login SDK's result listener: gets each result as JSON. */
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String json);
}
