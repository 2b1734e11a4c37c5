/*
 * Robolectric tests that drive the student app's 我的 pages from MainActivity, checking both what
 * the screens show and what lands in the server's data rows. Covered: profile editing (album and
 * camera avatar, nickname, sex, birthday), the address picked through province, city and district
 * screens, push messages listed, read, deleted and tapped from notifications, rescheduling a
 * lesson from a message link, feedback, and the update download service. All tests but the update
 * one first log in the seed student, then walk screens by following the activities each one starts
 * and settling background work before asserting. The helpers at the end build push payloads, turn
 * pickers as a finger would, confirm dialogs, swipe rows and record the update notification's
 * texts.
 */
package com.jalvavel.llniu.student;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.android.pushservice.PushStandIn;
import com.google.gson.JsonObject;
import com.jalvavel.llniu.AppTestBase;
import com.jalvavel.llniu.utils.AppUpdateService;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28 profile, J29 address, J30 messages, J26 reschedule, J32 feedback, J33 update download: 我的 from MainActivity. */
public class MinePagesTest extends AppTestBase {

    /**
     * Application context shared by the tests for preferences, push delivery, the notification
     * manager and the package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // ---- J28 ----

    @Test
    public void profileChangesShowWhenOpenedAgain() throws Exception {
        loginAsSeedStudent();
        server.fail("http://app.example-school.example/UserAPP33/Members/", "http://app.example/UserAPP33/Members/edit"); // https only
        // The controller is kept, not just the activity, so the test can later pause and resume
        // MainActivity and make it reread the edited name.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.main_tab_mine);
        click(main.get(), R.id.mine_name);
        PersonalActivity personal = follow(main.get(), PersonalActivity.class);
        settle();
        // Order is name, sex, birthday and bound phone; the phone arrives already masked, and each
        // later profile check compares against this same list.
        assertEquals(Arrays.asList("张同学", "男", "2008-09-01", "138****0001"), profile(personal));
        ImageView face = (ImageView) personal.findViewById(R.id.myself_personalinfo_img_round);
        // The seed drawable is kept so the test can later show that a successful upload swaps the
        // round image.
        Object seedFace = face.getDrawable();

        // 头像：相册选一张
        String picture = picture(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES));
        // The read permission is granted before the tap so the album choice is not held up by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(personal, R.id.myself_lin_face);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择");
        ImgChoiseActivity album = follow(personal, ImgChoiseActivity.class);
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.img_choise_grid);
        assertEquals(picture, grid.getAdapter().getItem(0));
        // Tapping the item's image marks it chosen; the title's right button then confirms, and
        // returnResult hands the album's result back to the profile screen.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
        click(album, R.id.title_right);
        returnResult(personal, album);
        settle();
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        // The server row must now hold an Uploads/… .jpg path, and the same string must be saved
        // locally under head_image.
        String head = field(server.data().find("users", "u_id", "1"), "head_image");
        assertTrue(head, head.startsWith("Uploads/") && head.endsWith(".jpg"));
        assertEquals(head, SharedPreferencesUtils.getParam(app, "head_image", ""));
        assertNotEquals(seedFace, face.getDrawable());

        // 昵称
        click(personal, R.id.myself_lin_name);
        MyNameActivity name = follow(personal, MyNameActivity.class);
        assertEquals("张同学", text(name, R.id.myself_edi_name));
        // Two spaces count as an empty nickname, so the 1–10 character dialog appears and the
        // screen stays open until dialogYes dismisses it.
        type(name, R.id.myself_edi_name, "  ");
        click(name, R.id.title_right);
        waitFor(() -> dialogTexts().contains("昵称为1到10个字"));
        assertFalse(name.isFinishing());
        dialogYes();
        type(name, R.id.myself_edi_name, "李小明");
        click(name, R.id.title_right);
        settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // 性别
        click(personal, R.id.myself_lin_sex);
        MySexActivity sex = follow(personal, MySexActivity.class);
        // Changing the server's session key makes the next request look like it came from an older
        // login, which brings up the re-login dialog; restoring the seed key lets the retry
        // through and the sex screen closes.
        server.data().find("users", "u_id", "1").addProperty("app_session_key", "elsewhere"); // logged in elsewhere
        click(sex, R.id.myself_sex_woman);
        waitFor(() -> dialogTexts().contains("请重新登陆"));
        assertFalse(sex.isFinishing());
        dialogYes();
        server.data().find("users", "u_id", "1").addProperty("app_session_key", "seedtoken0001");
        click(sex, R.id.myself_sex_woman);
        waitFor(sex::isFinishing);

        // 生日
        click(personal, R.id.myself_lin_birthday);
        // NumberPicker.setValue does not call the value-change listener, which is fine here
        // because day 15 is valid in any month; the later tests use pick() when the listener has
        // to run.
        AlertDialog birthday = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) birthday.findViewById(R.id.numberPicker_year)).setValue(2009);
        ((NumberPicker) birthday.findViewById(R.id.numberPicker_month)).setValue(3);
        ((NumberPicker) birthday.findViewById(R.id.numberPicker_day)).setValue(15);
        ok(birthday);
        settle();
        assertEquals("2009-03-15", text(personal, R.id.myself_personalinfo_txt_birthday));

        // Leaving through the title's left button finishes the profile; pausing and resuming
        // MainActivity makes it show the new nickname.
        click(personal, R.id.title_left);
        assertTrue(personal.isFinishing());
        main.pause().resume();
        assertEquals("李小明", text(main.get(), R.id.mine_name));
        click(main.get(), R.id.mine_name);
        PersonalActivity again = follow(main.get(), PersonalActivity.class);
        settle();
        // A freshly opened profile must show all four edits together, so they were saved and not
        // just drawn on the old screen.
        assertEquals(Arrays.asList("李小明", "女", "2009-03-15", "138****0001"), profile(again));
    }

    @Test
    public void cameraAvatarAndBirthdayRules() throws Exception {
        loginAsSeedStudent();
        PersonalActivity personal = openProfile();

        // 拍照：相机把照片写到 EXTRA_OUTPUT
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers MediaStandIn under the MediaStore authority, so the EXTRA_OUTPUT Uri the app
        // puts in its capture intent can be mapped back to a file through MediaStandIn.files.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        click(personal, R.id.myself_lin_face);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        // The capture intent is read first so the test can write the photo where it points; the
        // result then comes back with null data, because the picture is only at that output Uri.
        Intent capture = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(MediaStandIn.files.get(out));
        shadowOf(personal).receiveResult(capture, Activity.RESULT_OK, null);
        settle();
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        String head = field(server.data().find("users", "u_id", "1"), "head_image");
        assertTrue(head, head.startsWith("Uploads/") && head.endsWith(".jpg"));

        // 生日不能晚于今天：不发请求
        Calendar now = Calendar.getInstance();
        // The request count is taken before the dialog so the test can prove the future birthday
        // is refused without any call to the server.
        int before = server.requestCount();
        click(personal, R.id.myself_lin_birthday);
        AlertDialog birthday = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) birthday.findViewById(R.id.numberPicker_year)).setValue(now.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based while the picker is one-based, so MONTH + 2 is next month;
        // for example in May (4) the picker goes to 6. In December there is no later month, so the
        // day is moved one past today instead.
        if (now.get(Calendar.MONTH) < Calendar.DECEMBER) {
            ((NumberPicker) birthday.findViewById(R.id.numberPicker_month)).setValue(now.get(Calendar.MONTH) + 2);
        } else {
            ((NumberPicker) birthday.findViewById(R.id.numberPicker_month)).setValue(12);
            ((NumberPicker) birthday.findViewById(R.id.numberPicker_day)).setValue(now.get(Calendar.DATE) + 1);
        }
        ok(birthday);
        assertEquals("选择日期不能大于今天的日期", ShadowToast.getTextOfLatestToast());
        // No request was sent and the server still holds the seed birthday, so the check runs on
        // the device before uploading.
        assertEquals(before, server.requestCount());
        assertEquals("2008-09-01", field(server.data().find("users", "u_id", "1"), "user_birthday"));

        // 月份变化影响到天：选了 31 日再选 2 月，存的是 2 月的最后一天
        click(personal, R.id.myself_lin_birthday);
        birthday = (AlertDialog) ShadowDialog.getLatestDialog();
        // Order matters: day 31 is picked while the month still allows it, then the year and
        // February; the listener shrinks the day range, so 31 ends up as 28 because 2011 is not a
        // leap year.
        pick(birthday, R.id.numberPicker_day, 31);
        pick(birthday, R.id.numberPicker_year, 2011);
        pick(birthday, R.id.numberPicker_month, 2);
        ok(birthday);
        settle();
        assertEquals("2011-02-28", field(server.data().find("users", "u_id", "1"), "user_birthday"));
    }

    // ---- J29 ----

    @Test
    public void addressPickedFromRegionsSavedAndShown() {
        loginAsSeedStudent();
        PersonalActivity personal = openProfile();
        // The profile shows the region and the street run together; the address screen below
        // splits them into two fields.
        assertEquals("广东省深圳市南山区科技园路1号", text(personal, R.id.myself_personalinfo_address));
        click(personal, R.id.myself_address);
        CurseAddressActivity address = follow(personal, CurseAddressActivity.class);
        assertEquals("广东省深圳市南山区", text(address, R.id.curse_txt_addressed));
        assertEquals("科技园路1号", text(address, R.id.curse_edit_addressed));

        click(address, R.id.location_address);
        ProvinceActivity province = follow(address, ProvinceActivity.class);
        settle();
        // Each list screen is settled after it opens so its regions are loaded before a row is
        // chosen.
        pick(province, "四川省");
        CityActivity city = follow(province, CityActivity.class);
        settle();
        pick(city, "成都市");
        DistrictActivity district = follow(city, DistrictActivity.class);
        settle();
        pick(district, "武侯区");
        // Results go back innermost first, district to city, city to province, province to
        // address, mirroring the order in which the screens were opened.
        returnResult(city, district);
        returnResult(province, city);
        returnResult(address, province);
        assertEquals("四川省成都市武侯区", text(address, R.id.curse_txt_addressed));
        // Choosing a new region empties the street field, so a street from the old region is not
        // kept with the new one.
        assertEquals("", text(address, R.id.curse_edit_addressed));

        type(address, R.id.curse_edit_addressed, "人民南路四段1号");
        click(address, R.id.title_right);
        settle();
        // The expected toast ends with a space, and the match is exact.
        assertEquals("保存成功 ", ShadowToast.getTextOfLatestToast());
        assertTrue(address.isFinishing());

        // A new MainActivity and profile screen reread the saved data, showing the stored region
        // and street joined.
        PersonalActivity again = openProfile();
        assertEquals("四川省成都市武侯区人民南路四段1号", text(again, R.id.myself_personalinfo_address));
    }

    @Test
    public void addressWithoutPickedRegionIsRefusedByServer() {
        loginAsSeedStudent();
        PersonalActivity personal = openProfile();
        click(personal, R.id.myself_address);
        CurseAddressActivity address = follow(personal, CurseAddressActivity.class);
        // 本机没选过地区：省市区从偏好里取出为空
        type(address, R.id.curse_edit_addressed, "科技园路2号");
        // Only the street is typed and no region is picked; the screen stays open and the server
        // row keeps the seed street.
        click(address, R.id.title_right);
        settle();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        assertFalse(address.isFinishing());
        assertEquals("科技园路1号", field(server.data().find("users", "u_id", "1"), "user_address"));
    }

    // ---- J26 ----

    @Test
    public void rescheduleRequestMovesTheLesson() throws Exception {
        loginAsSeedStudent();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The proposed day is a week ahead, so the date the message offers is in the future.
        String proposed = day(7);
        // The message text holds the date, the weekday from Utils.getWeekFromData and 15:30:00,
        // and opt carries record_id 4; push_time is in seconds.
        PushStandIn.deliverNotification(app, "课程通知", "调课", push("msg", "课程通知", "李老师对《少儿钢琴启蒙》申请调课，本次共有1节，调整后上课时间为："
                + proposed + " " + Utils.getWeekFromData(proposed) + " 15:30:00。如有疑问请联系老师。",
                System.currentTimeMillis() / 1000, "record_id", "4"));
        // Idling the main looper runs the delivery's handling before MainActivity is resumed and
        // the message list is opened.
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().resume();
        click(main.get(), R.id.main_tab_mine);
        click(main.get(), R.id.mine_message);
        MyMessageActivity messages = follow(main.get(), MyMessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.fragment_message_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        CourseUpdateActivity update = tapRescheduleLink(follow(messages, ActivityMessageDetail.class));
        // Fields are course name, date, weekday, start time without seconds, and the lesson count,
        // taken from the 本次共有1节 wording.
        assertEquals(Arrays.asList("少儿钢琴启蒙", proposed, Utils.getWeekFromData(proposed), "15:30", "1"),
                updateFields(update));

        // 天数随年月变化：选了 31 日再换到 2 月，报的是 2 月的最后一天
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        click(update, R.id.course_update_data_choise);
        AlertDialog february = (AlertDialog) ShadowDialog.getLatestDialog();
        pick(february, R.id.numberPicker_day_data, 31);
        pick(february, R.id.numberPicker_year_data, next);
        pick(february, R.id.numberPicker_month_data, 2);
        ok(february);
        assertEquals(java.time.YearMonth.of(next, 2).atEndOfMonth().toString(), text(update, R.id.course_update_data_choise));

        // The chosen day is split out of yyyy-MM-dd: characters 0–4 give the year, 5–7 the month
        // and 8 onward the day.
        String chosen = day(10);
        click(update, R.id.course_update_data_choise);
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) date.findViewById(R.id.numberPicker_year_data)).setValue(Integer.parseInt(chosen.substring(0, 4)));
        ((NumberPicker) date.findViewById(R.id.numberPicker_month_data)).setValue(Integer.parseInt(chosen.substring(5, 7)));
        ((NumberPicker) date.findViewById(R.id.numberPicker_day_data)).setValue(Integer.parseInt(chosen.substring(8)));
        ok(date);
        click(update, R.id.course_update_time_choise);
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) time.findViewById(R.id.numberPicker_month_data)).setValue(16);
        ok(time);
        click(update, R.id.course_update_hour_choise);
        AlertDialog hours = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) hours.findViewById(R.id.numberPicker_day_data)).setValue(2);
        ok(hours);
        assertEquals(Arrays.asList("少儿钢琴启蒙", chosen, Utils.getWeekFromData(chosen), "16:00", "2"),
                updateFields(update));
        assertTrue(update.findViewById(R.id.title_right).isEnabled());
        click(update, R.id.title_right);
        settle();
        assertEquals("调课成功", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());

        // The course detail's class records should now list the lesson at the chosen day, 16:00
        // and 2课时, and no longer show its old day.
        click(main.get(), R.id.mine_course);
        MyCourseActivity courses = follow(main.get(), MyCourseActivity.class);
        settle();
        pick(courses, "少儿钢琴启蒙");
        MyCourseDetailActivity detail = follow(courses, MyCourseDetailActivity.class);
        settle();
        ListView records = (ListView) detail.findViewById(R.id.curse_detail_class_record);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < records.getAdapter().getCount(); i++) {
            // Each record row is built through the adapter and its texts are joined with spaces,
            // so one contains check can match the date, the time and the hours together.
            shown.add(String.join(" ", texts(records.getAdapter().getView(i, null, records))));
        }
        assertTrue(shown.toString(), shown.stream().anyMatch(r -> r.contains(chosen + " 16:00") && r.contains("2课时")));
        assertFalse(shown.toString(), shown.stream().anyMatch(r -> r.contains("2016-12-11")));
    }

    @Test
    public void rescheduleOfTakenLessonIsRefused() {
        // The detail screen is built straight from an intent carrying title, time, record_id 3 and
        // content, without a push delivery first.
        loginAsSeedStudent();
        String proposed = day(7);
        Intent intent = new Intent(app, ActivityMessageDetail.class).putExtra("title", "课程通知").putExtra("time", "")
                .putExtra("record_id", "3").putExtra("content", "李老师对《少儿钢琴启蒙》申请调课，本次共有2节，调整后上课时间为："
                        + proposed + " 星期一 10:00:00。如有疑问请联系老师。");
        CourseUpdateActivity update = tapRescheduleLink(Robolectric.buildActivity(ActivityMessageDetail.class, intent).setup().get());
        click(update, R.id.course_update_hour_choise);
        // The hours dialog is confirmed at whatever value it opens with; only the server's answer
        // about record 3 matters here.
        ok(ShadowDialog.getLatestDialog());
        click(update, R.id.title_right);
        settle();
        assertEquals("这节课已经上过了，不能调课", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        // The refused reschedule leaves record 3 on its original day on the server.
        assertEquals("2016-12-10", field(server.data().find("class_records", "record_id", "3"), "day"));
    }

    // ---- J32 ----

    @Test
    public void feedbackIsKeptAndAnswered() {
        loginAsSeedStudent();
        server.fail("http://app.service.example/UserAPP33/Suggests/index"); // sent over https
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_feedback);
        FeedbackActivity feedback = follow(main, FeedbackActivity.class);
        // The submit button starts disabled while the message box is empty.
        assertFalse(feedback.findViewById(R.id.title_right).isEnabled());

        // Three spaces are treated as no content: the prompt toast appears and the screen stays
        // open.
        type(feedback, R.id.feedback_edt_message, "   ");
        click(feedback, R.id.title_right);
        settle();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // The trailing space is dropped in the stored row, and exactly one row is saved for user
        // 1.
        type(feedback, R.id.feedback_edt_message, "希望能增加晚上的课时 ");
        click(feedback, R.id.title_right);
        settle();
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        List<JsonObject> rows = server.data().table("feedback");
        assertEquals(1, rows.size());
        assertEquals("1", field(rows.get(0), "u_id"));
        assertEquals("希望能增加晚上的课时", field(rows.get(0), "content"));
    }

    // ---- J30 ----

    @Test
    public void pushMessagesListedReadAndDeleted() {
        loginAsSeedStudent();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The push channel id must already be saved locally once MainActivity is set up, before
        // any push is delivered.
        assertFalse("".equals(SharedPreferencesUtils.getParam(app, "channelId", "")));
        long now = System.currentTimeMillis() / 1000;
        // Two pushes a minute apart with different msg_type values; the later one should be listed
        // first.
        PushStandIn.deliverNotification(app, "系统通知", "本周六停课", push("msg", "系统通知", "本周六机构停课一天。", now - 60));
        PushStandIn.deliverNotification(app, "课程通知", "已开课", push("course", "课程通知", "您的《钢琴基础》已开课。", now));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is start_refresh_message, which tells open screens to reload
        // their messages.
        assertEquals("start_refresh_message", sent.get(sent.size() - 1).getAction());

        main.pause().resume();
        click(main.get(), R.id.main_tab_mine);
        // Unread messages add （新） to the 我的消息 label on the 我的 tab.
        assertEquals("我的消息（新）", text(main.get(), R.id.mine_message));
        click(main.get(), R.id.mine_message);
        ActivityController<MyMessageActivity> messages = open(main.get(), MyMessageActivity.class);
        ListView list = (ListView) messages.get().findViewById(R.id.fragment_message_list);
        // Newest first: row 0 is the course push, row 1 the system notice, which still shows its
        // new marker.
        assertEquals(2, list.getCount());
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("课程通知", "您的《钢琴基础》已开课。")));
        assertTrue(texts(list.getChildAt(1)).contains("系统通知"));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_message_new).getVisibility());

        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityMessageDetail detail = follow(messages.get(), ActivityMessageDetail.class);
        assertEquals("系统通知", text(detail, R.id.message_detail_title));
        // The detail time is push_time in seconds formatted by Utils.getDatas.
        assertEquals(Utils.getDatas(now - 60), text(detail, R.id.message_detail_time));
        assertEquals("本周六机构停课一天。", text(detail, R.id.message_detail_text));
        // Pausing and resuming the list and idling the looper makes it redraw with the message
        // marked read, so the marker is gone.
        messages.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_message_new).getVisibility());

        // Row 0, the course message, is deleted; since the remaining message was read, the label
        // loses （新） and a reopened list holds only the system notice.
        swipeDelete(list, 0);
        assertEquals(1, list.getCount());
        messages.get().onBackPressed();
        main.pause().resume();
        assertEquals("我的消息", text(main.get(), R.id.mine_message));
        click(main.get(), R.id.mine_message);
        MyMessageActivity reopened = follow(main.get(), MyMessageActivity.class);
        ListView left = (ListView) reopened.findViewById(R.id.fragment_message_list);
        assertEquals(1, left.getCount());
        assertTrue(texts(left.getChildAt(0)).contains("系统通知"));
    }

    @Test
    public void messageAndNotificationTapsOpenTheirScreens() {
        loginAsSeedStudent();
        long now = System.currentTimeMillis() / 1000;
        // The news push carries news_id and url, the docomment push carries record_id 7, and the
        // activity push carries activity_key and url.
        String news = push("msg", "新闻资讯", "春季招生开始", now - 10, "news_id", "3", "url", "http://app.example/news/3.html");
        PushStandIn.deliverNotification(app, "新闻资讯", "", news);
        PushStandIn.deliverNotification(app, "课程通知", "", push("docomment", "课程通知", "请评价本次课程", now, "record_id", "7"));
        String event = push("msg", "活动", "周末音乐会", now, "activity_key", "2", "url", "http://app.example/act/2.html");
        PushStandIn.deliverNotification(app, "活动", "", event);
        shadowOf(Looper.getMainLooper()).idle();

        // 通知栏点击：普通消息打开消息列表，活动打开活动
        PushStandIn.clickNotification(app, "新闻资讯", "", news);
        shadowOf(Looper.getMainLooper()).idle();
        Intent toList = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyMessageActivity.class.getName(), toList.getComponent().getClassName());
        PushStandIn.clickNotification(app, "活动", "", event);
        shadowOf(Looper.getMainLooper()).idle();
        Intent toEvent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), toEvent.getComponent().getClassName());
        assertEquals("2", toEvent.getStringExtra("eventId"));
        assertEquals("http://app.example/act/2.html", toEvent.getStringExtra("eventUrl"));

        // 活动消息不存：列表只有两条
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class, toList).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.fragment_message_list);
        // Three pushes went out but only two rows are listed, because activity messages are not
        // stored.
        assertEquals(2, list.getCount());
        // Row 1 is the older news message; it opens ConsultInfoActivity with key 2, the news_id,
        // the name 新闻 and the news url.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent consult = shadowOf(messages).getNextStartedActivity();
        assertEquals(ConsultInfoActivity.class.getName(), consult.getComponent().getClassName());
        assertEquals(Arrays.asList("2", "3", "新闻", "http://app.example/news/3.html"), Arrays.asList(consult.getStringExtra("key"),
                consult.getStringExtra("newsID"), consult.getStringExtra("newsName"), consult.getStringExtra("news_url")));

        // Row 0, the docomment message, opens the evaluate screen for a result with its record_id;
        // when that screen returns result code 272, the list drops to one row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent evaluate = shadowOf(messages).getNextStartedActivityForResult().intent;
        assertEquals(IWantToEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("7", evaluate.getStringExtra("record_id"));
        shadowOf(messages).receiveResult(evaluate, 272, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());

        // 从通知打开的列表，返回时回到首页
        messages.onBackPressed();
        Intent home = shadowOf(messages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    // ---- J33 ----

    @Test
    public void updateServiceDownloadsWithProgress() throws Exception {
        PackageManager pm = app.getPackageManager();
        // The same signature is given to the installed app and to the archive info below, so the
        // downloaded package matches the app.
        Signature key = new Signature("3082010a0282010100c0ffee");
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{key};
        // The update is saved as llniu_stu/乐乐牛<version>.apk under external storage; the 2.1 check
        // below relies on the same naming.
        File apk = new File(Environment.getExternalStorageDirectory(), "llniu_stu/乐乐牛2.0.apk");
        // 系统读这个安装包：本应用的包名、同一签名
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{key};
        // Archive info is registered only for the 2.0 path, so only that file reads back as this
        // app's package.
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        // The texts are recorded without repeats in a row: they start at 0%, pass 100% and end
        // with the install prompt.
        List<String> shown = download("2.0", "http://app.example/mine/llniu_stu_2.0.apk");
        assertEquals("0%", shown.get(0));
        assertTrue(shown.toString(), shown.contains("100%"));
        assertEquals("下载完成，点击安装", shown.get(shown.size() - 1));
        // The saved file must match, byte for byte, the file the test server serves for that URL
        // path.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/mine/llniu_stu_2.0.apk")), Files.readAllBytes(apk.toPath()));
        Notification done = notification();
        assertEquals("乐乐牛2.0", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk, install.getData().toString());

        // 不是本应用签名的包：删掉，提示失败；下载不到也提示失败
        List<String> other = download("2.1", "http://app.example/mine/llniu_stu_2.0.apk");
        assertEquals("下载失败", other.get(other.size() - 1));
        assertFalse(new File(apk.getParentFile(), "乐乐牛2.1.apk").exists());
        List<String> missing = download("2.2", "http://app.example/mine/llniu_stu_9.9.apk");
        assertEquals("下载失败", missing.get(missing.size() - 1));
    }

    // ---- helpers ----

    /** The push custom content (MessageBean JSON); opt as key, value pairs. */
    private static String push(String type, String title, String content, long time, String... opt) {
        // For example push("msg", "t", "c", 100, "record_id", "4") yields opt {"record_id":"4"};
        // opt is read in pairs, so it needs an even length.
        JsonObject o = new JsonObject();
        o.addProperty("msg_type", type);
        o.addProperty("title", title);
        o.addProperty("content", content);
        o.addProperty("push_time", time);
        JsonObject options = new JsonObject();
        for (int i = 0; i < opt.length; i += 2) {
            options.addProperty(opt[i], opt[i + 1]);
        }
        o.add("opt", options);
        return o.toString();
    }

