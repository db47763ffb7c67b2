/*
 * Judges a login API response a success only for HTTP 200 with code 100 and a result field, and
 * records whether the account is new.
 */
package cn.m4399.operate.account.onekey.cu;

import cn.m4399.operate.ResponseParser;
import cn.m4399.operate.ResponseValidator;

import org.json.JSONObject;

public class CuResponseParser implements ResponseParser {
    boolean newer;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        if (status == 200) {
            ResponseValidator validator = new ResponseValidator();
            validator.expect(100, "code");
            validator.require(new String[]{"result"});

            return validator.validate(json);
        }
        return false;
    }

    @Override
    public void parse(JSONObject json) {
        // newer is true only when the field equals 1; a missing field counts as false.
        newer = json.optInt("newer", 0) == 1;
    }
}
