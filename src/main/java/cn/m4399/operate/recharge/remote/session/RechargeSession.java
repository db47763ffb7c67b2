/*
 * The constructor, start and stop all have empty bodies: the config is not stored, and the calls
 * change nothing.
 */
package cn.m4399.operate.recharge.remote.session;

import cn.m4399.operate.ServerConfig;

/** A recharge session against one server, started and stopped by its observer; no state of its own yet. */
public class RechargeSession {
    public RechargeSession(ServerConfig config) {
    }

    public void start() {
    }

    public void stop() {
    }
}
