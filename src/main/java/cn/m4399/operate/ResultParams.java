package cn.m4399.operate;

/** The params part of a ResultHandler result. */
public class ResultParams {
}
