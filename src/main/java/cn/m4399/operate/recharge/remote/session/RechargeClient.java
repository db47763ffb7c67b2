/*
 * An immutable pair of a user id and a token, both set once in the constructor.
 */
package cn.m4399.operate.recharge.remote.session;

/** The recharge client bound to one user and the dispatch token. */
public class RechargeClient {
    public final String uid;
    public final String token;

    public RechargeClient(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
