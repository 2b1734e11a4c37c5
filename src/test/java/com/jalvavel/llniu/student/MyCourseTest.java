/*
 * Drives the student's 我的 screens under Robolectric: the course list, a course's detail with its
 * weekly slots and lesson records, moving a slot, ordering more hours and paying, and the
 * evaluation screens with their three tabs, rating and sharing. Most screens are reached from a
 * logged-in MainActivity through mine(), and each step settles the looper before reading views.
 * Lists are read back with rows(), which builds every adapter row and collects its texts, and
 * results are checked in the server's tables through lastOrder() and fields(). The third test
 * edits seeded orders before opening any screen, so the states it sets decide which courses
 * appear.
 */
package com.jalvavel.llniu.student;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.jalvavel.llniu.AppTestBase;
import com.jalvavel.llniu.student.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25 my courses (slots, more hours) and J27 evaluations, from 我的 in MainActivity. */
public class MyCourseTest extends AppTestBase {

    /**
     * One course is followed end to end: its detail, one slot moved from 每周六 10:00 2课时 to 每周三
     * 18:30 3课时, then an order for 3 more hours. Each later step reads the state the earlier ones
     * leave.
     */
    @Test
    public void myCourseShowsHoursAndRecordsMovesASlotAndOrdersMoreHoursUnpaid() {
        // the course and its records come over https: the same requests in plain http are refused
        server.fail("http://api.example/UserAPP33/MyCourse/orderInfo", "http://api.example/UserAPP33/MyCourse/classRecord");
        MyCourseDetailActivity detail = openCourseDetail();
        assertEquals("少儿钢琴启蒙", text(detail, R.id.curse_detail_cursse_name));
        // The figure is lessons taken over hours bought: 5 of 10.
        assertEquals("已上课时：5/10", text(detail, R.id.curse_detail_class_hour));
        assertEquals("李明", text(detail, R.id.curse_detail_teacher_name));
        assertEquals(Arrays.asList(Arrays.asList("每周六", "10:00", "2课时", "修改"), Arrays.asList("每周日", "15:30", "1课时", "修改")),
                rows(detail, R.id.curse_detail_class_time));
        assertEquals(Arrays.asList("少儿钢琴启蒙", "1课时", "2016-12-11 15:30"), rows(detail, R.id.curse_detail_class_record).get(0));
        // Four records in all; the first row shown is the 1课时 lesson of 2016-12-11 15:30.
        assertEquals(4, rows(detail, R.id.curse_detail_class_record).size());

        // 每周六 10:00 2课时 → 每周三 18:30 3课时
        MyCourseUpdateActivity update = openSlot(detail, 0);
        // The update screen opens on the slot's current values, with the hour count as a bare
        // number, "2" rather than "2课时".
        assertEquals(Arrays.asList("每周六", "10:00", "2"), Arrays.asList(text(update, R.id.my_course_update_data_choise),
                text(update, R.id.my_course_update_time_choise), text(update, R.id.my_course_update_hour_choise)));
        // The day picker counts from 每周一 at 0, so value 2 becomes 每周三; here pick taps the day
        // field first to open its dialog.
        pick(update, R.id.my_course_update_data_choise, R.id.numberPicker_day_data, 2);
        // The time field opens one dialog with two pickers: numberPicker_month_data takes the hour
        // (18) and numberPicker_day_data the minutes (30). The second pick therefore passes choice
        // 0 so it works in the dialog already open.
        click(update, R.id.my_course_update_time_choise);
        pickerIn(ShadowDialog.getLatestDialog(), R.id.numberPicker_month_data).setValue(18);
        pick(update, 0, R.id.numberPicker_day_data, 30);
        // The hour dialog also uses the numberPicker_day_data id; 3 is the new hour count.
        pick(update, R.id.my_course_update_hour_choise, R.id.numberPicker_day_data, 3);
        click(update, R.id.title_right);
        // The update screen closes itself once the save succeeds; the toast is read only after
        // that.
        waitFor(update::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Only after the update's result reaches the detail and the looper settles does row 0 show
        // the moved slot.
        returnResult(detail, update);
        settle();
        assertEquals(Arrays.asList("每周三", "18:30", "3课时", "修改"), rows(detail, R.id.curse_detail_class_time).get(0));

        // 追加课时: 3 hours at the 中级教师 price, paid through WeChat, which answers unpaid
        click(detail, R.id.curse_detail_add_hour);
        AddIndentActivity add = follow(detail, AddIndentActivity.class);
        settle();
        assertEquals("少儿钢琴启蒙", text(add, R.id.my_indent_add_course_name));
        assertEquals("¥150.00", text(add, R.id.my_indent_add_hour_money));
        // The order screen lists the course's slots as they stand after the move.
        assertEquals(Arrays.asList("每周三", "18:30", "3课时"), rows(add, R.id.my_indent_add_times).get(0));
        // ¥150.00 is the price of one hour and the count starts at 1, so two taps on add give 3
        // hours and 3 × 150 = ¥450.00 to pay.
        click(add, R.id.my_indent_add_hour_add);
        click(add, R.id.my_indent_add_hour_add);
        assertEquals("¥450.00", text(add, R.id.my_indent_add_should_pay));
        click(add, R.id.my_indent_add_pay);
        PaymentOrderActivity pay = follow(add, PaymentOrderActivity.class);
        settle();
        assertEquals("3课时", text(pay, R.id.course_timeNum));
        assertEquals("¥450.00", text(pay, R.id.pay_really_pay));
        click(pay, R.id.submit_pay);
        WXPayEntryActivity wx = follow(pay, WXPayEntryActivity.class);
        // The WeChat result screen closes at once and no success screen follows, so the order
        // below stays unpaid.
        assertTrue(wx.isFinishing());
        // want_times joins the slots with "-", each as day,time,hours, with days counted from
        // Sunday at 0: 每周三 18:30 3课时 gives "3,18:30,3" and 每周日 15:30 1课时 gives "0,15:30,1".
        // order_state "0" is the unpaid state.
        JsonObject order = lastOrder();
        assertEquals(Arrays.asList("少儿钢琴启蒙", "中级教师", "3", "450.00", "0", "3,18:30,3-0,15:30,1"),
                fields(order, "course_name", "teacher_lev_name", "hour_count", "order_money", "order_state", "want_times"));
    }

    /**
     * The rated detail has three pager tabs, read through tabList: 0 is 全部, 1 is 老师课评 and 2 is
     * 我的评价.
     */
    @Test
    public void evaluationsOverHttpsInEachTabRateAPendingLessonAndShareTheTeachersComment() {
        MyEvaluateActivity evaluate = openMyEvaluate();
        // Row 0 of the evaluation list shows the course name and the teacher's name.
        assertEquals(Arrays.asList("少儿钢琴启蒙", "李明"), rows(evaluate, R.id.my_rated_list).get(0));
        RatedDetailActivity rated = openRated(evaluate);
        assertEquals("李明", text(rated, R.id.title_name));

        // 全部: the lessons not rated yet first, then the rated one, then the teacher's comment on a pending lesson
        ListView all = tabList(rated, 0);
        List<List<String>> rows = rows(all);
        assertEquals(4, rows.size());
        // containsAll is used where a row carries more texts than those checked; row 2 holds both
        // the teacher's comment and the student's answer to it.
        assertTrue(rows.get(0).containsAll(Arrays.asList("少儿钢琴启蒙", "1课时", "去评价")));
        assertTrue(rows.get(1).containsAll(Arrays.asList("少儿钢琴启蒙", "2课时", "去评价")));
        assertTrue(rows.get(2).containsAll(Arrays.asList("李明", "今天认识了五线谱和中央C，坐姿和手型都很标准，继续保持！",
                "张同学", "孩子很喜欢李老师的课，回家主动练琴。")));
        assertEquals(Arrays.asList("李明", "2016-12-04", "学习了C大调音阶，左手还要多练，每天练习15分钟。"), rows.get(3));
        // 老师课评 (the comment on the pending lesson too, with the teacher's picture) and 我的评价
        ListView teacher = tabList(rated, 1);
        assertEquals(Arrays.asList(Arrays.asList("李明", "2016-12-03", "今天认识了五线谱和中央C，坐姿和手型都很标准，继续保持！"),
                Arrays.asList("李明", "2016-12-04", "学习了C大调音阶，左手还要多练，每天练习15分钟。")), rows(teacher));
        // Row 1's head picture arrives after the row is built, so settle runs before its drawable
        // is compared with the placeholder default_0.
        ImageView head = (ImageView) teacher.getAdapter().getView(1, null, teacher).findViewById(R.id.item_rated_detail_head_t);
        settle();
        assertNotEquals(R.drawable.default_0, shadowOf(head.getDrawable()).getCreatedFromResId());
        // Before any rating here, the 我的评价 tab holds only the student's one seeded evaluation.
        assertEquals(Arrays.asList(Arrays.asList("2016-12-04", "张同学", "孩子很喜欢李老师的课，回家主动练琴。")), rows(tabList(rated, 2)));

        // the teacher's pictures full screen, and the teacher's comment shared to WeChat
        all = tabList(rated, 0);
        // tabList pages back to tab 0, so row 2 is built from the 全部 list, the row with the
        // teacher's pictures and share button.
        View doneRow = all.getAdapter().getView(2, null, all);
        View grid = doneRow.findViewById(R.id.item_rated_detail_grid_t);
        // The grid holds the teacher's two pictures; tapping the second shows it in a popup
        // window.
        assertEquals(2, ((android.widget.GridView) grid).getAdapter().getCount());
        ((android.widget.GridView) grid).getAdapter().getView(1, null, (android.view.ViewGroup) grid)
                .findViewById(R.id.item_answer_img).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        doneRow.findViewById(R.id.item_rated_detail_share_t).performClick();
        // The share button opens a second popup, and getLatestPopupWindow now returns that one,
        // not the picture popup.
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        share.findViewById(R.id.popup_share_wx).performClick();
        // lastRequest holds the last message handed to the WeChat API; its description carries the
        // teacher's comment.
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXStandIn.lastRequest;
        assertEquals("今天认识了五线谱和中央C，坐姿和手型都很标准，继续保持！", sent.message.description);
        settle();

        // rate the lesson of 2016-12-10: 4 stars and a text; the list then shows it
        all.getAdapter().getView(1, null, all).findViewById(R.id.item_rated_detail_item_wait).performClick();
        // The 去评价 button of row 1, the pending 2课时 lesson, has started the rating screen.
        IWantToEvaluateActivity rate = follow(rated, IWantToEvaluateActivity.class);
        ((RatingBar) rate.findViewById(R.id.evaluate_rating)).setRating(4);
        type(rate, R.id.evaluate_content, "节奏感进步很大");
        click(rate, R.id.evaluate_submit);
        waitFor(rate::isFinishing);
        returnResult(rated, rate);
        settle();
        // After the rating is passed back and settled, the rated lesson leaves the pending rows:
        // row 0 is still the 1课时 lesson and row 1 is now the new evaluation, dated today.
        rows = rows(tabList(rated, 0));
        assertTrue(rows.get(0).containsAll(Arrays.asList("少儿钢琴启蒙", "1课时", "去评价")));
        assertEquals(Arrays.asList(today(), "张同学", "节奏感进步很大"), rows.get(1));

        // 我的评价, opened again from 我的
        RatedDetailActivity again = openRated(openMyEvaluate());
        // A fresh evaluation screen loads its list again, so the new evaluation must be stored,
        // newest first, above the seeded one.
        ListView mine = tabList(again, 2);
        assertEquals(Arrays.asList(Arrays.asList(today(), "张同学", "节奏感进步很大"),
                Arrays.asList("2016-12-04", "张同学", "孩子很喜欢李老师的课，回家主动练琴。")), rows(mine));
        // Row 0's RatingBar shows the 4 stars submitted.
        assertEquals(4f, ((RatingBar) mine.getAdapter().getView(0, null, mine).findViewById(R.id.item_rated_detail_rated)).getRating(), 0f);
    }

    /**
     * Seeded orders are edited before any screen opens, so each page's first load already sees the
     * states set here.
     */
    @Test
    public void coursesFollowPaidOrdersAndTheServersRefusalsShow() {
        // refunded and unpaid orders are no courses: both pages are empty
        JsonObject piano = server.data().find("orders", "order_id", "1");
        piano.addProperty("order_state", "3");
        // deepCopy gives a second order apart from piano; the fields overwritten below make it
        // course 2 with 12 hours and a single weekly slot.
        JsonObject english = piano.deepCopy();
        english.addProperty("order_id", "90");
        english.addProperty("c_id", "2");
        english.addProperty("course_name", "少儿英语口语");
        english.addProperty("hour_count", "12");
        english.addProperty("order_state", "0");
        // "2,19:00,1" is day 2, 19:00, 1 hour, shown below as 每周二 19:00 1课时.
        english.addProperty("want_times", "2,19:00,1");
        server.data().insert("orders", english);
        MyCourseActivity courses = openMyCourses();
        // With no paid order, each page shows its default empty view, and the evaluation page also
        // hides its list.
        assertEquals(View.VISIBLE, courses.findViewById(R.id.myself_course_default).getVisibility());
        MyEvaluateActivity evaluate = openMyEvaluate();
        assertEquals(View.VISIBLE, evaluate.findViewById(R.id.my_rated_default).getVisibility());
        assertEquals(View.GONE, evaluate.findViewById(R.id.my_rated_list).getVisibility());

        // paid ones are, with the weekly times they were ordered with
        piano.addProperty("order_state", "1");
        // With both orders at "1", the pages are opened again so they load the new states.
        english.addProperty("order_state", "1");
        courses = openMyCourses();
        assertEquals(Arrays.asList(Arrays.asList("少儿钢琴启蒙", "上课老师：李明"), Arrays.asList("少儿英语口语", "上课老师：王芳")),
                rows(courses, R.id.myself_course_list));
        MyCourseDetailActivity detail = openDetail(courses, 1);
        // The new course has taken 0 of its 12 hours and has no lesson records yet.
        assertEquals("已上课时：0/12", text(detail, R.id.curse_detail_class_hour));
        assertEquals(Arrays.asList(Arrays.asList("每周二", "19:00", "1课时", "修改")), rows(detail, R.id.curse_detail_class_time));
        assertTrue(rows(detail, R.id.curse_detail_class_record).isEmpty());

        // a slot moved onto a day that has one already is refused, and the screen stays
        detail = openDetail(openMyCourses(), 0);
        // Slot 0 of the piano course is the seeded 每周六 one; picking 6 moves it to 每周日, the day of
        // its other slot, so the server refuses.
        MyCourseUpdateActivity update = openSlot(detail, 0);
        pick(update, R.id.my_course_update_data_choise, R.id.numberPicker_day_data, 6);
        assertEquals("每周日", text(update, R.id.my_course_update_data_choise));
        click(update, R.id.title_right);
        settle();
        assertEquals("这一天已经有课了", ShadowToast.getTextOfLatestToast());
        // On refusal the update screen stays open for another choice.
        assertFalse(update.isFinishing());

        // no hours: the server makes no order and the screen stays
        click(detail, R.id.curse_detail_add_hour);
        AddIndentActivity add = follow(detail, AddIndentActivity.class);
        settle();
        // After two taps on minus the count sits at its lower bound, as the toast confirms; paying
        // with that count must start no screen and add no order.
        click(add, R.id.my_indent_add_hour_minus);
        click(add, R.id.my_indent_add_hour_minus);
        assertEquals("已经达到最小值了", ShadowToast.getTextOfLatestToast());
        // The orders table size before paying, compared after the tap.
        int orders = server.data().table("orders").size();
        click(add, R.id.my_indent_add_pay);
        settle();
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(orders, server.data().table("orders").size());

        // an empty evaluation is refused before sending; a lesson rated already is refused by the server
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), IWantToEvaluateActivity.class)
                .putExtra("record_id", "1");
        // The rating screen is built straight from an intent carrying record_id "1", a lesson the
        // server reports as rated already.
        IWantToEvaluateActivity rate = Robolectric.buildActivity(IWantToEvaluateActivity.class, intent).setup().get();
        // A blank text of two spaces is refused on the device: the request count stays the same.
        int before = server.requestCount();
        type(rate, R.id.evaluate_content, "  ");
        click(rate, R.id.evaluate_submit);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());
        type(rate, R.id.evaluate_content, "再评一次");
        click(rate, R.id.evaluate_submit);
        settle();
        assertEquals("这节课已经评价过了", ShadowToast.getTextOfLatestToast());
        // After the server's refusal the screen stays open.
        assertFalse(rate.isFinishing());
    }

    // ---- steps ----

    private static MainActivity mine() {
        // Each call logs in as the seeded student, builds a new MainActivity and switches it to
        // the 我的 tab.
        loginAsSeedStudent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_mine);
        return main;
    }

    private static MyCourseActivity openMyCourses() {
        // The course list is opened from 我的 and settled so its rows are loaded.
        MainActivity main = mine();
        click(main, R.id.mine_course);
        MyCourseActivity courses = follow(main, MyCourseActivity.class);
        settle();
        return courses;
    }

    private static MyCourseDetailActivity openCourseDetail() {
        // Row 0, the seeded piano course in these tests.
        return openDetail(openMyCourses(), 0);
    }

    private static MyCourseDetailActivity openDetail(MyCourseActivity courses, int position) {
        ListView list = (ListView) courses.findViewById(R.id.myself_course_list);
        // performItemClick needs a row view, so one is built from the adapter; the position
        // doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        MyCourseDetailActivity detail = follow(courses, MyCourseDetailActivity.class);
        settle();
        return detail;
    }

    private static MyCourseUpdateActivity openSlot(MyCourseDetailActivity detail, int position) {
        ListView times = (ListView) detail.findViewById(R.id.curse_detail_class_time);
        // Each slot row has its own 修改 button, and tapping it starts the update screen.
        times.getAdapter().getView(position, null, times).findViewById(R.id.item_curse_detail_class_time_change).performClick();
        return follow(detail, MyCourseUpdateActivity.class);
    }

    /** Taps a choice (0: the dialog is open), sets the dialog's picker and confirms. */
    private static void pick(Activity a, int choice, int picker, int value) {
        // A choice of 0 skips the tap, for a dialog that is already open.
        if (choice != 0) {
            click(a, choice);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        pickerIn(dialog, picker).setValue(value);
        // The positive button applies the picker value; idling the main looper runs what the tap
        // posts before the caller reads the field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static NumberPicker pickerIn(android.app.Dialog dialog, int id) {
        // The id is looked up in the dialog's own views, not the activity's.
        return (NumberPicker) dialog.findViewById(id);
    }

    private static MyEvaluateActivity openMyEvaluate() {
        MainActivity main = mine();
        click(main, R.id.mine_evaluate);
        MyEvaluateActivity evaluate = follow(main, MyEvaluateActivity.class);
        settle();
        return evaluate;
    }

    private static RatedDetailActivity openRated(MyEvaluateActivity evaluate) {
        ListView list = (ListView) evaluate.findViewById(R.id.my_rated_list);
        // Opens row 0, the only row these tests use.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        RatedDetailActivity rated = follow(evaluate, RatedDetailActivity.class);
        settle();
        return rated;
    }

    /** The list of a tab of RatedDetailActivity, shown and loaded. */
    private static ListView tabList(RatedDetailActivity rated, int tab) {
        ViewPager pager = (ViewPager) rated.findViewById(R.id.activity_my_rated_detail_pager);
        // Selecting the page and settling first lets that tab's fragment build its view and load
        // its list before the view is read.
        pager.setCurrentItem(tab);
        settle();
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return (ListView) f.getView().findViewById(R.id.fragment_rated_list);
    }

    /** Each row's visible texts, rows built by the list's adapter. */
    private static List<List<String>> rows(Activity a, int listId) {
        return rows((ListView) a.findViewById(listId));
    }

    private static List<List<String>> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so rows past the screen's edge are
            // included and nothing depends on scrolling.
            View row = adapter.getView(i, null, list);
            out.add(texts(row));
        }
        return out;
    }

    private static JsonObject lastOrder() {
        List<JsonObject> orders = server.data().table("orders");
        // The last row is the newest order; on an empty table this throws
        // IndexOutOfBoundsException.
        return orders.get(orders.size() - 1);
    }

    private static List<String> fields(JsonObject row, String... keys) {
        List<String> out = new ArrayList<>();
        for (String k : keys) {
            // A missing key makes get return null and this line throw NullPointerException.
            out.add(row.get(k).getAsString());
        }
        return out;
    }

    private static String today() {
        // ISO form yyyy-MM-dd, the same form as the seeded dates such as 2016-12-04.
        return java.time.LocalDate.now().toString();
    }
}
