/*
 * A mutable pair that LaunchManager fills from the reported target's group and platform.
 */
package cn.m4399.operate;

/** The business client a face verification runs for. */
public class FvClient {
    public String id;
    public String bsType;

    public FvClient(String id, String bsType) {
        this.id = id;
        this.bsType = bsType;
    }
}
