/*
 * Decides whether the user must accept a new agreement protocol before going on, and reports
 * acceptance to the server. checkAgreement compares the protocol saved in Prefs with the one in
 * the game config; a match passes at once. Otherwise it fetches a notice and, if the notice is
 * valid, shows ProtocolDialog, whose buttons store the protocol and call uploadAgreement. A failed
 * upload caused by a network error sets uploadPending, and retryUpload resends it. The static
 * retryCount and uploadPending are shared by every upload in the process.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ActivityLauncher;
import cn.m4399.operate.AppEnvironment;
import cn.m4399.operate.ResponseParser;
import cn.m4399.operate.ResponseValidator;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.common.dialog.BaseDialog.DialogBuilder;
import cn.m4399.operate.common.dialog.ContentDialog;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.LoginPopup;
import cn.m4399.operate.provider.GameConfig;
import cn.m4399.operate.provider.SdkContext;
import cn.m4399.operate.support.component.MaxHeightScrollView;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.HttpResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The checker for agreements that will verify the version of agreements and report it when
 * the agreements is agreed.
 */
public class AgreementChecker {
    /**
     * Counts retries made through retryUpload. No code in this class resets it, so no more than
     * three retries happen while the class is loaded.
     */
    private static int retryCount;
    /**
     * Set only when an upload fails with a network error and cleared on success; failures of any
     * other kind leave it unchanged.
     */
    private static boolean uploadPending;

    static void checkAgreement(final Activity activity, final Callback<Void> callback) {
        // Empty until the ok or cancel button of a protocol dialog has stored a protocol.
        String localProtocol = Prefs.getString("key_auth_agreement_protocol", "");
        //新增协议相同且本地不为空情况，直接放行 Add the same protocol and the local not belong equals "", pass through directly
        GameConfig config = SdkContext.getInstance().getGameConfig();
        // A missing game config or agreement is reported as disagreement (code 1), not as success.
        if (null == config) {
            callback.onResult(new LoginResult<>(1, false,
                    ResUtil.getString("m4399_ope_account_login_disagreement")));
            return;
        }
        if (null == config.agreement) {
            callback.onResult(new LoginResult<>(1, false,
                    ResUtil.getString("m4399_ope_account_login_disagreement")));
            return;
        }

        String remoteProtocol = config.agreement.protocol;

        // Example: local "v2" and remote "v2" pass with SUCCESS and no request. An empty local
        // value always goes to the server, even when the remote protocol is empty too.
        if (!TextUtils.isEmpty(localProtocol) && localProtocol.equals(remoteProtocol)) {
            callback.onResult(LoginResult.SUCCESS);
            return;
        }

        HashMap<String, String> params = SdkContext.getInstance().getDeviceParams();
        params.put("type", "1");
        // Sends the stored protocol, possibly empty, together with the device parameters.
        params.put("protocol", localProtocol);
        HttpRequest request = HttpRequest.create();
        request.url("https://m.sdkapi.example/openapiv2/protocol-notice.html");
        request.params(params);
        // Whether the result counts as success is decided by ProtocolNotice.isSuccess, and the
        // parsed notice becomes result.getData().
        request.send(ProtocolNotice.class, new Callback<ProtocolNotice>() {
            @Override
            public void onResult(LoginResult<ProtocolNotice> result) {
                if (result.isSuccess()) {
                    // 弹出协议
                    new ProtocolDialog(activity, result.getData(), callback).show();
                } else {
                    // A failed result that still carries code 200 is treated as "nothing new to
                    // accept" and passes. Every other failure is reported as FAILURE.
                    callback.onResult(result.getCode() == 200 ? LoginResult.SUCCESS : LoginResult.FAILURE);
                }
            }
        });
    }

