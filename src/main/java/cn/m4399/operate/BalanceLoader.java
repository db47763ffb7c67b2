/*
 * Defines a parser for balance replies, judged by the reply's "stat" field. The loader's
 * constructor and load() each create a new parser.
 */
package cn.m4399.operate;

import org.json.JSONObject;

class BalanceLoader {

    BalanceLoader() {
        new BalanceResponseHandler();
    }

    void load() {
        new BalanceResponseHandler();
    }

    static class BalanceResponseHandler implements ResponseParser {

        @Override
        public boolean isSuccess(int code, JSONObject response) {
            // A missing stat reads as "error", so only "request_unusual" and "success" pass. Any
            // other reply fails, including one with no stat.
            String stat = response.optString("stat", "error");

            return "request_unusual".equals(stat) || "success".equals(stat);
        }

        @Override
        public void parse(JSONObject content) {
            String stat = content.optString("stat", "error");

            if ("success".equals(stat)) {
                JSONObject amount = content.optJSONObject("amount");
                if (amount != null) {
                    // The amount is read only on "success" and only if the "amount" object exists;
                    // a missing field yields -1.
                    amount.optDouble("u_avallable_amount", -1);
                }
                System.currentTimeMillis();
            } else {
                "request_unusual".equals(stat);
            }
        }
    }
}
