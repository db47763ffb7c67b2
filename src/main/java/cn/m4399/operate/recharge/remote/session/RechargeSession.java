package cn.m4399.operate.recharge.remote.session;

import cn.m4399.operate.ServerConfig;

/** A recharge session against one server; it runs between start and stop. */
public class RechargeSession {
    private final ServerConfig config;
    private boolean running;

    public RechargeSession(ServerConfig config) {
        this.config = config;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