    /** Slides the row left as a finger would, then taps its "删除". */
    private static void swipeDelete(ListView list, int position) {
        // The gesture starts 10 px from the list's right edge at the row's middle and moves left
        // 40 then 200 px over 90 ms, which is enough travel to reveal the delete button.
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x - 200, y, 0));
        // Idling lets the swipe finish before the row's 删除 is looked up and tapped in the same
        // row.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(list.getChildAt(position), "删除");
    }

    /**
     * Waits until `from` has started an activity, checks it is of the expected class and sets one
     * up from that exact intent; it returns the controller so the caller can pause and resume it.
     */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Starts AppUpdateService as its callers would and returns the texts its notification showed, in order. */
    private List<String> download(String version, String url) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Intent intent = new Intent(app, AppUpdateService.class).putExtra("version", version).putExtra("version_url", url);
        // Created and given one start command as the system would, with the version and URL
        // extras.
        Robolectric.buildService(AppUpdateService.class, intent).create().startCommand(0, 1);
        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 15000;
        // The loop ends when the last text starts with 下载, which covers both 下载完成… and 下载失败, while
        // percent texts keep it going; it fails after 15 seconds.
        while (shown.isEmpty() || !shown.get(shown.size() - 1).startsWith("下载")) {
            assertTrue("timed out: " + shown, System.currentTimeMillis() < end);
            // One main-looper task is run at a time so each progress update can be read before the
            // next one replaces it.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Notification n = notification();
            String text = n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            // A text is added only when it differs from the last one, so repeated updates of the
            // same percentage appear once.
            if (text != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) {
                shown.add(text);
            }
        }
        return shown;
    }

    private Notification notification() {
        // Reads the notification posted with id 0, the only one these tests read; it is null until
        // the service has posted something.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** Turns a picker of the dialog to the value as a finger does, telling its listener. */
    private static void pick(Dialog dialog, int id, int value) throws Exception {
        // The public setValue does not notify listeners, so the private setValueInternal is called
        // with true to run the dialog's change handling as a user's turn would.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(dialog.findViewById(id), value, true);
    }

    /** Taps a dialog's 确定 (its listener runs from the main looper). */
    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the button's listener and anything it posts finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the "申请调课" link in the message text. */
    private static CourseUpdateActivity tapRescheduleLink(ActivityMessageDetail detail) {
        TextView text = (TextView) detail.findViewById(R.id.message_detail_text);
        Spanned spanned = (Spanned) text.getText();
        // Exactly one link must exist and cover the 申请调课 text; clicking it is expected to start
        // CourseUpdateActivity.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("申请调课", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(text);
        return follow(detail, CourseUpdateActivity.class);
    }

    /**
     * Same order as the expected lists in the reschedule tests: name, date, weekday, time, hours.
     */
    private static List<String> updateFields(CourseUpdateActivity u) {
        return Arrays.asList(text(u, R.id.course_update_course_name), text(u, R.id.course_update_data_choise),
                text(u, R.id.course_update_week), text(u, R.id.course_update_time_choise), text(u, R.id.course_update_hour_choise));
    }

    /** Today plus days, "yyyy-MM-dd". */
    private static String day(int days) {
        // LocalDate.toString gives ISO yyyy-MM-dd, which matches the app's date text and the
        // substring offsets used by the reschedule test.
        return java.time.LocalDate.now().plusDays(days).toString();
    }

    private PersonalActivity openProfile() {
        // Each call builds a new MainActivity, so the profile is loaded again rather than reused
        // from an earlier screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_name);
        PersonalActivity personal = follow(main, PersonalActivity.class);
        settle();
        return personal;
    }

    private static List<String> profile(PersonalActivity p) {
        return Arrays.asList(text(p, R.id.myself_personalinfo_txt_name), text(p, R.id.myself_personalinfo_txt_sex),
                text(p, R.id.myself_personalinfo_txt_birthday), text(p, R.id.myself_personalinfo_txt_bindIphone));
    }

    private static String field(JsonObject row, String key) {
        return com.jalvavel.llniu.server.Data.s(row, key);
    }

    /** Taps the row showing this name in the screen's list. */
    private static void pick(Activity activity, String name) {
        // Uses the first ListView found depth-first in the window; rows come from the adapter, so
        // rows not yet laid out on screen can still be matched.
        ListView list = (ListView) find(activity.getWindow().getDecorView(), v -> v instanceof ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) {
                // Only the first matching row is tapped, then the looper is idled so the tap's
                // effects have run.
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
    /** The first view under v (itself included) that matches. */
    private static View find(View v, Predicate<View> match) {
        // Pre-order search: the view itself is tested before its children, and a view that is not
        // a ViewGroup has no children to try.
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A small JPEG in dir; returns its path. */
    private static String picture(File dir) throws Exception {
        // Always the same file name, so a second call overwrites the earlier picture.
        File f = new File(dir, "face.jpg");
        writePicture(f);
        return f.getAbsolutePath();
    }

    private static void writePicture(File f) throws Exception {
        // Creates missing parent folders, then writes a 40×30 single-colour bitmap as a JPEG at
        // quality 90, small but still a real image file.
        f.getParentFile().mkdirs();
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
