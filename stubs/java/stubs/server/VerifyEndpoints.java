/*
 * Stand-in server endpoints for the verify dialogs: the SMS tips (label-index.html key
 * sdk_captcha_sms, through ProviderEndpoints.onLabel), the graphic captcha that guards sending an SMS
 * code (oauth-captcha.html), and the checks of the SMS code, id card, real name and Sm token. Phones
 * arrive encoded as ParamEncoder does (Base64 of UTF-8 XOR "TiXOU") and are decoded here. Answers come
 * from the accounts held here, the captchas and SMS codes handed out, and the verifications passed.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VerifyEndpoints {
    private static final String PHONE_KEY = "TiXOU";
    private static volatile VerifyEndpoints current;

    /** uid → {phone, real name, id card}; a null phone means none bound. */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> smTokens = new ConcurrentHashMap<>();
    private final List<Map<String, String>> passed = new CopyOnWriteArrayList<>();
    private final Map<String, String> tips = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private VerifyEndpoints() {
        accounts.put("10001", new String[]{"13800138000", "张三", "11010519491231002X"});
        accounts.put("10002", new String[]{"13900139000", null, null});
        tips.put("sdk_captcha_sms", "为了账号安全，请用账号绑定的手机号接收短信验证码");
    }

    static void install(StubServer server) {
        final VerifyEndpoints state = new VerifyEndpoints();
        current = state;
        for (String key : state.tips.keySet()) {
            ProviderEndpoints.onLabel(key, state::labelIndex);
        }
        server.on("/openapiv2/oauth-captcha.html", state::captcha);
        server.on("/openapiv2/oauth-doPhoneValidate.html", state::phoneValidate);
        server.on("/openapiv2/oauth-doIdCardValidate.html", state::idCardValidate);
        server.on("/openapiv2/oauth-doRealNameValidate.html", state::realNameValidate);
        server.on("/openapiv2/oauth-doSmValidate.html", state::smValidate);
    }

    /** The SMS code last sent to a phone and not used yet (what the user reads on the phone), or null. */
    public static String inbox(String phone) {
        return current.smsCodes.get(phone);
    }

    /** Hands out a one-time Sm token for a phone, for a login reply that asks for verify type 4. */
    static String smToken(String phone) {
        String token = Long.toHexString(current.random.nextLong());
        current.smTokens.put(token, phone);
        return token;
    }

    /** Whether a captcha answer (VerifyResult.getCaptcha) matches a verification passed here; each passes once. */
    static boolean passed(String captchaJson) {
        try {
            JSONObject json = new JSONObject(captchaJson);
            Map<String, String> answer = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.put(key, json.getString(key));
            }
            return current.passed.remove(answer);
        } catch (Exception e) {
            return false;
        }
    }

    private Object labelIndex(StubServer.Request req) throws Exception {
        return reply(200, "").put("tips", tips.get(req.param("key")));
    }

    private Object captcha(StubServer.Request req) throws Exception {
        String uid = uid(req);
        String phone = phone(req);
        if (!phone.matches("1\\d{10}")) {
            return refuse(400, "手机号格式不正确");
        }
        String[] account = accounts.get(uid);
        if (account != null && account[0] != null && !account[0].equals(phone)) {
            return refuse(403, "该手机号与账号绑定的手机号不一致");
        }
        String key = uid + ":" + phone;
        String answer = req.param("captcha");
        if (answer == null) {
            return reply(200, "请输入图形验证码").put("question", newCaptcha(key));
        }
        String expected = captchas.remove(key);
        if (expected == null || !expected.equalsIgnoreCase(answer)) {
            return reply(400, "图形验证码错误").put("question", newCaptcha(key));
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return reply(200, "验证码已发送");
    }

    private Object phoneValidate(StubServer.Request req) throws Exception {
        String phone = phone(req);
        String code = smsCodes.get(phone);
        if (code == null) {
            return reply(404, "请先获取短信验证码");
        }
        if (!code.equals(req.param("sms_code"))) {
            return reply(400, "短信验证码错误");
        }
        smsCodes.remove(phone);
        return pass("1", "phone", phone, "sms_code", code);
    }

    private Object idCardValidate(StubServer.Request req) throws Exception {
        String phone = phone(req);
        String[] account = accountOf(phone);
        if (account == null) {
            return reply(404, "该手机号未绑定账号");
        }
        String idCard = String.valueOf(req.param("id_card"));
        if (account[2] == null || !account[2].equalsIgnoreCase(idCard)) {
            return reply(400, "身份证号与账号登记的不一致");
        }
        return pass("2", "phone", phone, "id_card", idCard);
    }

    private Object realNameValidate(StubServer.Request req) throws Exception {
        String phone = phone(req);
        String[] account = accountOf(phone);
        if (account == null) {
            return reply(404, "该手机号未绑定账号");
        }
        String name = req.param("name");
        String idCard = String.valueOf(req.param("id_card")).toUpperCase();
        if (name == null || name.trim().isEmpty() || !validIdCard(idCard)) {
            return reply(400, "姓名或身份证号不正确");
        }
        account[1] = name;
        account[2] = idCard;
        return pass("3", "phone", phone, "name", name, "id_card", req.param("id_card"));
    }

    private Object smValidate(StubServer.Request req) throws Exception {
        String phone = phone(req);
        String token = String.valueOf(req.param("token"));
        if (!phone.equals(smTokens.get(token))) {
            return reply(400, "验证已失效，请重新登录");
        }
        smTokens.remove(token);
        return pass("4", "phone", phone, "token", token);
    }

    private JSONObject pass(String type, String... fields) throws Exception {
        Map<String, String> record = new HashMap<>();
        record.put("type", type);
        for (int i = 0; i < fields.length; i += 2) {
            record.put(fields[i], fields[i + 1]);
        }
        passed.add(record);
        return reply(200, "验证成功");
    }

    private String[] accountOf(String phone) {
        for (String[] account : accounts.values()) {
            if (phone.equals(account[0])) {
                return account;
            }
        }
        return null;
    }

    private String newCaptcha(String key) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        captchas.put(key, text.toString());
        return text.toString();
    }

    /** The GB 11643 check: 17 digits and a check character computed from them. */
    private static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** The uid inside the device parameters ("device", or "env" decrypted). */
    private static String uid(StubServer.Request req) throws Exception {
        return ProviderEndpoints.device(req).optString("UID");
    }

    private static String phone(StubServer.Request req) {
        String value = req.param("phone");
        if (value == null) {
            return "";
        }
        byte[] data = Base64.getDecoder().decode(value);
        byte[] mask = PHONE_KEY.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= mask[i % mask.length];
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    private static JSONObject reply(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** A refusal the dialog shows as a message: config.content with one button. */
    private static JSONObject refuse(int code, String content) throws Exception {
        JSONObject config = new JSONObject().put("content", content)
                .put("buttons", new JSONArray().put(new JSONObject().put("name", "知道了")));
        return reply(code, content).put("config", config);
    }
}
