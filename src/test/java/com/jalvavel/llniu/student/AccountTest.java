/*
 * Drives the account screens end to end under Robolectric: registration and its code screen,
 * password reset from login and from settings, logging out, and the settings cache and info pages.
 * Each test starts real activities, follows the intents they start, types into fields and taps
 * views. It lets the main looper run until the server's replies are handled, then checks the
 * screens, dialogs, toasts, server data and saved preferences. Results go back up the chain of
 * started activities, innermost first, so each caller receives its child's result.
 */
package com.jalvavel.llniu.student;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvavel.llniu.AppTestBase;
import com.jalvavel.llniu.server.Data;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 register, J4 forgot password, J5 change password, J6 log out, J31 settings: from MainActivity. */
public class AccountTest extends AppTestBase {

    private static final String SEED_PHONE = "13800000001";
    private static final String NEW_PHONE = "13900000002";

    @Test
    public void newPhoneRegistersAndIsLoggedIn() {
        // With the plain-http register addresses made to fail, this flow only passes if the app
        // registers over https.
        server.fail("http://api.example/UserAPP33/Regist/", "http://app.example/UserAPP33/Regist/"); // https only
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        LoginActivity login = openLogin(main);
        click(login, R.id.login_new_user_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        click(register, R.id.id_register_xieyi);
        UserAgreementActivity agreement = follow(register, UserAgreementActivity.class);
        // The agreement screen opened from registration must show its title and the full agreement
        // text.
        assertTrue(texts(root(agreement)).containsAll(Arrays.asList("用户协议",
                agreement.getString(R.string.user_agreement_text))));

        type(register, R.id.id_register_tel, NEW_PHONE);
        click(register, R.id.id_register_next);
        GetCodeActivity getCode = follow(register, GetCodeActivity.class);
        settle(); // the code is sent on open
        // The code typed is the one the server recorded for this number.
        type(getCode, R.id.id_register_ver, server.lastSmsCode(NEW_PHONE));
        click(getCode, R.id.id_register_submit);
        SetPasswordActivity setPassword = follow(getCode, SetPasswordActivity.class);
        type(setPassword, R.id.set_password, "abc123");
        click(setPassword, R.id.set_btn_login);
        // The password screen finishes only after the server's reply is handled, so the test waits
        // on that instead of a fixed delay.
        waitFor(setPassword::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // Each finished screen hands its result to the one that started it, innermost first; main
        // receives its result last.
        returnResult(getCode, setPassword);
        returnResult(register, getCode);
        returnResult(login, register);
        returnResult(main, login);
        mc.pause().resume();
        // The expected name ends in 0002, the last four digits of NEW_PHONE.
        assertEquals("用户0002", text(main, R.id.mine_name));
        JsonObject user = server.data().find("users", "user_phone", NEW_PHONE);
        assertEquals("abc123", Data.s(user, "user_pwd"));
        // The server holds the password as typed, but the app's saved entries must not give it
        // back, and the app must hold the server's session key.
        assertPasswordNotKept(NEW_PHONE, "abc123");
        assertEquals(Data.s(user, "app_session_key"), SharedPreferencesUtils.getParam(main, "app_session_key", ""));
    }

    @Test
    public void registerRefusesBadOrTakenNumber() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_new_user_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        // An unchanged request count shows that the 10-digit number starting with 2 is refused on
        // the device, with nothing sent.
        int before = server.requestCount();
        type(register, R.id.id_register_tel, "2390000000");
        click(register, R.id.id_register_next);
        assertTrue(dialogTexts().contains("手机号码错误"));
        assertEquals(before, server.requestCount());
        dialogYes(); // clears the field

        type(register, R.id.id_register_tel, SEED_PHONE);
        click(register, R.id.id_register_next);
        // Only the server knows that the number is taken, so this waits for the dialog instead of
        // checking at once.
        waitFor(() -> dialogTexts().containsAll(Arrays.asList("该手机号已注册，请直接登录", "前去登录")));
        dialogYes();
        assertTrue(register.isFinishing());
        returnResult(login, register);
        // Back on login, the number shows grouped 3-4-4 with spaces.
        assertEquals("138 0000 0001", text(login, R.id.login_phoneNum));
    }

    @Test
    public void codeScreenCountsDownAndRefusesWrongCodes() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_new_user_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.id_register_tel, NEW_PHONE);
        click(register, R.id.id_register_next);
        GetCodeActivity getCode = follow(register, GetCodeActivity.class);
        settle();
        TextView resend = (TextView) getCode.findViewById(R.id.id_register_ver_yan);
        // The pattern allows 110 to 129 seconds, which leaves room for time spent while the code
        // request ran.
        assertTrue(resend.getText().toString().matches("1[12][0-9]秒后重新获取"));
        // Idling for 600 ms moves the looper clock, so the scheduled countdown ticks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse("no second code during the countdown", resend.isClickable() && resend.isEnabled());

