package cn.m4399.operate.provider;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Collector;
import cn.m4399.operate.GameCallback;
import cn.m4399.operate.GameInfo;
import cn.m4399.operate.NetUtils;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.ServiceConfig;
import cn.m4399.operate.account.LoginResponse;
import cn.m4399.operate.aga.anti.AntiAddiction;
import cn.m4399.operate.api.CloudGameCouponViewProvider;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.RechargeSessionObserver;
import cn.m4399.operate.feature.service.ServiceHolder;
import cn.m4399.operate.main.panel.MainPanel;

import java.lang.ref.WeakReference;
import java.util.Observer;

public class SdkContext {
    private final UserManager userManager;
    public static final String sdkName =
            "cn.m4399.operate".replace("cn.m4399.", "");
    private static final SdkContext INSTANCE = new SdkContext();
    private WeakReference<Activity> activityRef;
    private final AntiAddiction antiAddiction;
    private final ServiceHolder serviceHolder;
    private ServiceConfig serviceConfig = null;
    private final NetUtils netUtils;
    private Callback<Void> initCallback;
    private GameCallback gameCallback;
    private SwitchState switchState;

    public BooleanFlag flagHolder;
    public Callback<Void> quitCallback;
    public MainPanel mainPanel;

    public static class BooleanFlag {
        private boolean value = true;

        public void setValue(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }
    }

    private SdkContext() {
        userManager = new UserManager();
        serviceHolder = new ServiceHolder(userManager);
        antiAddiction = new AntiAddiction();
        netUtils = new NetUtils();
        flagHolder = new BooleanFlag();
        mainPanel = new MainPanel();
        new CloudGameCouponViewProvider();
    }

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public static String getSdkVersion() {
        String sdkVersion = "3.14.4";
        sdkVersion = sdkVersion.replace("-SNAPSHOT", "");
        sdkVersion += ".574";
        return sdkVersion;
    }

    public UserModel getUser() {
        return userManager.user == null ? new UserModel() : userManager.user;
    }

    private final InitFlow initFlow = new InitFlow();

    final DeviceInfoProvider deviceProvider = new DeviceInfoProvider();

    public ParamMap<String, String> getUidParams(String uid) {
        return deviceProvider.getParamsForUid(uid);
    }

    public String getCanalId() {
        return deviceProvider.getCanalId();
    }

    public void initSdk(Activity activity, final Callback<Void> callback) {
        AppContext.init(activity);
        this.activityRef = new WeakReference<>(activity);
        deviceProvider.initialize();
        serviceConfig = new ServiceConfig();
        netUtils.init();

        initFlow.init(activity, new Callback<GameConfig>() {
            @Override
            public void onResult(LoginResult<GameConfig> result) {
                if (!result.isSuccess()) {
                    callback.onResult(new LoginResult<Void>(result));
                    return;
                }
                if (isBypassMode()) {
                    callback.onResult(LoginResult.SUCCESS);
                } else {
                    antiAddiction.check();
                    new Collector().start();
                    new RechargeSessionObserver().refreshUser();

                    GameConfig.Settings settings = result.getData().settings;
                    AppUtils.getApplicationInfoByName(settings.appName);
                    switchState = new SwitchState(settings.switches);
                    callback.onResult(LoginResult.SUCCESS);
                }
            }
        });
    }

    public void setActivity(Context context) {
        if (context instanceof Activity &&
                (activityRef == null || context != activityRef.get())) {
            activityRef = new WeakReference<>((Activity) context);
        }
    }

    public GameConfig getGameConfig() {
        return initFlow.config;
    }

    public ParamMap<String, String> getDeviceParams() {
        return deviceProvider.getIdentifierParams();
    }

    public String getEncryptedIdentifier() {
        return deviceProvider.getEncryptedIdentifier();
    }

    public String getUidOrIdentifier() {
        return deviceProvider.getUidOrIdentifier();
    }

    public String getDeviceIdentifier() {
        return deviceProvider.getDeviceIdentifier();
    }

    public String getDeviceModel() {
        return deviceProvider.getDeviceModel();
    }

    public boolean isBypassMode() {
        GameInfo info = SdkConfig2.getInstance().getGameInfo();
        return info.isBypassMode();
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public void showLogin(Activity activity, Callback<UserModel> callback) {
        userManager.showLogin(activity, callback);
    }

    public void loadUser(Callback<UserModel> callback) {
        userManager.loadUser(callback);
    }

    public void login(String refreshToken, String uid, String cloudExt,
                      Callback<LoginResponse> callback) {
        userManager.login(refreshToken, uid, cloudExt, callback);
    }

    public void setUser(UserModel user) {
        userManager.setUser(user);
    }

    public void saveUser(UserModel user) {
        userManager.saveUser(user);
    }

    public void addObserver(Observer observer) {
        userManager.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        userManager.deleteObserver(observer);
    }

    public AntiAddiction getAntiAddiction() {
        return antiAddiction;
    }

    public ServiceHolder getServiceHolder() {
        return serviceHolder;
    }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    public Callback<Void> getInitCallback() {
        return initCallback;
    }

    public GameCallback getGameCallback() {
        return gameCallback;
    }

    public boolean isAllowed() {
        return switchState == null || switchState.isEnabled();
    }

    public boolean isContextReady() {
        return AppContext.getContext() != null;
    }

    public boolean isInitialized() {
        return initFlow.config != null;
    }

    /**
     * Makes sure the saved user is loaded, so that getUser gives it.
     */
    public void prepare() {
        userManager.loadUser(null);
    }

    public boolean isUserValid() {
        return userManager.user != null && userManager.user.isValid();
    }

    public void resetDeviceSm() {
        deviceProvider.deviceSm.refresh();
    }

    public void setUdid(String id) {
        deviceProvider.setUdid(id);
    }

    public void clearUser() {
        userManager.clearUser();
    }

    public SwitchState getSwitchState() {
        return switchState;
    }

    public String getUdid() {
        return deviceProvider.getUdid();
    }

    @Override
    public String toString() {
        return "Device: \n" + getUidOrIdentifier() +
                "\n" + getUser().toString();
    }
}
