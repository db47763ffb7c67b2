package cn.m4399.operate;

/** What comes with a result besides the result itself; passed through to a Listener. */
public class Meta<T> {
}
