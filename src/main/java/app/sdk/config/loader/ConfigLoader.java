/*
 * Both maps start empty and are filled only by a successful fetch, so both getters return null for
 * everything until then. load runs fetch on its own thread. fetch requests the configuration and
 * hands the data object to parse, which replaces the maps' contents. The result is then posted
 * back through MainThread. Any failure is logged and becomes onInitFailed, and the maps stay as
 * they were.
 */
package app.sdk.config.loader;

import app.base.util.Logger;
import app.sdk.config.AdConfig;
import app.sdk.config.model.AdPositionConfig;
import app.sdk.config.model.PlatformData;
import app.sdk.listener.InitListener;
import app.sdk.util.MainThread;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches the app's ad configuration (its platforms and ad positions) from the ad-config server on a
 * background thread. When the system property operate.server is set, it replaces the scheme and host
 * of the URL.
 */
public class ConfigLoader {
    private static final String TAG = "ConfigLoader";
    private static final String CONFIG_URL = "https://adconfig.example/sdk/v1/config";

    /**
     * Keyed by platformType; a concurrent map because the config thread writes while other threads
     * read.
     */
    private static final Map<String, PlatformData> platforms = new ConcurrentHashMap<>();
    private static final Map<String, AdPositionConfig> positions = new ConcurrentHashMap<>();

    /**
     * The listener hears the outcome on the main thread.
     */
    public static void load(final String appId, final InitListener listener) {
        // Each call starts a new thread named adsdk-config, keeping the network request off the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = fetch(appId);
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the configuration still loads; only the report is
                        // dropped.
                        if (listener == null) {
                            return;
                        }
                        if (loaded) {
                            listener.onInitSuccess();
                        } else {
                            listener.onInitFailed();
                        }
                    }
                });
            }
        }, "adsdk-config").start();
    }

    /**
     * Null when the platform isn't configured for the app, or the configuration hasn't loaded.
     */
    public static PlatformData getPlatformData(String platformCode) {
        // The null check matters because ConcurrentHashMap.get throws NullPointerException for a
        // null key.
        return platformCode == null ? null : platforms.get(platformCode);
    }

    /**
     * Null for an unknown posId.
     */
    public static AdPositionConfig getPositionConfig(String posId) {
        return posId == null ? null : positions.get(posId);
    }

    private static boolean fetch(String appId) {
        HttpURLConnection connection = null;
        try {
            // appId is URL-encoded, so characters such as spaces or & in it can't break the query.
            connection = (HttpURLConnection) new URL(serverUrl(CONFIG_URL) + "?appId=" + URLEncoder.encode(appId, "UTF-8")).openConnection();
            // 10 s to connect and 10 s per read; either timeout throws and ends in false.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "config request failed, http " + connection.getResponseCode());
                return false;
            }
            JSONObject response = new JSONObject(read(connection.getInputStream()));
            // An HTTP 200 isn't enough: the body's code must also be 200, and a body without a
            // code reads as 0 and fails.
            if (response.optInt("code") != 200) {
                Logger.error(TAG, "config request failed, " + response.optString("message"));
                return false;
            }
            parse(response.getJSONObject("data"));
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "config request failed, " + e);
            return false;
        } finally {
            if (connection != null) {
                // The connection is released on every path, success or failure.
                connection.disconnect();
            }
        }
    }

    private static void parse(JSONObject data) throws Exception {
        // New maps are built first, and the live maps change only after both arrays have parsed,
        // so a bad entry leaves the previous configuration in place.
        Map<String, PlatformData> newPlatforms = new ConcurrentHashMap<>();
        JSONArray platformArray = data.getJSONArray("platforms");
        for (int i = 0; i < platformArray.length(); i++) {
            JSONObject platform = platformArray.getJSONObject(i);
            String type = platform.getString("platformType");
            // A repeated platformType keeps its last entry.
            newPlatforms.put(type, new PlatformData(type, platform.getString("appId")));
        }
        Map<String, AdPositionConfig> newPositions = new ConcurrentHashMap<>();
        JSONArray positionArray = data.getJSONArray("positions");
        for (int i = 0; i < positionArray.length(); i++) {
            JSONObject position = positionArray.getJSONObject(i);
            JSONArray entries = position.getJSONArray("platforms");
            List<AdConfig> configs = new ArrayList<>();
            for (int j = 0; j < entries.length(); j++) {
                JSONObject entry = entries.getJSONObject(j);
                // frequency is optional; optLong gives 0 when it is absent, which means no limit.
                configs.add(new AdConfig(entry.getString("platformCode"), entry.getString("unitId"), entry.optLong("frequency")));
            }
            String posId = position.getString("posId");
            // Platforms keep their array order, which is the order they are tried in; a repeated
            // posId keeps the last position.
            newPositions.put(posId, new AdPositionConfig(posId, configs));
        }
        // clear drops old entries that the new response doesn't contain.
        platforms.clear();
        platforms.putAll(newPlatforms);
        positions.clear();
        positions.putAll(newPositions);
    }

    private static String serverUrl(String url) throws Exception {
        String server = System.getProperty("operate.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // getFile keeps only the path and query, dropping scheme, host and port, so the property
        // value goes directly before the path.
        return server + new URL(url).getFile();
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }
}
