package cn.m4399.operate.provider;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.ResponseParser;
import cn.m4399.operate.ResponseValidator;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.common.dialog.BaseDialog;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.common.dialog.MessageDialog;
import cn.m4399.operate.support.network.HttpRequest;

import java.util.Map;

import org.json.JSONObject;

public class InitFlow {
    GameConfig config;
    InitTask initTask;

    static class ConfigResponse implements ResponseParser {
        JSONObject result;

        @Override
        public boolean isSuccess(int statusCode, JSONObject json) {
            ResponseValidator validator = new ResponseValidator();
            validator.expect(200, "code");
            validator.require("result");
            return validator.validate(json);
        }

        @Override
        public void parse(JSONObject json) {
            result = json != null ? json : new JSONObject();
        }
    }

    private static class EnvConfigResponse implements ResponseParser {
        JSONObject sdkCheck;
        boolean envEncrypt;

        @Override
        public boolean isSuccess(int statusCode, JSONObject json) {
            ResponseValidator validator = new ResponseValidator();
            validator.expect(200, "code");
            return validator.validate(json);
        }

        @Override
        public void parse(JSONObject json) {
            if (json != null) {
                envEncrypt = json.optInt("env_encrypt", 0) == 1;
                sdkCheck = json.optJSONObject("sdk_check");
            }
        }

        JSONObject getSdkCheck() {
            return sdkCheck != null ? sdkCheck : new JSONObject();
        }
    }

    private static class InitTask implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final HttpRequest confInitRequest;
        private final HttpRequest funcSwitchRequest;
        private final HttpRequest confRequest;
        private Callback<GameConfig> callback;

        EnvConfigResponse deviceConfig;
        ConfigResponse funcSwitch;
        GameConfig gameConf;

        InitTask() {
            confInitRequest = HttpRequest.create();
            confInitRequest.url("https://api.sdk.example/openapiv2/conf-init.html");
            confInitRequest.param("data", SdkContext.getInstance().deviceProvider.getBaseJson());
            funcSwitchRequest = HttpRequest.create();
            funcSwitchRequest.url("https://api.sdk.example/openapiv2/func-switch.html");
            confRequest = HttpRequest.create();
            confRequest.url("https://api.sdk.example/openapiv2/conf.html");
        }

        private void notifySuccess() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gameConf.setFuncSwitch(funcSwitch.result);
                    callback.onResult(new LoginResult<GameConfig>(
                            LoginResult.SUCCESS, gameConf));
                }
            });
        }

        private void notifyResult(final LoginResult<?> result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new LoginResult<GameConfig>(result));
                }
            });
        }

        private void reportFailure(Map<String, String> params, LoginResult<?> result) {
            if (result != null && !result.isNetworkError()) {
                ErrorReporter reporter = new ErrorReporter();
                reporter.withAction("init.config");
                reporter.withParams(params);
                reporter.withStatusCode(result.getCode());
                reporter.withErrorResponse(result.getMessage());
                reporter.report();
            }
        }

        void start(Callback<GameConfig> callback) {
            this.callback = callback;
            AppContext.getExecutor().submit(this);
        }

        @Override
        public void run() {
            DeviceInfoProvider deviceProvider = SdkContext.getInstance().deviceProvider;

            if (deviceConfig == null) {
                LoginResult<EnvConfigResponse> confInitResult = confInitRequest
                        .execute(EnvConfigResponse.class);
                if (!confInitResult.isSuccess()) {
                    notifyResult(confInitResult);
                    return;
                } else {
                    deviceConfig = confInitResult.getData();
                    deviceProvider.encrypt = deviceConfig.envEncrypt;
                }
            }

            ParamMap<String, String> params = deviceProvider.getIdentifierParams();

            if (funcSwitch == null) {
                funcSwitchRequest.params(params);
                LoginResult<ConfigResponse> funcSwitchResult = funcSwitchRequest.execute(ConfigResponse.class);
                if (!funcSwitchResult.isSuccess()) {
                    reportFailure(params, funcSwitchResult);
                    notifyResult(funcSwitchResult);
                    return;
                } else {
                    funcSwitch = funcSwitchResult.getData();
                }
            }

            if (gameConf != null) {
                notifySuccess();
            } else {
                confRequest.params(params);
                LoginResult<GameConfig> confResult = confRequest.execute(GameConfig.class);
                if (confResult.isSuccess()) {
                    gameConf = confResult.getData();
                    gameConf.setSdkCheck(deviceConfig.getSdkCheck());
                    notifySuccess();
                } else {
                    reportFailure(params, confResult);
                    notifyResult(confResult);
                }
            }
        }
    }

    private void showQuitDialog(final Activity activity,
                                final Callback<GameConfig> callback,
                                final LoginResult<?> result) {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setMessage(result.getMessage());
        builder.setPositiveButton(ResUtil.getString("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onResult(new LoginResult<GameConfig>(result));
            }
        });

        MessageDialog dialog = new MessageDialog(activity, builder);
        dialog.show();
    }

    final void requestConfig(final Activity activity, final Callback<GameConfig> callback) {
        initTask.start(new Callback<GameConfig>() {
            @Override
            public void onResult(LoginResult<GameConfig> result) {
                if (result.isSuccess()) {
                    config = result.getData();
                    callback.onResult(result);
                } else if (result.isNetworkError()) {
                    showRetryDialog(activity, callback, result);
                } else {
                    showQuitDialog(activity, callback, result);
                }
            }
        });
    }

    private void showRetryDialog(final Activity activity,
                                 final Callback<GameConfig> callback,
                                 final LoginResult<?> result) {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setPositiveButton(ResUtil.getString("m4399_ope_retry"),
                new RetryClickListener(this, activity, callback));

        if (SdkConfig2.getInstance().getGameInfo().isBypassMode()) {
            builder.setNegativeButton(ResUtil.getString("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    callback.onResult(new LoginResult<GameConfig>(LoginResult.CANCELLED));
                }
            });
        } else {
            builder.setNegativeButton(ResUtil.getString("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onResult(new LoginResult<GameConfig>(result));
                }
            });
        }

        MessageDialog dialog = new MessageDialog(activity, builder);
        dialog.show();
    }

    public void init(final Activity activity, final Callback<GameConfig> callback) {
        initTask = new InitTask();
        requestConfig(activity, callback);
    }
}
