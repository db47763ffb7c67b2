package cn.m4399.operate.recharge.cache;

/** Cache of the recharge session; constructed with it and holding no state of its own yet. */
public class RechargeCache {
}
