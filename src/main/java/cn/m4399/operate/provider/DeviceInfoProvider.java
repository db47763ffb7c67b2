package cn.m4399.operate.provider;

import android.text.TextUtils;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AppUtils;
import cn.m4399.operate.CachedValue;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.GameInfo;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.SdkConfig2;
import cn.m4399.operate.SecureStore;
import cn.m4399.operate.SystemInfo;
import cn.m4399.operate.ParamMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class DeviceInfoProvider {
    boolean encrypt;
    private final NetworkTypeCache networkType;
    private String deviceModel, screenResolution, gameVersion, systemVersion, mockUid;
    private long gameVersionCode;
    final SmDeviceStore deviceSm;
    private final CanalProvider canal;
    private final UdidManager udid;
    private final DeviceIdentifier deviceIdentifier;
    private final AesEncryptor encryptor;

    DeviceInfoProvider() {
        deviceModel = SystemInfo.DEVICE_MODEL;
        systemVersion = SystemInfo.SYSTEM_VERSION;
        gameVersion = "";
        gameVersionCode = 0;

        networkType = new NetworkTypeCache();
        deviceSm = new SmDeviceStore();
        canal = new CanalProvider();
        udid = new UdidManager();
        deviceIdentifier = new DeviceIdentifier();
        encryptor = new AesEncryptor();
    }

    /* default */ ParamMap<String, String> getParamsForUid(String uid) {
        return buildDeviceParams(buildUidJson(uid));
    }

    /* default */ String getCanalId() {
        return canal.getCanalId();
    }

    /* default */ ParamMap<String, String> getIdentifierParams() {
        return buildDeviceParams(getUidOrIdentifier());
    }

    /* default */ void setUdid(String id) {
        udid.setUdid(id);
    }

    // Sends the JSON encrypted as "env" when enabled, else in plain text as "device".
    private ParamMap<String, String> buildDeviceParams(String json) {
        ParamMap<String, String> params = new ParamMap<>();

        if (encrypt) {
            String encrypted = encryptor.encrypt(json);
            if (encrypted != null) {
                params.put("env", encrypted);
                return params;
            }
        }
        params.put("device", json);
        return params;
    }

    /* default */ String getEncryptedIdentifier() {
        return encrypt ? encryptor.encrypt(getUidOrIdentifier()) : "";
    }

    private String buildUidJson(String uid) {
        try {
            return buildPayload().key("UID").value(uid).endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /* default */ String getBaseJson() {
        GameInfo info = SdkConfig2.getInstance().getGameInfo();

        try {
            return new JSONStringer().object()
                    .key("SDK_VERSION").value(SdkContext.getSdkVersion())
                    .key("GAME_KEY").value(info == null ? "" : info.getGameKey())
                    .key("GAME_VERSION").value(gameVersion)
                    .key("GAME_VERSION_CODE").value(gameVersionCode)
                    .key("BID").value(AppContext.getContext().getPackageName())
                    .key("RUNTIME").value(AppUtils.getLaunchChannel())
                    .key("CANAL_IDENTIFIER").value(canal.getCanalId())
                    .endObject()
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    private JSONStringer buildPayload() throws JSONException {
        SdkContext sdkContext = SdkContext.getInstance();
        GameInfo info = SdkConfig2.getInstance().getGameInfo();
        JSONStringer json = new JSONStringer()
                .object()
                .key("DEVICE_IDENTIFIER").value(getDeviceIdentifier())
                .key("PLATFORM_TYPE").value("Android")
                .key("SDK_VERSION").value(SdkContext.getSdkVersion())
                .key("GAME_KEY").value(info == null ? "" : info.getGameKey())
                .key("GAME_VERSION").value(gameVersion)
                .key("GAME_VERSION_CODE").value(gameVersionCode)
                .key("BID").value(AppContext.getContext().getPackageName())
                .key("RUNTIME").value(AppUtils.getLaunchChannel())
                .key("CANAL_IDENTIFIER").value(canal.getCanalId())
                .key("UDID").value(udid.getUdid())
                .key("DEBUG").value(info == null ? "" : info.isDebug() + "")
                .key("VIP_INFO").value(
                        sdkContext.getUser() == null ? "" :
                                sdkContext.getUser().vipInfo)
                .key("TEAM").value(
                        sdkContext.getGameConfig() == null ||
                                sdkContext.getGameConfig().team == null ?
                                "" :
                                sdkContext.getGameConfig().team.id);

        String serial = sdkContext.getUser() == null ? "" :
                sdkContext.getUser().server;
        if (!TextUtils.isEmpty(serial)) {
            json.key("SERVER_SERIAL").value(serial);
        }

        if (Prefs.getBoolean("key_need_agree", true)) {
            return json;
        }

        json.key("SCREEN_RESOLUTION").value(getScreenResolution())
                .key("DEVICE_MODEL").value(deviceModel)
                .key("DEVICE_MODEL_VERSION").value(systemVersion)
                .key("SYSTEM_VERSION").value(SystemInfo.SYSTEM_VERSION)
                .key("GAME_BOX_VERSION").value(AppUtils.getGameBoxVersionName())
                .key("NETWORK_TYPE").value(networkType.get());

        String mockSm =
                SecureStore.get("game_mock_sm_key", deviceSm.getDeviceId());
        if (!TextUtils.isEmpty(mockSm)) {
            json.key("DEVICE_IDENTIFIER_SM").value(mockSm);
        }
        return json;
    }

    private String getScreenResolution() {
        if (screenResolution == null) {
            screenResolution = ResUtil.getScreenWidth() + "*" + ResUtil.getScreenHeight();
        }
        return screenResolution;
    }

    static class NetworkTypeCache extends CachedValue<String> {
        public NetworkTypeCache() {
            super(60 * 1000L);
        }

        @Override
        protected String compute() {
            return SystemInfo.getNetworkType();
        }
    }

    String getUidOrIdentifier() {
        if (getGameInfo() != null && getGameInfo().isBypassMode() &&
                !TextUtils.isEmpty(mockUid)) {
            return mockUid;
        }

        UserModel model = SdkContext.getInstance().getUser();
        String uid = model == null || model.uid == null ? "" : model.uid;
        return buildUidJson(uid);
    }

    String getDeviceIdentifier() {
        return deviceIdentifier.getIdentifier();
    }

    String getDeviceModel() {
        return deviceModel;
    }

    /* default */ void initialize() {
        if (!Prefs.getBoolean("key_need_agree", true)) {
            deviceSm.refresh();
        }
        canal.load();
        udid.load();
        loadModelFile();

        gameVersion = AppUtils.getCachedVersionName();
        gameVersionCode = AppUtils.getCachedVersionCode();

        Logger.info("DeviceProvider had init: %s", getUidOrIdentifier());
    }

    GameInfo getGameInfo() {
        return SdkConfig2.getInstance().getGameInfo();
    }

    void loadModelFile() {
        final String modelFilePath = "/mnt/sdcard/model.json";
        if (!FileUtils.exists(modelFilePath)) {
            return;
        }
        String content = FileUtils.readText(modelFilePath);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content.replaceAll("[\r\n\t]", ""));
            deviceModel = json.optString("model", deviceModel);
            systemVersion = json.optString("version", systemVersion);
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
    }

    /* default */ String getUdid() {
        return udid.getUdid();
    }

}
