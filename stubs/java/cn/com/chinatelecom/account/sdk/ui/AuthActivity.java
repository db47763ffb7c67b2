/*
 * Stand-in for the China Telecom one-key login SDK's auth page: shows the app's layout from
 * AuthViewConfig with the masked number, and reports login (only with privacy checked), back and
 * "other login way" to CtAuth. Like the SDK, it leaves closing the page to the app.
 */
package cn.com.chinatelecom.account.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import stubs.carrier.SimCard;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CtAuth auth = CtAuth.getInstance();
        final AuthViewConfig config = auth.viewConfig();
        auth.setPage(this);
        setContentView(config.layoutId);
        ((TextView) findViewById(config.numberViewId)).setText(SimCard.maskedPhone());
        if (config.privacyTextId != 0) {
            TextView privacy = findViewById(config.privacyTextId);
            privacy.setText(auth.pageConfig().privacyText);
            privacy.setMovementMethod(LinkMovementMethod.getInstance());
        }
        final CheckBox checkBox = config.privacyCheckBoxId == 0 ? null : (CheckBox) findViewById(config.privacyCheckBoxId);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(config.privacyListener);
        }
        findViewById(config.loginButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox == null || checkBox.isChecked()) {
                    auth.onPageResult(0, "success");
                } else {
                    Toast.makeText(AuthActivity.this, "请先阅读并同意协议", Toast.LENGTH_SHORT).show();
                }
            }
        });
        onClick(config.navReturnId, 80200, "用户取消登录");
        onClick(config.otherLoginId, 80201, "用户切换其他登录方式");
    }

    private void onClick(int id, final int code, final String msg) {
        View view = id == 0 ? null : findViewById(id);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CtAuth.getInstance().onPageResult(code, msg);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        CtAuth.getInstance().onPageResult(80200, "用户取消登录");
    }
}
