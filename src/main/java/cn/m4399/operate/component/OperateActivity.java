/*
 * A host activity whose content is chosen from intent extras. It first applies an optional theme
 * and title. It then either adds a fragment, instantiated by class name with all the extras as its
 * arguments, or shows a plain WebView loading the URL extra when no fragment is named.
 */
package cn.m4399.operate.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.OperateRouter;

/**
 * The SDK's host activity: applies the theme extra, then shows the fragment named in the intent
 * (the intent extras are its arguments), or a web page of the url when no fragment is named.
 */
public class OperateActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(OperateRouter.KEY_THEME, 0);
        // Zero means no theme extra was given. The theme is set before super.onCreate so that it
        // applies to the window.
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        String title = intent.getStringExtra(OperateRouter.KEY_TITLE);
        if (title != null) {
            setTitle(title);
        }
        String fragment = intent.getStringExtra(OperateRouter.KEY_FRAGMENT);
        if (fragment == null) {
            // A new WebView is created and loaded on every onCreate, recreation included, because
            // nothing about the page is saved.
            WebView page = new WebView(this);
            page.setWebViewClient(new WebViewClient());
            setContentView(page);
            page.loadUrl(intent.getStringExtra(OperateRouter.KEY_URL));
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, Fragment.instantiate(this, fragment, intent.getExtras()))
                    .commit();
        }
    }
}
