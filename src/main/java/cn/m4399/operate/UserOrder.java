/*
 * Immutable pair of a user id and an order number; passthrough returns only the order number, so
 * the uid never travels in it.
 */
package cn.m4399.operate;

/** The user and the order a face detection is asked for. */
public class UserOrder {
    public final String uid;
    public final String orderNo;

    public UserOrder(String uid, String orderNo) {
        this.uid = uid;
        this.orderNo = orderNo;
    }

    /** What the server hands back unchanged with the result: the order number. */
    public String passthrough() {
        return orderNo;
    }
}
