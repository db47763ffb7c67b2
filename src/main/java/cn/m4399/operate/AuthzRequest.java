/*
 * Describes an authorization request whose type comes from the constructor and whose JSON body
 * carries ver, data, userCapaid and funcType. The response body is not parsed: parse always
 * returns null.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthzRequest extends BaseRequest {

    private final String type;
    private final String ver;
    private final String data;
    private String userCapaid;
    /**
     * Sent as "authz" unless setFuncType is called before body() is built.
     */
    private String funcType = "authz";

    public AuthzRequest(String type, String ver, String data) {
        this.type = type;
        this.ver = ver;
        this.data = data;
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    protected String parse(String rawBody) {
        return null;
    }

    @Override
    public JSONObject body() {
        JSONObject userRelationInfo = new JSONObject();
        try {
            userRelationInfo.put("ver", ver);

            userRelationInfo.put("data", data);

            // With org.json, putting a null value removes the key, so userCapaid is left out of
            // the body until setUserCapaid gives it a value.
            userRelationInfo.put("userCapaid", userCapaid);

            userRelationInfo.put("funcType", funcType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userRelationInfo;

    }

    public void setFuncType(String funcType) {
        this.funcType = funcType;
    }

    public void setUserCapaid(String userCapaid) {
        this.userCapaid = userCapaid;
    }
}
