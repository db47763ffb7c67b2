/*
 * An empty public class in the api package, with no fields or methods.
 */
package cn.m4399.operate.api;

public class CloudGameCouponViewProvider {
}
