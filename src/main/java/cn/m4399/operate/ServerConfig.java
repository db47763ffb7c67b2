package cn.m4399.operate;

/** The recharge server a session connects to. */
public class ServerConfig {
}