        int before = server.requestCount();
        // A 3-digit code is refused before any request, as the unchanged count below confirms.
        type(getCode, R.id.id_register_ver, "123");
        click(getCode, R.id.id_register_submit);
        assertTrue(dialogTexts().contains("验证码不正确，请重新输入"));
        assertEquals(before, server.requestCount());
        dialogYes();

        // Picks a code that surely differs from the real one: if the server sent 000000, the test
        // uses 111111.
        String wrong = server.lastSmsCode(NEW_PHONE).equals("000000") ? "111111" : "000000";
        type(getCode, R.id.id_register_ver, wrong);
        click(getCode, R.id.id_register_submit);
        waitFor(() -> dialogTexts().contains("验证码错误"));
        dialogYes();
        // A wrong code clears the field and opens no next screen.
        assertEquals("", text(getCode, R.id.id_register_ver));
        assertNull(shadowOf(getCode).getNextStartedActivity());

        // 121 s is past the whole countdown, so the control shows its idle text and can be tapped
        // again. No user exists, because no correct code was ever entered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("获取验证码", resend.getText().toString());
        assertTrue(resend.isClickable() && resend.isEnabled());
        assertNull(server.data().find("users", "user_phone", NEW_PHONE));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        // The plain-http register, reset and login addresses fail, so each of these steps must go
        // over https.
        server.fail("http://api.example/UserAPP33/Regist/", "http://api.example/UserAPP33/Login/resetPwd",
                "http://api.example/UserAPP33/Login/doLogin"); // https only
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        LoginActivity login = openLogin(main);
        click(login, R.id.login_forget_password);
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        type(forget, R.id.id_find_tel, NEW_PHONE);
        click(forget, R.id.id_find_next);
        // The server refuses an unregistered number, and no code screen opens.
        waitFor(() -> dialogTexts().contains("该手机号未注册"));
        dialogYes();
        assertNull(shadowOf(forget).getNextStartedActivity());

        type(forget, R.id.id_find_tel, SEED_PHONE);
        click(forget, R.id.id_find_next);
        GetCodeActivity getCode = follow(forget, GetCodeActivity.class);
        // The test taps the resend control and waits until the server holds a code for the seed
        // number.
        click(getCode, R.id.id_register_ver_yan);
        waitFor(() -> server.lastSmsCode(SEED_PHONE) != null);
        settle();
        type(getCode, R.id.id_register_ver, server.lastSmsCode(SEED_PHONE));
        click(getCode, R.id.id_register_submit);
        ResetPasswordActivity reset = follow(getCode, ResetPasswordActivity.class);
        type(reset, R.id.reset_password, "new456");
        click(reset, R.id.reset_btn_login);
        waitFor(reset::isFinishing);
        settle(); // the login that follows the reset
        JsonObject user = server.data().find("users", "user_phone", SEED_PHONE);
        assertEquals(Data.s(user, "app_session_key"), SharedPreferencesUtils.getParam(main, "app_session_key", ""));
        // The reset is followed by a login, so the saved session must be a fresh key from the
        // server, not the seed key.
        assertFalse("seedtoken0001".equals(Data.s(user, "app_session_key")));
        assertPasswordNotKept(SEED_PHONE, "new456");
        returnResult(getCode, reset);
        returnResult(forget, getCode);
        returnResult(login, forget);
        returnResult(main, login);
        mc.pause().resume();
        assertEquals("张同学", text(main, R.id.mine_name));

