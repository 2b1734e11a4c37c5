// Stand-in for the app's backend, which is not to be had: my courses, class records and evaluations.
package com.jalvavel.llniu.server;

public final class MyCourseApi {
    private static final String P = "/UserAPP33/";

    private MyCourseApi() {
    }

    public static void register(Routes r) {
    }
}
