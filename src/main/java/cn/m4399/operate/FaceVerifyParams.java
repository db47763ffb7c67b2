/*
 * A mutable pair that LaunchManager fills from an order's uid and orderNo for the request check.
 */
package cn.m4399.operate;

/** The user and the order of one face verification. */
public class FaceVerifyParams {
    public String userId;
    public String orderNumber;

    public FaceVerifyParams(String userId, String orderNumber) {
        this.userId = userId;
        this.orderNumber = orderNumber;
    }
}
