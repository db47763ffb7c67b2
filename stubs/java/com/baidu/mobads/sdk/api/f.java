/* Stand-in for the Baidu ad SDK's privacy settings (com.baidu.mobads.sdk.api.f, with its builder a_2). */
package com.baidu.mobads.sdk.api;

public class f {

    public static class a_2 {
        public a_2 b(int value) {
            return this;
        }

        public a_2 a(int value) {
            return this;
        }

        public f a() {
            return new f();
        }
    }
}
