/*
 * Opens a URL in a full-size WebView dialog owned by the given activity. openLink checks its
 * arguments, builds the popup and shows it. Every link the loaded page tries to follow is
 * cancelled in the WebView and handed to the handler as a SUCCESS result carrying that link, so
 * the popup keeps showing its first page.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;

/**
 * An in-app web popup over the login UI. It opens a label's link; a link tapped inside the page
 * goes back to the handler that opened it.
 */
public class LoginPopup extends Dialog {
    private final Callback<String> linkHandler;

    private LoginPopup(Activity activity, Callback<String> linkHandler) {
        super(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.linkHandler = linkHandler;
        setOwnerActivity(activity);
    }

    public static void openLink(Activity activity, Callback<String> linkHandler, String url) {
        // A null or finishing activity, or an empty URL, opens nothing and gives no callback.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) {
            return;
        }
        LoginPopup popup = new LoginPopup(activity, linkHandler);
        popup.setContentView(popup.createWebView(url), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popup.show();
    }

    private WebView createWebView(String url) {
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (linkHandler != null) {
                    linkHandler.onResult(new LoginResult<>(LoginResult.SUCCESS, link));
                }
                // Returning true cancels the navigation, so only the handler decides what happens
                // with the link. A null handler means the tap is silently dropped.
                return true;
            }
        });
        webView.loadUrl(url);
        return webView;
    }
}