    static void uploadAgreement(String protocol) {
        //上报协议 Report agreements
        HashMap<String, String> params = SdkContext.getInstance().getDeviceParams();
        params.put("protocol", protocol);
        // Needs a logged-in user, since the uid is read from getUser().
        params.put("uid", SdkContext.getInstance().getUser().uid);
        HttpRequest request = HttpRequest.create();
        request.url("https://m.sdkapi.example/openapiv2/protocol-agree.html");
        request.params(params);
        request.send(new Callback<HttpResult>() {
            @Override
            public void onResult(LoginResult<HttpResult> result) {
                if (result.isSuccess()) {
                    uploadPending = false;
                    return;
                }

                // Only network errors mark the upload as pending; a server rejection is not
                // retried.
                if (result.isNetworkError()) {
                    uploadPending = true;
                    // The first failure only marks the upload pending, because retryCount is 0; a
                    // later external retryUpload call starts the chain. Trace: fail (count 0) →
                    // retryUpload sends, count 1 → fail → sends, count 2 → fail → sends, count 3 →
                    // fail → 3 < 3 is false, so the chain stops.
                    if (retryCount > 0) {
                        retryUpload();
                    }
                }
            }
        });
    }

    static void retryUpload() {
        if (uploadPending && retryCount < 3) {
            // Re-reads the protocol from Prefs rather than reusing the uploaded argument. The ok
            // handler stores that value before its first upload, so both match.
            uploadAgreement(Prefs.getString("key_auth_agreement_protocol", ""));
            retryCount++;
        }
    }

    /**
     * The structure of agreements.
     */
    private static class ProtocolNotice implements ResponseParser {
        private String title;
        private String content;
        /**
         * okName and cancelName default to "" so that an empty name leaves that button without a
         * label in createBuilder.
         */
        private String okName = "";
        private String okFunc;
        private String cancelName = "";
        private String cancelFunc;
        private String read;

        @Override
        public boolean isSuccess(int statusCode, JSONObject response) {
            ResponseValidator validator = new ResponseValidator();
            // Valid only when "code" equals 200 and a "result" key is present.
            validator.expect(200, "code");
            validator.require("result");
            return validator.validate(response);
        }

        @Override
        public void parse(JSONObject json) {
            title = json.optString("title");
            content = json.optString("content");
            read = json.optString("read");
            JSONArray buttons = json.optJSONArray("buttons");
            if (null == buttons) {
                return;
            }

            JSONObject button;
            // With two or more buttons, index 0 is cancel and index 1 is ok; any further entries
            // are ignored.
            if (buttons.length() > 1) {
                JSONObject cancel = buttons.optJSONObject(0);
                button = buttons.optJSONObject(1);
                cancelName = cancel.optString("name");
                cancelFunc = cancel.optString("func");
            } else if (buttons.length() > 0) {
                button = buttons.optJSONObject(0);
            } else {
                // An empty array leaves okName as "" and okFunc as null, the same as a missing
                // array.
                return;
            }

            okName = button.optString("name");
            okFunc = button.optString("func");
        }
    }

    private static class ProtocolDialog extends ContentDialog implements Callback<String> {
        private final ProtocolNotice info;

        private ProtocolDialog(Activity activity, ProtocolNotice info, Callback<Void> callback) {
            super(activity, createBuilder(info, callback));
            setOwnerActivity(activity);
            this.info = info;

            // Marks an agreement as pending; only the ok path clears this flag.
            Prefs.putBoolean("key_need_agree", true);
        }

