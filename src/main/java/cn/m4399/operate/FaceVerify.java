/*
 * Plain holders for a verification tip's title and content. The tip's Display is final and created
 * with it, so display is never null.
 */
package cn.m4399.operate;

/** Face verification data a game shows. */
public class FaceVerify {
    /** A tip shown in a bubble: title, content with links, and how long it shows. */
    public static class Tip {
        public String title;
        public String content;
        public final Display display = new Display();
    }

    public static class Display {
        /** Milliseconds. */
        public long duration;
    }
}
