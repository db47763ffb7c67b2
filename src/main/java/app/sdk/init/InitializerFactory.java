/*
 * Maps a platform type to its PlatformInitializer class and hands out one instance per class. It
 * looks up the registered class name, reuses an existing instance, and otherwise builds a new one
 * by reflection through its no-argument constructor.
 */
package app.sdk.init;

import app.base.util.Logger;
import app.sdk.config.model.PlatformData;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class InitializerFactory {

    private static Map<String, PlatformInitializer> instances;
    private static Map<String, String> channelClasses;

    static {
        // This block runs before the registration block below, because static initializers run in
        // the order they appear; swapping them would call put on null maps.
        instances = new WeakHashMap<>();
        channelClasses = new HashMap<>();
    }

    static {
        // 注册 SDK 初始化类
        InitializerFactory.channelClasses.put("1", GdtInitializer.class.getName());
        InitializerFactory.channelClasses.put("5", TouTiaoInitializer.class.getName());
        InitializerFactory.channelClasses.put("6", KsInitializer.class.getName());
        InitializerFactory.channelClasses.put("7", BaiduInitializer.class.getName());
    }

    private PlatformInitializer getInitializer(String className) throws Exception {
        PlatformInitializer initializer;
        if (instances.get(className) == null) {

            initializer = newInitializer(className, PlatformInitializer.class);

            // Keys come from channelClasses, whose values keep the same String objects strongly
            // reachable, so these weakly held entries stay for as long as the class is registered.
            instances.put(className, initializer);
        } else {
            initializer = instances.get(className);
        }
        return initializer;
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * at that point.
     */
    private static class Holder {
        public static final InitializerFactory INSTANCE = new InitializerFactory();
    }

    private InitializerFactory() {}

    public static InitializerFactory getInstance() {
        return Holder.INSTANCE;
    }

    public PlatformInitializer createInitializer(PlatformData config) {
        if (config == null) {
            return null;
        }
        PlatformInitializer initializer;
        try {
            // An unregistered type gives a null class name. Any exception thrown while creating
            // the initializer is logged and turned into a null result.
            String channelClassName = channelClasses.get(config.platformType);
            initializer = getInitializer(channelClassName);

            Logger.debug("InitializeFactory", "InitializeSDK instantiate success channelClassName = " + channelClassName);
        } catch (Exception e) {
            initializer = null;
            Logger.info("InitializeFactory", "InitializeSDK instantiate failed," + e.getMessage());
        }
        return initializer;
    }

    protected PlatformInitializer newInitializer(String initializeClassName, Class<PlatformInitializer> target) throws Exception {
        Constructor<? extends PlatformInitializer> constructor = Class.forName(initializeClassName)
                .asSubclass(target)
                .getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
