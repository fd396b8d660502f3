package org.cocos2dx.lib;

public final class R {
    public static final class string {
        public static final int done;
        public static final int go;
        public static final int next;
        public static final int search;
        public static final int send;

        static {
            done = 2131492892;
            go = 2131492893;
            next = 2131492900;
            search = 2131492901;
            send = 2131492903;
        }
    }
}
