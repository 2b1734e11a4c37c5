package com.jalvavel.llniu;

import com.jalvavel.llniu.student.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command of the README: the stand-in server, then MainActivity under Robolectric,
 * printing the texts its first screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        System.out.println("MainActivity shows:");
        for (String t : texts(main.getWindow().getDecorView())) {
            System.out.println("  " + t);
        }
    }
}
