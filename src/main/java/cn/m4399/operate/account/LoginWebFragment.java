/*
 * Hosts a JavaScript-enabled WebView on the login url from the arguments and watches its
 * navigations. When the page redirects to the callback path, the fragment stops that load, logs in
 * with the uid and refresh token and finishes its activity. answered keeps onDestroy from also
 * reporting a cancel.
 */
package cn.m4399.operate.account;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.OperateRouter;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.provider.SdkContext;

/**
 * The account login page. The login server's page ends on oauth-callback.html with the uid and a
 * refresh token; the token login that follows goes to LoginManager.onAuthResult. Leaving the page
 * before that answers code 18.
 */
public class LoginWebFragment extends Fragment {
    private boolean answered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView page = new WebView(getActivity());
        page.getSettings().setJavaScriptEnabled(true);
        page.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Any other page, or a url without a path, loads normally in the WebView.
                if (uri.getPath() == null || !uri.getPath().endsWith("/oauth-callback.html")) {
                    return false;
                }
                onLoggedIn(uri.getQueryParameter("uid"), uri.getQueryParameter("refresh_token"));
                // Returning true keeps the callback page itself from loading.
                return true;
            }
        });
        page.loadUrl(getArguments().getString(OperateRouter.KEY_URL));
        return page;
    }

    private void onLoggedIn(String uid, String refreshToken) {
        // Set before the network call, so leaving during the token login reports no cancel; the
        // login's own result is still delivered.
        answered = true;
        SdkContext.getInstance().login(refreshToken, uid, "", new Callback<LoginResponse>() {
            @Override
            public void onResult(LoginResult<LoginResponse> result) {
                LoginManager.getInstance().onAuthResult(result);
                // The fragment may be detached by the time the login answers, so the activity is
                // checked first.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroy while the activity stays alive, as on recreation, is not treated as leaving.
        if (!answered && getActivity() != null && getActivity().isFinishing()) {
            LoginManager.getInstance().onAuthResult(new LoginResult<LoginResponse>(18, false,
                    ResUtil.getStringId("m4399_ope_account_login_user_cancelled")));
        }
    }
}
