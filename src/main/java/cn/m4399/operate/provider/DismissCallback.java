package cn.m4399.operate.provider;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;

class DismissCallback implements Callback<GameConfig> {
    final RetryCallback retryCallback;

    DismissCallback(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void onResult(LoginResult<GameConfig> result) {
        if (result.isSuccess()) {
            retryCallback.dialog.dismiss();
        }

        retryCallback.clickListener.callback.onResult(result);
    }
}
