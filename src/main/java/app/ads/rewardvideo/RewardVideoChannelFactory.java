/*
 * Singleton that maps a platform code to a reward-video channel class name and asks
 * ReflectionFactory.getOrCreate for an instance. Any failure becomes null for RewardVideoLoader to
 * report.
 */
package app.ads.rewardvideo;

import app.sdk.config.AdConfig;
import app.sdk.reflect.ReflectionFactory;
import app.base.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoChannelFactory extends ReflectionFactory<RewardVideoChannel> {
    private static final String TAG = "RewardVideoChannelFactory";
    /**
     * Keys are the same platform codes each channel passes to AdPlatformLauncher.launch. A code
     * not listed yields a null class name.
     */
    private static Map<String, String> channelClasses = new HashMap<String, String>();

    static {
        channelClasses.put("1", GdtRewardVideo.class.getName());
        channelClasses.put("5", ToutiaoRewardVideo.class.getName());
        channelClasses.put("6", KsRewardVideo.class.getName());
        channelClasses.put("7", BaiduRewardVideo.class.getName());
    }

    private RewardVideoChannelFactory() {
    }

    public static RewardVideoChannelFactory getInstance() {
        return FactoryHolder.INSTANCE;
    }

    public RewardVideoChannel createChannelAd(AdConfig targetPlatformConfig) {
        RewardVideoChannel videoAdChannel = null;
        try {
            // Any exception from the lookup or getOrCreate is logged and swallowed, so the caller
            // must handle a null result.
            String className = channelClasses.get(targetPlatformConfig.platformCode);
            videoAdChannel = getOrCreate(targetPlatformConfig.getPackagePrefix(), className, RewardVideoChannel.class);
            Logger.info(TAG, "reward video ad instantiate success");
        } catch (Exception e) {
            Logger.error(TAG, "reward video ad instantiate failed," + e.getMessage());
        }
        return videoAdChannel;
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so INSTANCE is
     * created lazily and only once.
     */
    private static class FactoryHolder {
        public static final RewardVideoChannelFactory INSTANCE = new RewardVideoChannelFactory();
    }
}
