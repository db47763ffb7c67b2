/*
 * Loads a reward video through the Baidu SDK once that platform's SDK has launched, and shows it
 * on request. SDK listener errors are logged and forwarded to the dispatcher inherited from
 * AbstractRewardVideo.
 */
package app.ads.rewardvideo;

import android.app.Activity;

import app.sdk.config.AdConfig;
import app.sdk.init.AdPlatformLauncher;
import app.sdk.init.callback.InitCallback;
import app.sdk.message.ErrorMessages;
import app.base.util.ClassUtils;
import app.base.util.Logger;

import com.baidu.mobads.sdk.api.n;
import com.baidu.mobads.sdk.api.o;

public class BaiduRewardVideo extends AbstractRewardVideo {

    private o baiduRewardAd;

    @Override
    protected void doLoad() {
        // When the check reports the SDK class missing, the load ends with a class-not-found error
        // and the SDK launch never starts.
        if (ClassUtils.isClassMissing("com.baidu.mobads.sdk.api.RewardVideoAd")) {
            String message = ErrorMessages.loadFailedMessage("Reward Video",
                    ErrorMessages.classNotFoundMessage("com.baidu.mobads.sdk.api.RewardVideoAd"));
            callback.onAdError(message);
            return;
        }
        // Platform code "7" is the same key RewardVideoChannelFactory maps to this class. Loading
        // only proceeds after the launch reports success.
        AdPlatformLauncher.launch("7", new InitCallback() {

            @Override
            public void onSuccess() {
                loadBaiduAd();
            }

            @Override
            public void onFailure() {
                callback.onAdError("Baidu Channel SDK Init failed");
            }
        });
    }
    private void loadBaiduAd() {
        // The ad is built with the application context rather than the activity, and its listener
        // reports errors through the shared callback.
        baiduRewardAd = new o(activity.getApplicationContext(), adConfig.unitId, new BaiduAdListener());
        baiduRewardAd.a(3);
        n.a_2 build = new n.a_2();
        build.a("sex", "1");
        build.a("page_title", "测试书名");
        n request = build.a();
        baiduRewardAd.a(request);
        baiduRewardAd.a();
    }

    @Override
    public void show(Activity activity, AdConfig targetConfig) {
        // This field stays null until loadBaiduAd has run, so a show before the SDK launch
        // succeeds is reported as not ready.
        if (baiduRewardAd != null) {
            baiduRewardAd.b();
        } else {
            String message = ErrorMessages.loadFailedMessage("Reward Video", "AD not ready now!");
            callback.onAdError(message);
        }
    }

    class BaiduAdListener implements o.a_2 {
        @Override
        public void a(String errMsg) {
            String message = ErrorMessages.loadFailedMessage("Reward Video", errMsg);
            Logger.info("BaiduRewardVideo", message);
            callback.onAdError(message);
        }
    }
}
