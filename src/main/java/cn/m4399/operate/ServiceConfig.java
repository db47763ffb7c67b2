package cn.m4399.operate;

/**
 * The service settings SdkContext holds from initSdk on.
 */
public class ServiceConfig {
}
