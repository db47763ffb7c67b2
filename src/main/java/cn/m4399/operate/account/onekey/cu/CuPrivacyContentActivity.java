/*
 * Shows a privacy document in a WebView with a title bar, a return button and a progress bar. The
 * title and URL come from intent extras, with a URL from a string resource as the fallback. The
 * layout and close animations come from the current CuLoginProvider's config. The page is hidden
 * while each load runs, and onDestroy wipes the WebView and the app's cookies.
 */
package cn.m4399.operate.account.onekey.cu;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.LoginParams;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.account.login.base.AccountManager;

public class CuPrivacyContentActivity extends FragmentActivity {
    private static final String KEY_TITLE = "UcPrivacyContentActivity.KEY_TITLE";
    private static final String KEY_ENTRY = "UcPrivacyContentActivity.KEY_ENTRY";

    /**
     * Has no null check, unlike CuLoginActivity's version, so the layout must contain the view.
     */
    private void bindClick(int id, View.OnClickListener l) {
        View clickView = findViewById(id);
        clickView.setClickable(true);
        clickView.setFocusable(true);
        clickView.setOnClickListener(l);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        TextView titleView = findViewById(ResUtil.getViewId("ct_account_webview_title"));
        // Without a title extra, the layout's own title text is kept.
        if (getIntent() != null && getIntent().getStringExtra(KEY_TITLE) != null) {
            titleView.setText(getIntent().getStringExtra(KEY_TITLE));
        }

        bindClick(ResUtil.getViewId("ct_account_webview_return"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final WebView webView = findViewById(ResUtil.getViewId("ct_account_webview"));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                final ProgressBar progressBar = findViewById(ResUtil.getViewId(
                        "ct_account_progressbar_gradient"));

                // At 100 the bar is filled and then hidden 400 ms later. Any lower value shows it
                // again, so a new load brings it back.
                if (newProgress == 100) {
                    progressBar.setProgress(newProgress);
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 400);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page stays invisible from onPageStarted until onPageFinished, so partly
                // drawn content is never shown.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webView.setVisibility(View.INVISIBLE);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // disable access to local resources
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        // setMixedContentMode exists only from API 21, and mixed content is allowed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Falls back to the URL in the string resource m4399_login_privacy_protocol_unicom when no
        // entry extra is given.
        webView.loadUrl((getIntent() != null && getIntent().getStringExtra(KEY_ENTRY) != null) ?
                getIntent().getStringExtra(KEY_ENTRY) : getString(ResUtil.getStringId("m4399_login_privacy_protocol_unicom"))
        );
    }

    /**
     * Reads config from AccountManager's provider on each call and assumes it is a
     * CuLoginProvider; any other type throws ClassCastException.
     */
    private LoginParams getConfig() {
        return ((CuLoginProvider) AccountManager.getInstance().getProvider()).getConfig();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getConfig().getFinishEnterAnim(), getConfig().getFinishExitAnim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getConfig().getPrivacyLayout());
        initWebView();
    }

    @Override
    public void onDestroy() {
        // Clears history, form data and cache before destroy. CookieManager is shared by the whole
        // app, so removing all cookies here also clears them for any other WebView in the process.
        super.onDestroy();

        WebView webView = findViewById(ResUtil.getViewId("ct_account_webview"));
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.destroy();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }
}
