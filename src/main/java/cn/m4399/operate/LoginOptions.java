package cn.m4399.operate;

/**
 * Options of one carrier login, handed through to the login request.
 */
public class LoginOptions {
}
