// Stand-in for the app's backend, which is not to be had: course orders, payment and my orders.
package com.jalvavel.llniu.server;

public final class OrderApi {
    private static final String P = "/UserAPP33/";

    private OrderApi() {
    }

    public static void register(Routes r) {
    }
}
