package cn.m4399.operate;

/** The data part of a ResultHandler result. */
public class ResultData {
}
