/*
 * Checks app start and login through Robolectric: MainActivity's tabs and its login entry, the
 * extra that opens the app on the events tab, and a seeded student's login, which stores the
 * session key, the id and the phone in shared preferences. The login tests type into
 * LoginActivity, tap the login button, and then wait for the page to finish or for a dialog text.
 * A wrong password and a bad phone number must both leave the page open, and comparing request
 * counts shows the bad number is never sent.
 */
package com.jalvavel.llniu.student;

import android.content.Intent;

import com.jalvavel.llniu.AppTestBase;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1 start and J2 log in, from MainActivity. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void startShowsTabsAndLoginEntry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("课程", "资讯", "活动", "答疑", "我的")));
        assertTrue(main.findViewById(R.id.main_tab_course).isSelected());
        click(main, R.id.main_tab_mine);
        assertEquals("登录/注册", text(main, R.id.mine_name));

        // The boolean extra "activity" makes MainActivity start with the events tab selected.
        Intent toEvents = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("activity", true);
        MainActivity events = Robolectric.buildActivity(MainActivity.class, toEvents).setup().get();
        assertTrue(events.findViewById(R.id.main_tab_event).isSelected());
    }

    @Test
    public void seedStudentLogsInAndMineShowsName() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_name);
        LoginActivity login = follow(main, LoginActivity.class);
        type(login, R.id.login_phoneNum, "13800000001");
        type(login, R.id.login_password, "123456");
        server.fail("http://app.tutoring.example/UserAPP33/Login/doLogin"); // the password goes over https
        click(login, R.id.login_btn_login);
        waitFor(login::isFinishing);

        // A non-empty session key shows that the login stored its session.
        assertFalse("".equals(SharedPreferencesUtils.getParam(login, "app_session_key", "")));
        assertEquals("1", SharedPreferencesUtils.getParam(login, "u_id", ""));
        assertEquals("13800000001", SharedPreferencesUtils.getParam(login, "user_phone", ""));
        AccountTest.assertPasswordNotKept("13800000001", "123456");
        // Mine shows the stored name only after MainActivity resumes, as it does when the login
        // page closes.
        controller.pause().resume();
        assertEquals("张同学", text(main, R.id.mine_name));
    }

    @Test
    public void wrongPasswordShowsServerMessageThenOffersRecovery() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phoneNum, "13800000001");
        type(login, R.id.login_password, "wrong1");
        click(login, R.id.login_btn_login);
        waitFor(() -> dialogTexts().contains("密码错误"));
        // A second wrong attempt changes the message into one that offers to recover or reset the
        // password.
        click(login, R.id.login_btn_login);
        waitFor(() -> dialogTexts().contains("密码错误，找回或者重置密码"));
        assertFalse(login.isFinishing());
        // A failed login stores no session key, so the parameter still returns the empty default.
        assertEquals("", SharedPreferencesUtils.getParam(login, "app_session_key", ""));
    }

    @Test
    public void invalidPhoneIsRefusedBeforeSending() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int before = server.requestCount();
        // This ten-digit number must be refused in the app, with no request sent.
        type(login, R.id.login_phoneNum, "2380000000");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_btn_login);
        assertTrue(dialogTexts().contains("手机号码错误"));
        assertEquals(before, server.requestCount());
    }
}
