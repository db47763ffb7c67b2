package cn.m4399.operate.provider;

import android.content.DialogInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.LoginResult;

class RetryCallback implements Callback<Void> {
    final RetryClickListener clickListener;
    final DialogInterface dialog;

    RetryCallback(RetryClickListener clickListener, DialogInterface dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onResult(LoginResult<Void> result) {
        if (result.isSuccess()) {
            clickListener.initFlow.requestConfig(clickListener.activity, new DismissCallback(this));
        }
    }
}
