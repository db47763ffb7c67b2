/*
 * Stand-in for the ad-config server: GET /sdk/v1/config?appId=... answers the app's ad
 * configuration, worked out from the app id on its first request and kept in memory: the platforms the
 * app is registered with (GDT "1", Pangle "5", Kuaishou "6"; Baidu "7" grants media ids after review,
 * so a new app has none yet) and its four ad positions, posId = appId + "01".."04":
 * 01 splash [7, 1], 02 banner [7, 5], 03 reward video [7, 5, 1], 04 reward video [6] at most once per
 * 30 s. Ids on the platforms are numbers derived from the app id.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AdEndpoints {
    private static final String[] REGISTERED = {"1", "5", "6"};
    private static final String[][] POSITIONS = {{"7", "1"}, {"7", "5"}, {"7", "5", "1"}, {"6"}};
    private static final long[] FREQUENCY = {0, 0, 0, 30000};
    private static final Map<String, JSONObject> apps = new ConcurrentHashMap<>();

    private AdEndpoints() {
    }

    static void install(StubServer server) {
        server.on("/sdk/v1/config", request -> {
            String appId = request.param("appId");
            if (appId == null || appId.isEmpty()) {
                return new JSONObject().put("code", 400).put("message", "appId is required");
            }
            return new JSONObject().put("code", 200).put("message", "ok").put("data", apps.computeIfAbsent(appId, AdEndpoints::register));
        });
    }

    private static JSONObject register(String appId) {
        try {
            JSONArray platforms = new JSONArray();
            for (String code : REGISTERED) {
                platforms.put(new JSONObject().put("platformType", code).put("appId", number(appId + "/" + code)));
            }
            JSONArray positions = new JSONArray();
            for (int i = 0; i < POSITIONS.length; i++) {
                String posId = appId + "0" + (i + 1);
                JSONArray entries = new JSONArray();
                for (String code : POSITIONS[i]) {
                    entries.put(new JSONObject().put("platformCode", code).put("unitId", number(posId + "/" + code)).put("frequency", FREQUENCY[i]));
                }
                positions.put(new JSONObject().put("posId", posId).put("platforms", entries));
            }
            return new JSONObject().put("platforms", platforms).put("positions", positions);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String number(String seed) {
        return String.valueOf(1000000000L + (seed.hashCode() & 0x7fffffff) % 900000000L);
    }
}
