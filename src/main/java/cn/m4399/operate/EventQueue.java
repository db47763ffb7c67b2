package cn.m4399.operate;

/** Part of the recharge session; constructed with it and holding no state of its own yet. */
class EventQueue {
}
