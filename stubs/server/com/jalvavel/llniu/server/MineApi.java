// Stand-in for the app's backend, which is not to be had: the student's own pages: profile, address, reschedule answers, feedback, the update file.
package com.jalvavel.llniu.server;

public final class MineApi {
    private static final String P = "/UserAPP33/";

    private MineApi() {
    }

    public static void register(Routes r) {
    }
}
