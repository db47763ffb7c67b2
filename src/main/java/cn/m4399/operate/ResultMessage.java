package cn.m4399.operate;

/** The message part of a ResultHandler result. */
public class ResultMessage {
}
