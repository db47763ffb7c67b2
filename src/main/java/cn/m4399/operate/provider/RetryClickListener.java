package cn.m4399.operate.provider;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.ServerCheckGuard;

class RetryClickListener implements DialogInterface.OnClickListener {
    final InitFlow initFlow;
    final Activity activity;
    final Callback callback;

    RetryClickListener(InitFlow initFlow, Activity activity, Callback callback) {
        this.initFlow = initFlow;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        ServerCheckGuard.checkServer(new RetryCallback(this, dialog));
    }
}
