// Stand-in for the app's backend, which is not to be had: the 课程 tab: home carousel, recommended courses, hot teachers, regions, course and teacher details.
package com.jalvavel.llniu.server;

public final class CourseApi {
    private static final String P = "/UserAPP33/";

    private CourseApi() {
    }

    public static void register(Routes r) {
    }
}