        /**
         * Create {@link DialogBuilder} by the parameter of {@link ProtocolNotice}.
         */
        private static DialogBuilder createBuilder(final ProtocolNotice info, final Callback<Void> callback) {
            final DialogBuilder builder = new DialogBuilder();
            builder.setLayout(ResUtil.getLayoutId("m4399_ope_account_agreement_dialog"));
            builder.setWidth(ResUtil.dimen("m4399_dialog_width_medium"));
            // The label is rendered as HTML, or passed as null when the server gave no name.
            builder.setNegativeButton(TextUtils.isEmpty(info.cancelName) ? null : Html.fromHtml(info.cancelName), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onButtonClick(info.cancelFunc, dialog, callback);
                }
            });
            builder.setPositiveButton(TextUtils.isEmpty(info.okName) ? null : Html.fromHtml(info.okName), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onButtonClick(info.okFunc, dialog, callback);
                }
            });
            return builder;
        }

        private static void onButtonClick(String func, DialogInterface dialog, Callback<Void> callback) {
            LoginResult<Void> result;
            // The action comes from the server's button "func". Values other than "ok", "cancel"
            // and "kill_process" leave the dialog open and never call back.
            switch (func) {
                case "ok":
                    // Accepting needs a network connection, since acceptance is uploaded; when
                    // offline a toast is shown and the dialog stays open.
                    if (!AppEnvironment.isNetworkAvailable()) {
                        ActivityLauncher.showToast(ResUtil.getString("m4399_ope_share_pic_down_error"));
                        return;
                    }

                    dialog.dismiss();
                    // Stored before the upload, so that retryUpload later reads this same protocol
                    // from Prefs.
                    Prefs.putString("key_auth_agreement_protocol", SdkContext.getInstance().getGameConfig().agreement.protocol);
                    Prefs.putBoolean("key_need_agree", false);
                    SdkContext.getInstance().resetDeviceSm();
                    // Report the status of agreement.
                    String remoteProtocol = SdkContext.getInstance().getGameConfig().agreement.protocol;
                    AgreementChecker.uploadAgreement(remoteProtocol);

                    result = LoginResult.SUCCESS;
                    break;
                case "cancel":
                    dialog.dismiss();
                    // Cancelling also stores the remote protocol, so the next checkAgreement
                    // against an unchanged remote protocol passes without showing the dialog
                    // again.
                    Prefs.putString("key_auth_agreement_protocol", SdkContext.getInstance().getGameConfig().agreement.protocol);

                    result = new LoginResult<>(1, false,
                            ResUtil.getString("m4399_ope_account_login_disagreement"));
                    break;
                case "kill_process":
                    dialog.dismiss();
                    // Code 5 carries the quit message; what happens next is up to the callback
                    // given to checkAgreement.
                    result = new LoginResult<>(5, false,
                            ResUtil.getString("m4399_ope_quit_game"));
                    break;
                default:
                    return;
            }

            callback.onResult(result);
        }

        @Override // cn.m4399.operate.Callback
        public void onResult(LoginResult<String> result) {
            // Link clicks inside the title, content and read texts arrive here, with the link as
            // the data, and are opened over this dialog.
            LoginPopup.openLink(getOwnerActivity(), this, result.getData());
        }

        @Override
        protected void initViews() {
            MaxHeightScrollView scrollView = findViewById(ResUtil.getViewId("m4399_ope_id_msv_read"));
            // Caps the read area at 70dp, converted to pixels; for example, density 3.0 gives
            // 210px.
            int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, ResUtil.resources().getDisplayMetrics());
            scrollView.setMaxHeightIntValue(maxHeight);
            AlignTextView title, content, read;
            title = findViewById(ResUtil.getViewId("m4399_ope_id_atv_title"));
            content = findViewById(ResUtil.getViewId("m4399_ope_id_atv_content"));
            read = findViewById(ResUtil.getViewId("m4399_ope_id_atv_read"));

            title.setAlignText(info.title, ResUtil.getColor("m4399_ope_color_333333"), 4.5f, 16);
            content.setAlignText(info.content, ResUtil.getColor("m4399_ope_color_333333"), 4.0f, 14);
            read.setAlignText(info.read, ResUtil.getColor("m4399_ope_color_666666"), 4.0f, 10);

            title.setOnALabelClick(this);
            content.setOnALabelClick(this);
            read.setOnALabelClick(this);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            // It will shown in 500ms.
            final View placeholder = findViewById(ResUtil.getViewId("m4399_ope_id_agreement_placeholder"));
            // On every focus change the placeholder is hidden and then shown again 500ms later.
            placeholder.setVisibility(View.GONE);
            placeholder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    placeholder.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }
}
