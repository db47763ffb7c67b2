package app.sdk.reflect;

import app.base.util.Logger;
import app.sdk.config.AdConfig;
import app.sdk.config.model.AdPositionConfig;
import app.sdk.util.AdReporter;

import java.util.List;

public abstract class AdStrategy {

    protected AdPositionConfig config;


    /**
     * 广告平台列表
     */
    protected List<AdConfig> platforms;


    /**
     * 当前加载的广告平台下标
     */
    protected int currentIndex = 0;

    protected int pendingIndex = 0;

    /**
     * 广告列表数量
     */
    protected int count = 0;
    /**
     * 暂停标识
     */
    protected boolean paused = false;


    /**
     * count is taken once here and stays 0 without a config. A non-null config needs a non-null
     * platforms list.
     */
    public AdStrategy(AdPositionConfig config) {
        this.config = config;
        if (config != null) {
            platforms = config.platforms;
            count = platforms.size();
        }
    }


    /**
     * 开始尝试加载广告
     */
    protected void tryPlatform(int index) {

        // index is not range-checked, so callers keep it within 0 to count - 1.
        if (hasPlatforms()) {
            AdConfig platform = platforms.get(index);

            Logger.debug("strategy", "index className =" + platform + ", index =" + index);

            loadPlatform(platform);
        }
    }

    protected abstract void loadPlatform(AdConfig adPlatformData);


    /**
     * 广告列表是否存在
     */
    protected boolean hasPlatforms() {
        return platforms != null && !platforms.isEmpty();
    }

    /**
     * 执行到底，重新回到队列的开始执行
     */
    protected void advance() {
        // Wraps round. With count 3 and starting at 0, the indices go 1, 2, 0.
        ++currentIndex;
        if (currentIndex >= count) {
            currentIndex = 0;
        }
        tryPlatform(currentIndex);
    }

    /**
     * Counts a failed platform and tries the next one. Once failures reach count, every platform has
     * failed: the count starts again at zero and true is returned, for the caller to pass the error on.
     */
    protected boolean countFailure(String tag, AdConfig platform, String message) {
        pendingIndex++;
        AdReporter.report(tag, pendingIndex, currentIndex, platform, message);
        if (pendingIndex >= count) {
            pendingIndex = 0;
            return true;
        }
        advance();
        return false;
    }

    public boolean isPaused() {
        return paused;
    }

    protected void resume() {
        paused = false;
    }

    protected void pause() {
        paused = true;
    }

}
