/*
 * Holds one prelogin answer. parse turns the raw JSON into code, message, seq and the resultData
 * fields; isValid checks it; toJsonString and toLoginStatus re-express it for callers.
 */
package cn.m4399.operate.account.onekey.cu;

import cn.m4399.operate.LoginStatus;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

class CuPreLoginStatus {
    int resultCode;
    String resultMsg;
    int operator;
    String fakeMobile;
    String accessCode;
    long expiry;
    String seq;
    boolean newPhoneNo;

    CuPreLoginStatus() {
        // 80104 is the code until parse or the result constructor sets another.
        resultCode = 80104;
    }

    /**
     * Copies only the code and message; every other field keeps its default.
     */
    CuPreLoginStatus(LoginResult<?> result) {
        resultCode = result.getCode();
        resultMsg = result.getMessage();
    }

    static CuPreLoginStatus parse(String raw) {
        CuPreLoginStatus pre = new CuPreLoginStatus();

        try {
            JSONObject json = new JSONObject(raw);
            int code = json.optInt("resultCode");
            // Code 100 is mapped to 0, so callers treat 0 as success. For example, 100 becomes 0
            // and 101 stays 101.
            pre.resultCode = code == 100 ? 0 : code;
            pre.resultMsg = json.optString("resultMsg");
            pre.seq = json.optString("seq");

            JSONObject data = json.optJSONObject("resultData");
            if (null != data) {
                pre.accessCode = data.optString("accessCode");
                pre.fakeMobile = data.optString("fakeMobile");
                // exp defaults to 180 when absent. If resultData is missing, all of these fields
                // keep their defaults.
                pre.expiry = data.optLong("exp", 3 * 60);
                pre.operator = data.optInt("operator");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure sets code 185 with a localized parse-error message.
            pre.resultCode = 185;
            pre.resultMsg = ResUtil.getString(ResUtil.getStringId("m4399_network_error_parse"));
        }

        return pre;
    }

    boolean isValid() {
        // Any nonzero code, including the 80104 default, makes the status invalid whatever the
        // expiry.
        return (resultCode == 0) && System.currentTimeMillis() < expiry;
    }

    String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a null seq, fakeMobile or accessCode is left out.
            // operator and newPhoneNo are not written.
            json.putOpt("code", resultCode);
            json.putOpt("msg", resultMsg);
            json.putOpt("seq", seq);

            JSONObject response = new JSONObject();
            response.putOpt("fakeMobile", fakeMobile);
            response.putOpt("accessCode", accessCode);
            response.putOpt("exp", expiry);
            json.putOpt("response", response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    LoginStatus toLoginStatus() {
        int carrier;
        // Operator to carrier: 1 gives 0, 2 gives 2, 3 gives 1, and any other value, including the
        // default 0, gives 3.
        switch (operator) {
            case 1: {
                carrier = 0;
                break;
            }
            case 2: {
                carrier = 2;
                break;
            }
            case 3: {
                carrier = 1;
                break;
            }
            default: {
                carrier = 3;
            }
        }
        return new LoginStatus(resultCode, carrier, 1, fakeMobile, newPhoneNo);
    }

    @Override
    public String toString() {
        return "CuPreLoginStatus{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", operator=" + operator +
                ", resFakeMobile='" + fakeMobile + '\'' +
                ", resAccessCode='" + accessCode + '\'' +
                ", resExp=" + expiry +
                ", seq='" + seq + '\'' +
                ", newPhoneNo=" + newPhoneNo +
                '}';
    }
}
