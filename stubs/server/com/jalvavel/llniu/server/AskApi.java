// Stand-in for the app's backend, which is not to be had: questions and answers (答疑): board, details, threads, uploads, reports, my questions and answers.
package com.jalvavel.llniu.server;

public final class AskApi {
    private static final String P = "/UserAPP33/";

    private AskApi() {
    }

    public static void register(Routes r) {
    }
}
