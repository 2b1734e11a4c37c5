// Stand-in for the app's backend, which is not to be had: news (资讯) and events (活动): lists, pages, sign-up, tickets, shares, my events.
package com.jalvavel.llniu.server;

public final class EventApi {
    private static final String P = "/UserAPP33/";

    private EventApi() {
    }

    public static void register(Routes r) {
    }
}