        // A fresh login screen confirms that the old password 123456 is now refused and the new
        // one accepted.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.login_phoneNum, SEED_PHONE);
        type(again, R.id.login_password, "123456");
        click(again, R.id.login_btn_login);
        waitFor(() -> dialogTexts().contains("密码错误"));
        dialogYes();
        type(again, R.id.login_password, "new456");
        click(again, R.id.login_btn_login);
        waitFor(again::isFinishing);
    }

    @Test
    public void passwordIsChangedFromSettings() {
        // a number whose middle digits also start it: the mask must cover the middle
        JsonObject user = server.data().find("users", "user_phone", SEED_PHONE);
        // The server number and the saved phoneNum change together, so the app and the server
        // agree on the user.
        user.addProperty("user_phone", "13813812345");
        loginAsSeedStudent();
        SharedPreferencesUtils.setParam(org.robolectric.RuntimeEnvironment.getApplication(), "phoneNum", "13813812345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity setting = openSettings(main);
        click(setting, R.id.setting_resetPassword);
        ResetVelActivity vel = follow(setting, ResetVelActivity.class);
        // For 13813812345 the middle digits 1381 also begin the number; the mask keeps the first
        // three and last four digits.
        assertEquals("138****2345", text(vel, R.id.reset_phoneNum));
        click(vel, R.id.reset_ver_yan);
        settle();
        assertTrue(text(vel, R.id.reset_ver_yan).matches("1[12][0-9]秒后重新获取"));
        type(vel, R.id.reset_ver, server.lastSmsCode("13813812345"));
        click(vel, R.id.reset_submit);
        ResetPasswordActivity reset = follow(vel, ResetPasswordActivity.class);

        // Spaces and angle brackets are refused first, then a too-short password. Neither attempt
        // reaches the server, so the stored password stays 123456.
        type(reset, R.id.reset_password, "a b<c>");
        click(reset, R.id.reset_btn_login);
        assertTrue(dialogTexts().contains("输入内容不能包含空格<>/"));
        dialogYes();
        type(reset, R.id.reset_password, "abc");
        click(reset, R.id.reset_btn_login);
        assertTrue(dialogTexts().contains("密码必须是6位以上的英文字母、数字、字符组合"));
        dialogYes();
        assertEquals("123456", Data.s(user, "user_pwd"));

        type(reset, R.id.reset_password, "changed1");
        click(reset, R.id.reset_btn_login);
        waitFor(reset::isFinishing);
        settle();
        // The server now holds the new password, and the app's saved session key matches the
        // server's key.
        assertEquals("changed1", Data.s(user, "user_pwd"));
        assertEquals(Data.s(user, "app_session_key"), SharedPreferencesUtils.getParam(main, "app_session_key", ""));
        returnResult(vel, reset);
        // Receiving the reset result makes the verify screen finish too.
        assertTrue(vel.isFinishing());
    }

    @Test
    public void logOutReturnsMineToLoggedOut() {
        loginAsSeedStudent();
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        SettingActivity setting = openSettings(main);
        assertEquals("张同学", text(main, R.id.mine_name));
        click(setting, R.id.setting_buttn_exit);
        assertTrue(dialogTexts().contains("退出后不会删除任何历史数据，下次登录依旧可以使用本账号!"));
        // Confirming opens login, finishes settings and clears the session key. The default "x"
        // shows that the key is present but empty.
        dialogYes();
        follow(setting, LoginActivity.class);
        assertTrue(setting.isFinishing());
        assertEquals("", SharedPreferencesUtils.getParam(main, "app_session_key", "x"));

        mc.pause().resume();
        // After resume, mine shows the logged-out label, and tapping it opens login.
        assertEquals("登录/注册", text(main, R.id.mine_name));
        click(main, R.id.mine_name);
        follow(main, LoginActivity.class);
    }

    @Test
    public void settingsShowAndClearTheCacheAndOpenAboutAndAgreement() throws IOException {
        File cache = new File(Environment.getExternalStorageDirectory(), ".llniu");
        File img = new File(cache, "img/IMG_1.jpg");
        img.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(img)) {
            // 2048 + 512 = 2560 bytes, which is 2.50KB, the size settings must show for this
            // folder.
            out.write(new byte[2048]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(cache, "a.amr"))) {
            out.write(new byte[512]);
        }
        // newMsg starts as true, so the test can check that clearing the cache also sets it to
        // false.
        SharedPreferencesUtils.setParam(org.robolectric.RuntimeEnvironment.getApplication(), "newMsg", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity setting = openSettings(main);
        assertEquals("2.50KB", text(setting, R.id.setting_txt_cache));
        click(setting, R.id.setting_cache);
        assertEquals("0B", text(setting, R.id.setting_txt_cache));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(img.exists());
        assertEquals(false, SharedPreferencesUtils.getParam(setting, "newMsg", true));

        click(setting, R.id.setting_aboutOurs);
        AboutOursActivity about = follow(setting, AboutOursActivity.class);
        assertTrue(texts(root(about)).containsAll(Arrays.asList("关于我们", about.getString(R.string.app_name),
                "版本 1.0", about.getString(R.string.about_ours_text))));
        click(setting, R.id.setting_userprotocol);
        UserAgreementActivity agreement = follow(setting, UserAgreementActivity.class);
        assertTrue(texts(root(agreement)).contains(agreement.getString(R.string.user_agreement_text)));
    }

    private static LoginActivity openLogin(MainActivity main) {
        // Switches to the mine tab before tapping the name.
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_name);
        return follow(main, LoginActivity.class);
    }

    private static SettingActivity openSettings(MainActivity main) {
        // Switches to the mine tab before tapping the settings entry.
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_setting);
        return follow(main, SettingActivity.class);
    }

    private static android.view.View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The saved password entries do not give the password back (not as text, not as its Base64). */
    static void assertPasswordNotKept(String phone, String password) {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        // Both the passWord entry and the entry keyed by the phone number are checked.
        for (String key : Arrays.asList("passWord", phone)) {
            String kept = (String) SharedPreferencesUtils.getParam(c, key, "");
            // Each entry must be non-empty, and must not hold the password either as plain text or
            // in its Base64-decoded text.
            assertFalse(kept.isEmpty() || kept.contains(password) || Utils.Base64Decode(kept).contains(password));
        }
    }
}
